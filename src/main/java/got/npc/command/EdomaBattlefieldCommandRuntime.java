/*
 * Carries out a mob's stored battlefield order once per call, reading the order, commander and
 * point from EdomaBattlefieldUnitData. tick picks one behaviour per order. ADVANCE and RETREAT
 * rewrite the stored order to HOLD at the mob's position once they are close enough, so later
 * ticks hold instead. NONE, MOVE and ATTACK do nothing here.
 */
package got.npc.command;

import got.faction.GOTFactionRules;

import java.util.Comparator;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public final class EdomaBattlefieldCommandRuntime {
    private EdomaBattlefieldCommandRuntime() {
    }

    public static void tick(PathfinderMob mob) {
        EdomaBattlefieldOrder order = EdomaBattlefieldUnitData.order(mob);
        if (order == EdomaBattlefieldOrder.NONE || !EdomaBattlefieldCommandAuthority.isMilitaryUnit(mob)) return;
        // The commander is looked up by UUID among online players. An offline commander, or a mob
        // with no server, gives null. That makes FOLLOW do nothing and removes RETREAT's fallback
        // point.
        ServerPlayer commander = EdomaBattlefieldUnitData.orderCommander(mob)
                .map(id -> mob.m_20194_() == null ? null : mob.m_20194_().m_6846_().m_11259_(id))
                .orElse(null);
        BlockPos point = EdomaBattlefieldUnitData.orderPoint(mob).orElse(null);
        switch (order) {
            // With no stored point, HOLD anchors on mob.m_20183_(), which is read again on every
            // tick.
            case HOLD -> hold(mob, point == null ? mob.m_20183_() : point);
            case FOLLOW -> follow(mob, commander);
            case ADVANCE -> advance(mob, point);
            case CHARGE -> charge(mob, point);
            // RETREAT uses the stored point, or else the commander's m_20183_(). With neither, it
            // does nothing.
            case RETREAT -> retreat(mob, point == null && commander != null ? commander.m_20183_() : point);
            case NONE, MOVE, ATTACK -> {
            }
        }
    }

    /**
     * There are three zones around the anchor centre. Beyond 81, the mob drops its target and
     * paths back. Within 81, it keeps fighting unless its target is beyond 100 from the anchor. At
     * 9 or less with no target, it stops. For example, with d = 50 and the target at 120, the
     * target is cleared but the mob keeps moving, because 50 > 9.
     */
    private static void hold(PathfinderMob mob, BlockPos anchor) {
        double d = mob.m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5);
        if (d > 81.0) {
            mob.m_6710_(null);
            mob.m_21573_().m_26519_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5, 1.2);
        } else if (mob.m_5448_() != null && mob.m_5448_().m_20275_(anchor.m_123341_() + 0.5, anchor.m_123342_(), anchor.m_123343_() + 0.5) > 100.0) {
            mob.m_6710_(null);
        }
        if (mob.m_5448_() == null && d <= 9.0) mob.m_21573_().m_26573_();
    }

    /**
     * Beyond 400 the target is dropped. Beyond 16 the mob paths to the commander even while it has
     * a target. Within 16 with no target, it stops.
     */
    private static void follow(PathfinderMob mob, ServerPlayer commander) {
        if (commander == null || commander.m_9236_() != mob.m_9236_() || !commander.m_6084_()) return;
        double d = mob.m_20280_(commander);
        if (d > 400.0) mob.m_6710_(null);
        if (d > 16.0) mob.m_21573_().m_5624_(commander, 1.2);
        else if (mob.m_5448_() == null) mob.m_21573_().m_26573_();
    }

    private static void advance(PathfinderMob mob, BlockPos point) {
        if (point == null) return;
        double d = mob.m_20275_(point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5);
        // On arrival the order becomes HOLD at the current position and keeps its commander, so
        // the unit stays there instead of pathing again.
        if (d <= 9.0) {
            EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.HOLD,
                    EdomaBattlefieldUnitData.orderCommander(mob).orElse(null), mob.m_20183_());
            return;
        }
        if (mob.m_5448_() == null) mob.m_21573_().m_26519_(point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5, 1.15);
    }

    private static void charge(PathfinderMob mob, BlockPos point) {
        // A new target is searched for only on ticks where f_19797_ is a multiple of 10, and the
        // nearest match is chosen. With no target, the mob moves toward the point, or does nothing
        // if there is no point.
        if (mob.m_5448_() == null && mob.f_19797_ % 10 == 0) {
            var target = mob.m_9236_().m_6443_(LivingEntity.class, mob.m_20191_().m_82400_(24.0),
                            e -> e != mob && e.m_6084_() && GOTFactionRules.shouldNpcTarget(mob, e)).stream()
                    .min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
            if (target != null) mob.m_6710_(target);
        }
        if (mob.m_5448_() == null && point != null) mob.m_21573_().m_26519_(point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5, 1.45);
    }

    private static void retreat(PathfinderMob mob, BlockPos point) {
        if (point == null) return;
        // The target is cleared on every tick, so a retreating unit does not fight until it
        // arrives and switches to HOLD.
        mob.m_6710_(null);
        double d = mob.m_20275_(point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5);
        if (d <= 9.0) {
            EdomaBattlefieldUnitData.setOrder(mob, EdomaBattlefieldOrder.HOLD,
                    EdomaBattlefieldUnitData.orderCommander(mob).orElse(null), mob.m_20183_());
            return;
        }
        mob.m_21573_().m_26519_(point.m_123341_() + 0.5, point.m_123342_(), point.m_123343_() + 0.5, 1.35);
    }
}
