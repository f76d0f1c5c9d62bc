/*
 * Connects civilian work state to live game events on the server. Sneak-clicking an eligible
 * target with an empty main hand opens training, and entering a level re-applies a valid worksite
 * binding to the mob. While ticking, a trained, bound mob in the right dimension is checked once
 * every twenty ticks: an invalid worksite stops it, a mob too far away is walked back, and only a
 * mob in range runs GOTCivilianWorkRuntime.tick.
 */
package got.conquest.workforce;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTCivilianWorkEvents {
    private GOTCivilianWorkEvents() {}

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Restricting to the main hand keeps one click from being handled twice.
        if (event.getHand() != InteractionHand.MAIN_HAND || event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_6144_()) return;
        if (!player.m_21205_().m_41619_()) return;
        // Sneak-use with an empty main hand on an eligible civilian opens the training screen
        if (GOTCivilianTrainingService.isEligible(event.getTarget())) {
            GOTCivilianTrainingService.open(player, event.getTarget());
            // Cancelling with a SUCCESS result ends the interaction here at HIGH priority, so the
            // target's normal interaction does not also run.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().f_46443_ || !(event.getEntity() instanceof PathfinderMob mob)) return;
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(mob);
        // The binding is re-applied only when the stored worksite block still exists with the
        // expected type in this dimension and that type accepts the civilian's profession.
        if (work.trained() && work.hasWorksite()
                && event.getLevel().m_46472_().m_135782_().equals(work.dimension())
                && GOTWorksiteBlock.matches(mob.m_9236_(), work.worksite(), work.worksiteType())
                && work.worksiteType().accepts(work.profession())) {
            mob.m_21530_();
            mob.m_21446_(work.worksite(), work.radius());
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof PathfinderMob mob) || mob.m_9236_().f_46443_) return;

        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(mob);
        if (!work.trained() || !work.hasWorksite()) return;
        // A mob in another dimension is left alone; its stored binding is not cleared.
        if (!mob.m_9236_().m_46472_().m_135782_().equals(work.dimension())) return;

        // Gates all remaining work to one tick in twenty, so the block lookup and runtime tick run
        // at that rate.
        if (mob.f_19797_ % 20 != 0) return;
        boolean ready = GOTWorksiteBlock.matches(mob.m_9236_(), work.worksite(), work.worksiteType())
                && work.worksiteType().accepts(work.profession());
        // A removed or changed worksite block stops the mob and skips the runtime tick, but the
        // stored binding stays until changed elsewhere.
        if (!ready) {
            mob.m_147271_();
            mob.m_21573_().m_26573_();
            return;
        }

        mob.m_21446_(work.worksite(), work.radius());
        // The leash point is the block centre one block up; radius 16 gives 14 (threshold 196
        // squared), while radius 4 gives max(4, 2) = 4.
        double returnDistance = Math.max(4.0, work.radius() - 2.0);
        if (mob.m_20275_(work.worksite().m_123341_() + 0.5, work.worksite().m_123342_() + 1.0, work.worksite().m_123343_() + 0.5)
                > returnDistance * returnDistance) {
            // Beyond the threshold the mob is sent back at speed 1.0 and does no work that cycle.
            mob.m_6710_(null);
            mob.m_21573_().m_26519_(work.worksite().m_123341_() + 0.5, work.worksite().m_123342_() + 1.0,
                    work.worksite().m_123343_() + 0.5, 1.0);
            return;
        }

        GOTCivilianWorkRuntime.tick(mob, work);
    }
}
