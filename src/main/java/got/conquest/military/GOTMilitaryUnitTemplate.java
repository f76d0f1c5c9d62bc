package got.conquest.military;

import got.npc.GOTFactionNpc;
import got.npc.GOTNpcRole;
import got.npc.hiring.GOTHireDefinition;
import got.npc.hiring.GOTHiringRoleResolver;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

/**
 * A troop type, stored whole in every hired soldier and training record, so it describes itself
 * without a lookup table.
 */
public record GOTMilitaryUnitTemplate(String factionId, String roleId, String displayName, String spawnRoleId,
                                      boolean trainable, int unlockRequirement, int baseHireCost,
                                      ResourceLocation hireDefinitionId) {

    /** The faction, '#', then the role, for example "north#soldier". */
    public String key() {
        return factionId + "#" + roleId;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Faction", factionId);
        tag.m_128359_("Role", roleId);
        tag.m_128359_("Name", displayName);
        tag.m_128359_("SpawnRole", spawnRoleId);
        tag.m_128379_("Trainable", trainable);
        tag.m_128405_("UnlockRequirement", unlockRequirement);
        tag.m_128405_("BaseHireCost", baseHireCost);
        tag.m_128359_("HireDefinition", hireDefinitionId.toString());
        return tag;
    }

    /** Null when the faction, role or hire definition is missing or unreadable. */
    @Nullable
    public static GOTMilitaryUnitTemplate load(CompoundTag tag) {
        if (tag == null || tag.m_128461_("Faction").isBlank() || tag.m_128461_("Role").isBlank()) {
            return null;
        }
        ResourceLocation hire = ResourceLocation.m_135820_(tag.m_128461_("HireDefinition"));
        if (hire == null) {
            return null;
        }
        String name = tag.m_128461_("Name");
        String spawnRole = tag.m_128461_("SpawnRole");
        return new GOTMilitaryUnitTemplate(tag.m_128461_("Faction"), tag.m_128461_("Role"),
                name.isBlank() ? tag.m_128461_("Role") : name, spawnRole.isBlank() ? tag.m_128461_("Role") : spawnRole,
                tag.m_128471_("Trainable"), Math.max(0, tag.m_128451_("UnlockRequirement")),
                Math.max(0, tag.m_128451_("BaseHireCost")), hire);
    }

    /**
     * The template of a hired faction NPC, built the way GOTCanonicalMilitarySeeds builds its own, so
     * a hired north soldier has the seeded key "north#soldier". Null for an entity that is not a
     * faction NPC with a known role.
     */
    @Nullable
    public static GOTMilitaryUnitTemplate fromHiredEntity(Entity entity, GOTHireDefinition definition) {
        if (!(entity instanceof GOTFactionNpc npc) || definition == null) {
            return null;
        }
        GOTNpcRole role = GOTHiringRoleResolver.role(entity).orElse(null);
        if (role == null) {
            return null;
        }
        String factionId = npc.getFactionId();
        return new GOTMilitaryUnitTemplate(factionId, role.id(), words(factionId) + " " + words(role.id()),
                factionId + "_" + role.id(), true, 3, definition.cost(), definition.id());
    }

    private static String words(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }
}
