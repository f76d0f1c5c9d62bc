/*
 * Forwards Forge events to GOTBattleService. Battles are processed once per server tick, in the
 * END phase. Entity joins and living deaths are passed on only when the level's f_46443_ flag is
 * false. Every attack is offered to cancelAttack, which can cancel it.
 */
package got.conquest.military;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Drives GOTBattleService: battles every server tick, live troop tracking from entity events. */
@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GOTBattleEvents {
	private GOTBattleEvents() {
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// The tick event fires in both START and END phases; filtering on END processes battles
		// once per tick.
		if (event.phase == TickEvent.Phase.END) {
			GOTBattleService.process(event.getServer());
		}
	}

	@SubscribeEvent
	public static void onEntityJoin(EntityJoinLevelEvent event) {
		if (!event.getLevel().f_46443_) {
			GOTBattleService.onEntityJoin(event.getEntity());
		}
	}

	@SubscribeEvent
	public static void onLivingDeath(LivingDeathEvent event) {
		LivingEntity entity = event.getEntity();
		if (!entity.m_9236_().f_46443_) {
			GOTBattleService.onLivingDeath(entity);
		}
	}

	@SubscribeEvent
	public static void onLivingAttack(LivingAttackEvent event) {
		// The second argument is the damage source's m_7639_ entity; the attack is cancelled only
		// when the service returns true.
		if (GOTBattleService.cancelAttack(event.getEntity(), event.getSource().m_7639_())) {
			event.setCanceled(true);
		}
	}
}
