package got.npc.hiring;

import net.minecraft.resources.ResourceLocation;

/** How an NPC role is hired: its id (got:<role>), the task it takes on and its cost in coins. */
public record GOTHireDefinition(ResourceLocation id, GOTHiredTask task, int cost) {
}
