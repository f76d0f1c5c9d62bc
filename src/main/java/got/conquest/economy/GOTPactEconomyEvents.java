/*
 * Every 200 server ticks, in the END phase, runs the pact economy steps in a fixed order: income,
 * debt service, worker production and military upkeep. It then prunes economy and workforce
 * records whose player pact is gone, and logs how many were removed.
 */
package got.conquest.economy;

import got.GOTMod;
import got.conquest.military.GOTMilitaryUpkeepService;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTPactEconomyEvents {

    private GOTPactEconomyEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // For example, ticks 400 and 600 run, and tick 401 does not.
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 200 != 0) return;
        GOTPactEconomyService.processCanonicalIncome(event.getServer());
        GOTDebtService.processDailyDebtService(event.getServer());
        GOTPactWorkerService.processProduction(event.getServer());
        GOTMilitaryUpkeepService.process(event.getServer());
        // Adds the records pruned by both services so a single log line reports the total.
        int pruned = GOTPactEconomyService.cleanupMissingPlayerPacts(event.getServer());
        pruned += GOTPactWorkerService.cleanupMissingPlayerPacts(event.getServer());
        if (pruned > 0) {
            GOTMod.LOGGER.info("Removed {} Conquest economy/workforce records whose player Pact no longer exists", pruned);
        }
    }
}
