/*
 * Handles queueing and cancelling troop training at a Barracks block for a player. Both actions
 * first resolve the player's pact through authority, then hand the order bookkeeping to
 * GOTPactMilitaryService. On success they may restart the training clock stored on the Barracks
 * block entity. The training site is the name of the nearest visible waypoint, which queue checks
 * against the pact's allowed sites. Whether the clock restarts is decided before the delegate
 * call, from the order list as it stood then.
 */
package got.conquest.military;

import got.common.world.map.GOTWaypoint;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GOTBarracksTrainingService {
	private GOTBarracksTrainingService() {
	}

	/**
	 * Picks the non-hidden waypoint with the smallest squared X/Z distance; comparing squares
	 * avoids a square root. Ties keep the earlier waypoint because the comparison is strict. A
	 * null position or no visible waypoint falls back to the first declared waypoint.
	 */
	public static String siteFor(BlockPos pos) {
		if (pos == null) return GOTWaypoint.values()[0].name();
		GOTWaypoint best = null;
		double bestD = Double.MAX_VALUE;
		for (GOTWaypoint waypoint : GOTWaypoint.values()) {
			if (waypoint.isHidden()) continue;
			double dx = (double) waypoint.getCoordX() - pos.m_123341_();
			double dz = (double) waypoint.getCoordZ() - pos.m_123343_();
			double d = dx * dx + dz * dz;
			if (d < bestD) {
				bestD = d;
				best = waypoint;
			}
		}
		return best == null ? GOTWaypoint.values()[0].name() : best.name();
	}

	public static GOTPactMilitaryService.ActionResult queue(ServerPlayer player, BlockPos barracks, String templateKey, int quantity) {
		GOTPact pact = authority(player, barracks);
		if (pact == null) return GOTPactMilitaryService.ActionResult.fail("Training requires a Barracks controlled by a Pact owner/admin.");
		// The block entity lookup and clock update below need a ServerLevel, so any other level
		// type is refused.
		if (!(player.m_9236_() instanceof ServerLevel level)) return GOTPactMilitaryService.ActionResult.fail("That Barracks is unavailable.");
		String site = siteFor(barracks);
		if (!GOTMilitaryTrainingSiteService.allowedTrainingSite(player, pact, site)) {
			return GOTPactMilitaryService.ActionResult.fail("This Barracks is not at a controlled or established Pact training site.");
		}
		// The settlement-network check applies only once the pact has physical storage; without
		// storage, any allowed site is accepted.
		if (GOTStrategicStorageService.hasPhysicalStorage(player.f_8924_, pact.id())
				&& !GOTStrategicStorageService.belongsToRegisteredSettlement(player.f_8924_, pact.id(), level, barracks)) {
			return GOTPactMilitaryService.ActionResult.fail("This Barracks is outside your registered Town Hall settlement network.");
		}
		GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
		String dimension = player.m_9236_().m_46472_().m_135782_().toString();
		// The training clock is restarted only if this Barracks had no active order before queueing.
		boolean wasIdle = state.trainingOrders().stream().noneMatch(o -> !o.complete() && o.hasBarracksBinding()
				&& o.barracksDimension().equals(dimension) && o.barracksPos() != null && o.barracksPos().equals(barracks));
		// The idle check must run before this call, because a successful queue adds an incomplete
		// order bound to this Barracks, which would make it look busy.
		GOTPactMilitaryService.QueueResult result = GOTPactMilitaryService.queueTrainingAtBarracks(player, templateKey, quantity, site, barracks);
		// The clock is touched only when the block here is a worksite block entity. A failed queue
		// or an already busy Barracks leaves it unchanged.
		if (result.success() && wasIdle && level.m_7702_(barracks) instanceof GOTWorksiteBlockEntity be) be.setBarracksTrainingClock(player.f_8924_.m_129783_().m_46467_());
		return result.success()
				? GOTPactMilitaryService.ActionResult.ok("Queued " + quantity + " " + result.template().displayName() + " at this Barracks (" + site + ").")
				: GOTPactMilitaryService.ActionResult.fail(result.error());
	}

	public static GOTPactMilitaryService.ActionResult cancel(ServerPlayer player, BlockPos barracks, UUID orderId) {
		GOTPact pact = authority(player, barracks);
		if (pact == null) return GOTPactMilitaryService.ActionResult.fail("Training requires a Barracks controlled by a Pact owner/admin.");
		if (orderId == null) return GOTPactMilitaryService.ActionResult.fail("Select a training order.");
		GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
		GOTPactMilitaryState.TrainingOrder order = state.order(orderId).orElse(null);
		if (order == null || order.complete()) return GOTPactMilitaryService.ActionResult.fail("No active training order with that UUID.");
		// Unbound orders skip this position check, so they can be cancelled from any Barracks the
		// player manages.
		if (order.hasBarracksBinding() && (!order.barracksDimension().equals(player.m_9236_().m_46472_().m_135782_().toString())
				|| order.barracksPos() == null || !order.barracksPos().equals(barracks))) {
			return GOTPactMilitaryService.ActionResult.fail("That training order belongs to a different Barracks.");
		}
		// Only the order in training here (its oldest incomplete bound order) restarts the clock; a
		// queued or unbound order leaves the elapsed time of the one in progress.
		boolean inTraining = order.hasBarracksBinding() && state.trainingOrders().stream()
				.filter(o -> !o.complete() && o.hasBarracksBinding() && o.barracksKey().equals(order.barracksKey()))
				.min(Comparator.comparingLong(GOTPactMilitaryState.TrainingOrder::createdGameTime))
				.map(o -> o.id().equals(orderId)).orElse(false);
		// inTraining was computed beforehand from the order list as it stood before the cancel.
		// The delegate takes the order id as a string.
		GOTPactMilitaryService.ActionResult result = GOTPactMilitaryService.cancelTraining(player, orderId.toString());
		if (result.success() && inTraining && player.m_9236_().m_7702_(barracks) instanceof GOTWorksiteBlockEntity be) be.setBarracksTrainingClock(player.f_8924_.m_129783_().m_46467_());
		return result;
	}

	/**
	 * The player must both reach the facility and have management rights at that position. The
	 * pact returned is the player's own, and any failed check yields null, which callers report as
	 * missing authority.
	 */
	private static GOTPact authority(ServerPlayer player, BlockPos barracks) {
		if (player == null || !GOTSettlementAccessService.canAccessFacility(player, barracks, GOTWorksiteType.BARRACKS)) return null;
		GOTPact pact = GOTSettlementAccessService.pact(player);
		return pact != null && GOTSettlementAccessService.canManageAt(player, barracks) ? pact : null;
	}
}
