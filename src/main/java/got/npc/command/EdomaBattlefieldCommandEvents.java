/*
 * Forge hooks that connect the command system to the game. A left-click with a command sword on an
 * active combatant the player may command is cancelled and passed to the sword service. Each tick
 * of a non-hired pathfinding mob runs its stored order. Logout drops the player's selection
 * session.
 */
package got.npc.command;

import got.GOTCommandSwordItem;
import got.npc.GOTFactionNpc;
import got.npc.hiring.GOTHiredData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class EdomaBattlefieldCommandEvents {
    private EdomaBattlefieldCommandEvents() {
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.m_21120_(InteractionHand.MAIN_HAND).m_41720_() instanceof GOTCommandSwordItem)) return;
        if (!(event.getTarget() instanceof PathfinderMob mob) || !(mob instanceof GOTFactionNpc npc) || !npc.isActiveCombatant()) return;
        // samePledgedFaction is tried first, so a pledged player skips the other grounds that
        // canCommand would check.
        if (!EdomaBattlefieldCommandAuthority.samePledgedFaction(player, mob) && !EdomaBattlefieldCommandAuthority.canCommand(player, mob)) return;
        // Cancelling stops the normal attack, so clicking your own unit with the sword does not
        // hit it.
        event.setCanceled(true);
        EdomaCommandSwordService.handleLeftClick(player, mob);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof PathfinderMob mob)) return;
        // Mobs whose level has f_46443_ set are skipped, and so are hired mobs, so hired units
        // never run battlefield orders through this handler.
        if (mob.m_9236_().f_46443_ || GOTHiredData.isHired(mob)) return;
        EdomaBattlefieldCommandRuntime.tick(mob);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this, the static session map would keep an entry for every player who has logged
        // out.
        if (event.getEntity() instanceof ServerPlayer player) EdomaCommandSelectionService.clearAll(player);
    }
}
