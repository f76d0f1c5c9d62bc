package got.conquest.military;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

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
}
