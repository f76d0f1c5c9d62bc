/*
 * Calls the settlement ownership tick every 20 server ticks, in the END phase only.
 */
package got.conquest.settlement;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives GOTSettlementOwnershipService.tick once a second: a capture gains 5 per run, 250 in 50 seconds. */
@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTSettlementEvents {
	private GOTSettlementEvents() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Without the END check the call would fire twice per tick, once for each phase.
		if (event.phase == TickEvent.Phase.END && event.getServer().m_129921_() % 20 == 0) {
			GOTSettlementOwnershipService.tick(event.getServer());
		}
	}
}
