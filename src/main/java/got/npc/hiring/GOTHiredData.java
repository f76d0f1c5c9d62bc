/*
 * Reads and writes an NPC's hire record, kept in one compound of its persistent data. hire
 * replaces the whole compound with a new owner and task, which also clears any squadron. isHired
 * tests for an owner key, and owner and task go through it, so both return null for an NPC that is
 * not hired.
 */
package got.npc.hiring;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

/** The hire record of an NPC (owner, task, squadron) in one compound of its persistent data. */
public final class GOTHiredData {
    private static final String ROOT = "GOTHired";

    private GOTHiredData() {
    }

    private static CompoundTag data(Entity entity) {
        return entity.getPersistentData().m_128469_(ROOT);
    }

    public static void hire(Entity entity, UUID owner, GOTHiredTask task) {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Owner", owner);
        tag.m_128359_("Task", task.name());
        entity.getPersistentData().m_128365_(ROOT, tag);
    }

    public static boolean isHired(Entity entity) {
        // A null entity counts as not hired.
        return entity != null && data(entity).m_128403_("Owner");
    }

    @Nullable
    public static UUID owner(Entity entity) {
        return isHired(entity) ? data(entity).m_128342_("Owner") : null;
    }

    public static boolean isOwner(Entity entity, UUID playerId) {
        // False for a null player id, and for an NPC that is not hired, since its owner is null.
        return playerId != null && playerId.equals(owner(entity));
    }

    /** Null for an NPC that is not hired. */
    @Nullable
    public static GOTHiredTask task(Entity entity) {
        if (!isHired(entity)) {
            return null;
        }
        try {
            // A stored task name that matches no constant gives null, not an exception.
            return GOTHiredTask.valueOf(data(entity).m_128461_("Task"));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** A blank name takes the NPC out of its squadron. */
    public static void setSquadron(Entity entity, String squadron) {
        CompoundTag tag = data(entity);
        if (squadron == null || squadron.isBlank()) {
            tag.m_128473_("Squadron");
        } else {
            tag.m_128359_("Squadron", squadron);
        }
        // The compound is written back under ROOT, the same way hire stores it.
        entity.getPersistentData().m_128365_(ROOT, tag);
    }
}
