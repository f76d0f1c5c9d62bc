/*
 * Decides who controls and who manages each settlement town, keeps each town's Pact aligned with
 * its personal owner's current Pact, and runs Pact-versus-Pact captures. Player actions such as
 * transfer and startCapture return a refusal message, or null on success. The tick works in three
 * passes: it reconciles every town, registers upgraded halls at each Pact's sites, then advances
 * or resets each capture. When progress reaches 250, the town passes to the claimant Pact and the
 * strategic storage snapshots of both Pacts are invalidated. Town hall block entities are
 * overwritten with the registry's Pact and owner whenever the two differ.
 */
package got.conquest.settlement;

import got.GOTTownHallBlockEntity;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyService;
import got.conquest.economy.GOTStrategicStorageService;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class GOTSettlementOwnershipService {
	/**
	 * Used both to let a capture start and to count the players present on each tick; the refusal
	 * text in startCapture spells out 16 on its own.
	 */
	public static final int CAPTURE_RADIUS = 16;

	private GOTSettlementOwnershipService() {
	}

	// Nearest town in the same dimension within 64 blocks (squared distance 4096).
	public static GOTSettlementTown at(ServerLevel level, BlockPos pos) {
		return GOTSettlementRegistrySavedData.get(level.m_7654_()).towns().stream()
				.filter(town -> town.dimension().equals(level.m_46472_().m_135782_()) && town.pos().m_123331_(pos) <= 4096.0D)
				.min(Comparator.comparingDouble(town -> town.pos().m_123331_(pos))).orElse(null);
	}

	/**
	 * Any member of the town's Pact controls it, with no admin rank needed; a player with no Pact
	 * controls only towns they personally own.
	 */
	public static boolean controls(ServerPlayer player, GOTSettlementTown town) {
		GOTPact pact = GOTSettlementAccessService.pact(player);
		return town.owner().equals(player.m_20148_()) || pact != null && pact.id().equals(town.pactId());
	}

	/**
	 * Stricter than controls: a non-owner must be a Pact admin of the town's own Pact.
	 */
	public static boolean manages(ServerPlayer player, GOTSettlementTown town) {
		GOTPact pact = GOTSettlementAccessService.pact(player);
		return town.owner().equals(player.m_20148_())
				|| pact != null && pact.id().equals(town.pactId()) && pact.isAdmin(player.m_20148_());
	}

	/**
	 * Only towns personally owned by this UUID are reconciled, so each one adopts whatever Pact
	 * that owner now belongs to.
	 */
	public static void onMembershipChanged(MinecraftServer server, UUID owner) {
		for (GOTSettlementTown town : GOTSettlementRegistrySavedData.get(server).towns())
			if (town.owner().equals(owner))
				reconcile(server, town);
	}

	/**
	 * The owner's Pact is the source of truth. When it already equals the town's pactId (both null
	 * counts as equal), nothing is done. Otherwise the town is re-affiliated, and storage is
	 * adjusted for both the old Pact and the new one.
	 */
	public static void reconcile(MinecraftServer server, GOTSettlementTown town) {
		UUID current = GOTPactSavedData.get(server).pactFor(town.owner()).map(GOTPact::id).orElse(null);
		if (Objects.equals(current, town.pactId()))
			return;
		UUID previous = town.pactId();
		// Read before affiliate moves the town's site away, so the check still reflects the
		// previous Pact while the town belongs to it.
		boolean physical = previous != null && GOTStrategicStorageService.hasPhysicalStorage(server, previous);
		GOTSettlementRegistrySavedData.get(server).affiliate(town, current);
		syncHall(server, town);
		// The old Pact loses its cached snapshot. If it had physical storage, its stockpile is
		// rewritten from a fresh snapshot stamped with m_46467_ of the server's m_129783_ level.
		if (previous != null) {
			GOTStrategicStorageService.invalidateSnapshot(server, previous);
			if (physical)
				GOTConquestSavedData.get(server).replaceStockpileContents(previous,
						GOTStrategicStorageService.snapshot(server, previous), server.m_129783_().m_46467_());
		}
		if (current != null) {
			GOTStrategicStorageService.invalidateSnapshot(server, current);
			// The hall is registered for the new Pact only when the dimension resolves and
			// m_46805_ passes for the town position; otherwise only the snapshot is invalidated.
			ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, town.dimension()));
			if (level != null && level.m_46805_(town.pos()))
				GOTStrategicStorageService.registerTownHall(server, current, level, town.pos());
		}
	}

	/**
	 * Differs from manages for independent towns. If a player owns a town with a null pactId,
	 * manages is true, but pact.id().equals(null) is false, so support is refused.
	 */
	public static boolean canUsePactSupport(ServerPlayer player, GOTSettlementTown town) {
		GOTPact pact = GOTSettlementAccessService.pact(player);
		return pact != null && pact.id().equals(town.pactId()) && manages(player, town);
	}

	/**
	 * An existing town at this exact position wins: it is reconciled, the hall is corrected, and
	 * the activator is ignored. A new town needs an activator, and null is returned when the hall
	 * records an owner outside that Pact or a different pactId.
	 */
	public static GOTSettlementTown register(ServerLevel level, BlockPos pos, GOTTownHallBlockEntity hall,
			GOTPact activator) {
		GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(level.m_7654_());
		GOTSettlementTown existing = registry.town(level.m_46472_().m_135782_(), pos);
		if (existing != null) {
			reconcile(level.m_7654_(), existing);
			if (!Objects.equals(existing.pactId(), hall.pactId()) || !existing.owner().equals(hall.owner()))
				hall.setSettlementOwnership(existing.pactId(), existing.owner());
			return existing;
		}
		if (activator == null)
			return null;
		if (hall.owner() != null && !activator.contains(hall.owner()))
			return null;
		if (hall.pactId() != null && !hall.pactId().equals(activator.id()))
			return null;
		// Example: if the hall has no owner, the town goes to activator.owner(); if the hall's
		// owner is a member, that owner is kept.
		UUID owner = hall.owner() != null && activator.contains(hall.owner()) ? hall.owner() : activator.owner();
		// The hall is stamped before ensureTown; ensureTown returns any town already at the
		// position unchanged.
		hall.setSettlementOwnership(activator.id(), owner);
		return registry.ensureTown(level, pos, activator.id(), owner);
	}

	public static String transfer(ServerPlayer actor, GOTSettlementTown town, UUID recipient) {
		// Reconciling first means the checks below see the owner's current Pact, not a stale
		// pactId.
		reconcile(actor.f_8924_, town);
		GOTPact pact = GOTSettlementAccessService.pact(actor);
		if (town.owner().equals(actor.m_20148_()) && pact == null)
			return "You still own this town. Join a Pact before transferring it to one of that Pact's members.";
		if (pact == null || !pact.id().equals(town.pactId()) || !town.owner().equals(actor.m_20148_()))
			return "Only the current town owner may transfer it to another member of the controlling Pact.";
		if (!pact.contains(recipient))
			return "The recipient must be a member of the controlling Pact.";
		if (town.owner().equals(recipient))
			return "That member already owns " + town.name() + ".";
		// The recipient is named in the Pact message by raw UUID.
		town.transfer(recipient);
		GOTSettlementRegistrySavedData.get(actor.f_8924_).m_77762_();
		syncHall(actor.f_8924_, town);
		notifyPact(actor.f_8924_, pact.id(), town.name() + " has a new personal owner: " + recipient + ".");
		return null;
	}

	public static String startCapture(ServerPlayer actor, GOTSettlementTown town) {
		// Checks run in order: not already owned, actor has a Pact, Pact does not already control
		// the town, war (required only when the town has a Pact), presence, and a free claim slot.
		reconcile(actor.f_8924_, town);
		if (town.owner().equals(actor.m_20148_()))
			return "You already own this town.";
		GOTPact pact = GOTSettlementAccessService.pact(actor);
		if (pact == null)
			return "Join a Pact before capturing a town.";
		if (pact.id().equals(town.pactId()))
			return "Your Pact already controls this town.";
		// Independent towns, with a null pactId, can be captured by any Pact without a war.
		if (town.pactId() != null && !GOTDiplomacyService.areAtWar(actor.f_8924_, pact.id(), town.pactId()))
			return "Your Pact must be at war with the controlling Pact.";
		if (!actor.m_9236_().m_46472_().m_135782_().equals(town.dimension())
				|| !GOTSettlementAccessService.near(actor, town.pos(), CAPTURE_RADIUS) || actor.m_5833_()
				|| !actor.m_6084_())
			return "Stand within 16 blocks of the Town Hall to begin capture.";
		if (pact.id().equals(town.claimant()))
			return "Your Pact is already capturing this town.";
		if (town.claimant() != null)
			return "Another Pact is already attempting to capture this town.";
		town.startCapture(pact.id());
		GOTSettlementRegistrySavedData.get(actor.f_8924_).m_77762_();
		// notifyPact does nothing for a null pactId, so an independent town's owner is told
		// directly, but only when online.
		notifyPact(actor.f_8924_, town.pactId(), town.name() + " is being captured by " + pact.name() + "!");
		if (town.pactId() == null) {
			ServerPlayer owner = actor.f_8924_.m_6846_().m_11259_(town.owner());
			if (owner != null)
				owner.m_213846_(
						Component.m_237113_("[Conquest] Your independent town " + town.name() + " is being captured!"));
		}
		return null;
	}

	public static void tick(MinecraftServer server) {
		GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(server);
		for (GOTSettlementTown town : registry.towns())
			reconcile(server, town);
		// Towns come into being here for upgraded halls at sites that do not have a town yet;
		// existing towns are simply reconciled again by register.
		for (GOTPact pact : GOTPactSavedData.get(server).all())
			for (GOTSettlementRegistrySavedData.Site site : registry.sites(pact.id())) {
				ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, site.dimension()));
				if (level != null && level.m_46805_(site.pos())
						&& level.m_7702_(site.pos()) instanceof GOTTownHallBlockEntity hall && hall.upgraded())
					register(level, site.pos(), hall, pact);
			}
		// syncHall runs for every town, including towns with no capture in progress.
		for (GOTSettlementTown town : registry.towns()) {
			syncHall(server, town);
			if (town.claimant() == null)
				continue;
			ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, town.dimension()));
			GOTPact winner = GOTPactSavedData.get(server).pact(town.claimant()).orElse(null);
			// The capture is dropped if the level or position fails its checks, the claimant Pact
			// no longer exists, a Pact-held town is no longer at war with the claimant, the
			// claimant now controls the town, or the hall is missing or not upgraded.
			if (level == null || !level.m_46805_(town.pos()) || winner == null
					|| town.pactId() != null && (!GOTDiplomacyService.areAtWar(server, town.claimant(), town.pactId())
							|| town.claimant().equals(town.pactId()))
					|| !(level.m_7702_(town.pos()) instanceof GOTTownHallBlockEntity hall) || !hall.upgraded()) {
				town.resetCapture();
				registry.m_77762_();
				continue;
			}
			// Only players in the town's level count: those passing m_6084_, failing m_5833_, and
			// within CAPTURE_RADIUS.
			List<ServerPlayer> nearby = level.m_6907_().stream().filter(player -> player.m_6084_() && !player.m_5833_()
					&& GOTSettlementAccessService.near(player, town.pos(), CAPTURE_RADIUS)).toList();
			boolean attacker = nearby.stream().anyMatch(player -> winner.contains(player.m_20148_()));
			boolean contested = nearby.stream().anyMatch(player -> !winner.contains(player.m_20148_()));
			// With no attacker present, progress resets. With attackers plus anyone outside the
			// claimant Pact, startCapture is called again instead of advancing. Example: two
			// attackers and one defender means contested, so there is no advance this tick.
			if (!attacker || contested) {
				if (!attacker)
					town.resetCapture();
				else
					town.startCapture(winner.id());
				registry.m_77762_();
				continue;
			}
			// Each uncontested tick calls advance; the capture completes once captureProgress
			// reaches 250.
			town.advance();
			registry.m_77762_();
			if (town.captureProgress() < 250)
				continue;
			UUID previous = town.pactId();
			UUID previousOwner = town.owner();
			// Read before changeController reassigns the site, for the same reason as in
			// reconcile.
			boolean oldPhysical = previous != null && GOTStrategicStorageService.hasPhysicalStorage(server, previous);
			// Personal ownership goes to the winner's owner, whatever the previous owner held.
			registry.changeController(town, winner.id(), winner.owner());
			hall.setSettlementOwnership(winner.id(), winner.owner());
			if (previous != null)
				GOTStrategicStorageService.invalidateSnapshot(server, previous);
			GOTStrategicStorageService.invalidateSnapshot(server, winner.id());
			if (oldPhysical)
				GOTConquestSavedData.get(server).replaceStockpileContents(previous,
						GOTStrategicStorageService.snapshot(server, previous), server.m_129783_().m_46467_());
			GOTStrategicStorageService.registerTownHall(server, winner.id(), level, town.pos());
			// Skipped for independent towns, whose former owner is messaged directly if online.
			notifyPact(server, previous, "Your Pact lost " + town.name() + ", including its personal ownership.");
			if (previous == null) {
				ServerPlayer formerOwner = server.m_6846_().m_11259_(previousOwner);
				if (formerOwner != null)
					formerOwner.m_213846_(Component.m_237113_(
							"[Conquest] You lost ownership of " + town.name() + " through Conquest."));
			}
			notifyPact(server, winner.id(), "Captured " + town.name()
					+ ". It now belongs to your Pact leader. Use /Conquest Territory \"" + town.name()
					+ "\" Transfer <member> to assign it.");
		}
	}

	/**
	 * The hall is written only on a mismatch, and only when the dimension resolves, m_46805_
	 * passes, and the block entity is a town hall.
	 */
	private static void syncHall(MinecraftServer server, GOTSettlementTown town) {
		ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, town.dimension()));
		if (level != null && level.m_46805_(town.pos())
				&& level.m_7702_(town.pos()) instanceof GOTTownHallBlockEntity hall
				&& (!Objects.equals(town.pactId(), hall.pactId()) || !town.owner().equals(hall.owner())))
			hall.setSettlementOwnership(town.pactId(), town.owner());
	}

	/**
	 * Reaches only online players whose current Pact has this id; a null id sends nothing.
	 */
	private static void notifyPact(MinecraftServer server, UUID pact, String message) {
		if (pact == null)
			return;
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			GOTPact group = GOTSettlementAccessService.pact(player);
			if (group != null && group.id().equals(pact))
				player.m_213846_(Component.m_237113_("[Conquest] " + message));
		}
	}
}
