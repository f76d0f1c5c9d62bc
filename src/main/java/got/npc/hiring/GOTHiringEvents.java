/*
 * Server-side Forge handlers that hire NPCs and keep hired ones tied to the pact services. When
 * the owner uses an NPC with an empty main hand, the NPC's items open. A use while holding any
 * coin item, on a living, unhired NPC whose role has a hire definition, pays through
 * GOTHiringRuleService and then enrolls the NPC according to its task. Hired NPCs are reconciled
 * with both pact services when they load, and removed from both when they die.
 */
package got.npc.hiring;

import got.conquest.economy.GOTPactWorkerService;
import got.conquest.military.GOTPactMilitaryService;
import got.economy.GOTCoinValueService;
import got.npc.hiring.inventory.GOTHiredInventory;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Hiring an NPC by using it with coins in hand, and keeping hired NPCs in their owner's pact. */
@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTHiringEvents {
    private GOTHiringEvents() {
    }

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        // Off-hand uses are dropped so one click is handled once, and a player that is not a
        // ServerPlayer fails the pattern match.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.getHand() != InteractionHand.MAIN_HAND) return;
        Entity target = event.getTarget();
        // The owner's use with an empty hand opens the NPC's inventory; sneak-use is left to the
        // workforce screen.
        if (player.m_21205_().m_41619_() && !player.m_6144_() && GOTHiredData.isOwner(target, player.m_20148_())) {
            // Canceling with SUCCESS keeps the NPC's default interaction from also running.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            // The menu is a chest view over a GOTHiredInventory built on the target with 27 slots.
            player.m_5893_(new SimpleMenuProvider((id, inventory, user) -> ChestMenu.m_39237_(id, inventory, new GOTHiredInventory(target, 27)), target.m_5446_()));
            return;
        }
        // Only a use with a coin in hand is a hire offer; any other use of the NPC goes on as usual.
        if (!GOTCoinValueService.denominationsDescending().containsKey(player.m_21205_().m_41720_())
                || GOTHiringRuleService.definitionFor(target, true) == null) return;
        // The event is canceled before payment, so even a refused hire, such as one with too few
        // coins, uses up the click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        GOTHiringRuleService.HireResult result = GOTHiringRuleService.hire(player, target);
        // The hire message is sent whether or not the hire succeeded; an enrollment error follows
        // as a second message.
        player.m_213846_(Component.m_237113_(result.message()));
        if (!result.success()) return;
        if (target instanceof Mob mob) mob.m_21530_();
        // Enrollment runs only after payment succeeded, and a failed enrollment is only reported:
        // the hire and the payment stand.
        String error = switch (result.definition().task()) {
            case WARRIOR -> {
                GOTPactMilitaryService.EnrollmentResult enrolled = GOTPactMilitaryService.enrollHiredSoldier(player, target, result.definition());
                yield enrolled.success() ? null : enrolled.error();
            }
            case WORKER -> {
                GOTPactWorkerService.EnrollmentResult enrolled = GOTPactWorkerService.enrollHiredWorker(player, target);
                yield enrolled.success() ? null : enrolled.error();
            }
            // Banner bearers are hired but enrolled in neither service.
            case BANNER_BEARER -> null;
        };
        if (error != null) player.m_213846_(Component.m_237113_(error));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        Entity entity = event.getEntity();
        MinecraftServer server = entity.m_20194_();
        // Only hired entities on a server-side level pass, and both services are asked regardless
        // of the NPC's task.
        if (event.getLevel().f_46443_ || server == null || !GOTHiredData.isHired(entity)) return;
        GOTPactMilitaryService.reconcileLoadedSoldier(server, entity);
        GOTPactWorkerService.reconcileLoadedWorker(server, entity);
    }

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        Entity entity = event.getEntity();
        MinecraftServer server = entity.m_20194_();
        if (entity.m_9236_().f_46443_ || server == null || !GOTHiredData.isHired(entity)) return;
        // Removal is by UUID from both services, whatever the task the NPC was hired for.
        GOTPactMilitaryService.removeHiredSoldier(server, entity.m_20148_());
        GOTPactWorkerService.removeWorker(server, entity.m_20148_());
    }
}
