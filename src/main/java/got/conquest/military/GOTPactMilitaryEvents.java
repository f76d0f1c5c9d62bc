/*
 * Runs the pact military jobs in a fixed order: training, then troop movements, then army
 * movements, then pruning of records whose player pact is gone, logging how many were pruned.
 */
package got.conquest.military;

import got.GOTMod;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives Pact training, troop and army movement on the same 200-tick cycle as the Pact economy. */
@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTPactMilitaryEvents {
    private GOTPactMilitaryEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both phases each tick, so the END check runs the jobs once per
        // qualifying tick; at 20 ticks a second the cycle is ten seconds.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 200 != 0) return;
        GOTPactMilitaryService.processTraining(event.getServer());
        GOTPactMilitaryService.processMovements(event.getServer());
        GOTPactArmyService.processMovements(event.getServer());
        int pruned = GOTPactMilitaryService.cleanupMissingPlayerPacts(event.getServer());
        if (pruned > 0) {
            GOTMod.LOGGER.info("Removed {} Conquest military records whose player Pact no longer exists", pruned);
        }
    }
}
