package got.npc.hiring;

import got.npc.GOTNpcEntity;
import got.npc.GOTNpcRole;

import java.util.Optional;

import net.minecraft.world.entity.Entity;

/** Reads an NPC's role from the role table. */
public final class GOTHiringRoleResolver {
    private GOTHiringRoleResolver() {
    }

    /** The stored role id; "" for an entity that is not an NPC. */
    public static String roleId(Entity entity) {
        return entity instanceof GOTNpcEntity npc ? npc.getRoleId() : "";
    }

    public static Optional<GOTNpcRole> role(Entity entity) {
        return GOTNpcRole.byId(roleId(entity));
    }

    public static boolean isTrader(Entity entity) {
        return role(entity).orElse(null) == GOTNpcRole.TRADER;
    }

    /** The role table has no unique, named NPCs. */
    public static boolean isLegendary(Entity entity) {
        return false;
    }
}
