/*
 * Stores each entity's squad membership and current order in one compound tag under ROOT, inside
 * its persistent data. Every accessor goes through data, which creates the tag with Order NONE on
 * first use. Setters edit that tag and write it back with save. The order point is kept as three
 * ints plus an OrderHasPoint flag.
 */
package got.npc.command;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class EdomaBattlefieldUnitData {
    private static final String ROOT = "EdomaBattlefieldCommand";

    private EdomaBattlefieldUnitData() {
    }

    /**
     * The default tag is created on first access, so getters never find the root missing. A plain
     * read therefore also adds the tag.
     */
    private static CompoundTag data(Entity entity) {
        CompoundTag persistent = entity.getPersistentData();
        if (!persistent.m_128441_(ROOT)) {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Order", EdomaBattlefieldOrder.NONE.name());
            persistent.m_128365_(ROOT, tag);
        }
        return persistent.m_128469_(ROOT);
    }

    private static void save(Entity entity, CompoundTag tag) {
        entity.getPersistentData().m_128365_(ROOT, tag);
    }

    public static Optional<UUID> squadId(Entity entity) {
        CompoundTag t = data(entity);
        return t.m_128403_("SquadId") ? Optional.of(t.m_128342_("SquadId")) : Optional.empty();
    }

    public static String squadName(Entity entity) {
        return data(entity).m_128461_("SquadName");
    }

    public static Optional<UUID> squadCommander(Entity entity) {
        CompoundTag t = data(entity);
        return t.m_128403_("SquadCommander") ? Optional.of(t.m_128342_("SquadCommander")) : Optional.empty();
    }

    /**
     * A null id leaves the data untouched. A null or blank name becomes "Squad". Other names are
     * trimmed and cut to 32 characters, so a 40-character name keeps its first 32. A null
     * commander removes any earlier one.
     */
    public static void assignSquad(Entity entity, UUID id, String name, @Nullable UUID commander) {
        if (id == null) return;
        CompoundTag t = data(entity);
        t.m_128362_("SquadId", id);
        String clean = name == null || name.isBlank() ? "Squad" : name.trim();
        t.m_128359_("SquadName", clean.substring(0, Math.min(32, clean.length())));
        if (commander == null) t.m_128473_("SquadCommander");
        else t.m_128362_("SquadCommander", commander);
        save(entity, t);
    }

    /**
     * The order fields are reset too, so leaving a squad also cancels the unit's order.
     */
    public static void clearSquad(Entity entity) {
        CompoundTag t = data(entity);
        t.m_128473_("SquadId");
        t.m_128473_("SquadName");
        t.m_128473_("SquadCommander");
        t.m_128359_("Order", EdomaBattlefieldOrder.NONE.name());
        clearOrderFields(t);
        save(entity, t);
    }

    /**
     * A blank value, or a stored name that valueOf rejects, reads as NONE instead of throwing.
     */
    public static EdomaBattlefieldOrder order(Entity entity) {
        try {
            String s = data(entity).m_128461_("Order");
            return s.isBlank() ? EdomaBattlefieldOrder.NONE : EdomaBattlefieldOrder.valueOf(s);
        } catch (RuntimeException ignored) {
            return EdomaBattlefieldOrder.NONE;
        }
    }

    public static Optional<UUID> orderCommander(Entity entity) {
        CompoundTag t = data(entity);
        return t.m_128403_("OrderCommander") ? Optional.of(t.m_128342_("OrderCommander")) : Optional.empty();
    }

    /**
     * The flag alone decides whether a point exists. OrderX, OrderY and OrderZ are read only when
     * the flag is true.
     */
    public static Optional<BlockPos> orderPoint(Entity entity) {
        CompoundTag t = data(entity);
        return t.m_128471_("OrderHasPoint")
                ? Optional.of(new BlockPos(t.m_128451_("OrderX"), t.m_128451_("OrderY"), t.m_128451_("OrderZ")))
                : Optional.empty();
    }

    /**
     * A null order is stored as NONE. The commander and point are replaced, not merged: passing
     * null for either removes the old value, so each call fully defines the new order.
     */
    public static void setOrder(Entity entity, EdomaBattlefieldOrder order, @Nullable UUID commander, @Nullable BlockPos point) {
        CompoundTag t = data(entity);
        t.m_128359_("Order", (order == null ? EdomaBattlefieldOrder.NONE : order).name());
        if (commander == null) t.m_128473_("OrderCommander");
        else t.m_128362_("OrderCommander", commander);
        if (point == null) clearPointFields(t);
        else {
            t.m_128379_("OrderHasPoint", true);
            t.m_128405_("OrderX", point.m_123341_());
            t.m_128405_("OrderY", point.m_123342_());
            t.m_128405_("OrderZ", point.m_123343_());
        }
        save(entity, t);
    }

    private static void clearOrderFields(CompoundTag t) {
        t.m_128473_("OrderCommander");
        clearPointFields(t);
    }

    /**
     * The flag is written as false instead of being removed, so orderPoint sees no point.
     */
    private static void clearPointFields(CompoundTag t) {
        t.m_128379_("OrderHasPoint", false);
        t.m_128473_("OrderX");
        t.m_128473_("OrderY");
        t.m_128473_("OrderZ");
    }

    /**
     * Resets the order the same way clearSquad does, but keeps squad membership.
     */
    public static void clearOrder(Entity entity) {
        CompoundTag t = data(entity);
        t.m_128359_("Order", EdomaBattlefieldOrder.NONE.name());
        clearOrderFields(t);
        save(entity, t);
    }
}
