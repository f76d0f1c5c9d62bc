/*
 * Tracks hired NPC workers in per-pact workforces and turns elapsed game time into stockpiled
 * items. Enrollment works out a worker's profession from its hiring role and files it under the
 * owner's current pact. Reconciliation moves an already hired worker into that pact when it is
 * seen again. processProduction walks every workforce and converts whole elapsed periods into
 * output from GOTWorkerProductionProfiles. It pays that output into the pact stockpile and
 * advances each pact's production clock. All workforce, clock and stockpile state lives in
 * GOTConquestSavedData, which every method reads or changes through.
 */
package got.conquest.economy;

import got.GOTMod;
import got.conquest.GOTConquestSavedData;
import got.conquest.pact.GOTCanonicalPactState;
import got.conquest.pact.GOTCanonicalPacts;
import got.npc.GOTFactionNpc;
import got.npc.hiring.GOTHiredData;
import got.npc.hiring.GOTHiringRoleResolver;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;
import got.pact.GOTPactService;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

public final class GOTPactWorkerService {
	/**
	 * Production is counted only in whole periods of 24,000 game ticks; a part period is carried
	 * to the next call.
	 */
	public static final long GAME_TICKS_PER_PRODUCTION_PERIOD = 24_000L;
	/**
	 * Caps the periods credited in one call; the clock moves only by the credited periods, so
	 * extra elapsed time is paid out on later calls. Example: last 0, now 1,000,000 gives 41
	 * periods, capped to 30, clock 720,000; the next call sees 11 more.
	 */
	private static final long MAX_PERIODS_PER_PROCESS = 30L;

	private GOTPactWorkerService() {
	}

	public static Optional<GOTPactWorkforceState> workforce(MinecraftServer server, UUID pactId) {
		return GOTConquestSavedData.get(server).workforce(pactId);
	}

	public static int workerCount(MinecraftServer server, UUID pactId, GOTWorkerProfession profession) {
		// A pact with no stored workforce counts as 0 workers of any profession.
		return workforce(server, pactId).map(state -> state.totalWorkers(profession)).orElse(0);
	}

	/**
	 * Each failure returns a readable message instead of throwing: a null argument, a role with no
	 * worker profession, or an owner with no pact.
	 */
	public static EnrollmentResult enrollHiredWorker(ServerPlayer owner, Entity entity) {
		if (owner == null || entity == null) {
			return EnrollmentResult.fail("Missing worker or owner.");
		}
		String roleId = GOTHiringRoleResolver.roleId(entity);
		GOTWorkerProfession profession = GOTWorkerProfession.forRoleId(roleId).orElse(null);
		if (profession == null) {
			return EnrollmentResult.fail("This hired NPC is not a Conquest worker.");
		}
		Optional<GOTPact> pact = GOTPactService.forPlayer(owner.f_8924_, owner.m_20148_());
		if (pact.isEmpty()) {
			return EnrollmentResult.fail("Worker hired personally; join a Pact to contribute production.");
		}
		// Workers that are not faction NPCs fall into the "generic" region.
		String region = entity instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
		long now = owner.f_8924_.m_129783_().m_46467_();
		GOTConquestSavedData data = GOTConquestSavedData.get(owner.f_8924_);
		data.enrollHiredWorker(pact.get().id(), new GOTPactWorkforceState.HiredWorker(
				entity.m_20148_(),
				owner.m_20148_(),
				profession,
				roleId,
				region
		), now);
		// The result carries the normalized region so the caller sees the form that is stored, not
		// the raw faction id.
		return EnrollmentResult.ok(pact.get().id(), profession, GOTPactWorkforceState.normalizeRegion(region));
	}

	/**
	 * Unlike enrollment this returns silently on every failure. A worker already in its owner's
	 * pact is left alone.
	 */
	public static void reconcileLoadedWorker(MinecraftServer server, Entity entity) {
		if (server == null || entity == null) {
			return;
		}
		String roleId = GOTHiringRoleResolver.roleId(entity);
		GOTWorkerProfession profession = GOTWorkerProfession.forRoleId(roleId).orElse(null);
		if (profession == null || !GOTHiredData.isHired(entity)) {
			return;
		}
		UUID ownerId = GOTHiredData.owner(entity);
		if (ownerId == null) {
			return;
		}
		Optional<GOTPact> pact = GOTPactService.forPlayer(server, ownerId);
		if (pact.isEmpty()) {
			return;
		}
		String region = entity instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
		long now = server.m_129783_().m_46467_();
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		GOTPactWorkforceState targetWorkforce = data.workforce(pact.get().id(), now);
		if (targetWorkforce.containsWorker(entity.m_20148_())) {
			return;
		}
		// Removing the worker from every workforce before enrolling keeps it counted in one pact
		// only; doing it after enrolling would also drop the new entry.
		data.removeHiredWorkerEverywhere(entity.m_20148_(), now);
		data.enrollHiredWorker(pact.get().id(), new GOTPactWorkforceState.HiredWorker(
				entity.m_20148_(),
				ownerId,
				profession,
				roleId,
				region
		), now);
	}

	public static boolean removeWorker(MinecraftServer server, UUID workerId) {
		if (server == null || workerId == null) {
			return false;
		}
		long now = server.m_129783_().m_46467_();
		// True only when at least one workforce entry was removed.
		return GOTConquestSavedData.get(server).removeHiredWorkerEverywhere(workerId, now) > 0;
	}

	public static int releaseWorkersForOwner(MinecraftServer server, UUID pactId, UUID ownerId) {
		if (server == null || pactId == null || ownerId == null) {
			return 0;
		}
		long now = server.m_129783_().m_46467_();
		return GOTConquestSavedData.get(server).removeHiredWorkersOwnedBy(pactId, ownerId, now);
	}

	/**
	 * Returns totals over the pacts that actually produced this call; skipped pacts are not
	 * counted.
	 */
	public static ProductionSummary processProduction(MinecraftServer server) {
		long now = server.m_129783_().m_46467_();
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		long totalUnits = 0L;
		long totalPeriods = 0L;
		int pactsProcessed = 0;
		for (GOTPactWorkforceState workforce : data.allWorkforces()) {
			// Pacts with physical storage are skipped by this fallback path.
			if (GOTStrategicStorageService.hasPhysicalStorage(server, workforce.pactId())) {
				// Reset the clock so a later fallback starts fresh instead of
				// retroactively rewarding the skipped period.
				data.setWorkforceProductionClock(workforce.pactId(), now, now);
				continue;
			}
			// A canonical pact produces only while its saved state exists and is active; otherwise
			// its clock is held at now.
			if (GOTCanonicalPacts.byId(workforce.pactId()).isPresent()) {
				Optional<GOTCanonicalPactState> canonical = data.canonicalPact(workforce.pactId());
				if (canonical.isEmpty() || !canonical.get().active()) {
					data.setWorkforceProductionClock(workforce.pactId(), now, now);
					continue;
				}
			}
			long last = workforce.lastProductionGameTime();
			// A clock ahead of the current time is reset rather than giving negative periods.
			if (now < last) {
				data.setWorkforceProductionClock(workforce.pactId(), now, now);
				continue;
			}
			// Example: last 10,000, now 60,000 gives 50,000 / 24,000 = 2 periods and a new clock
			// of 58,000, keeping the 2,000-tick remainder.
			long periods = (now - last) / GAME_TICKS_PER_PRODUCTION_PERIOD;
			if (periods <= 0L) {
				continue;
			}
			periods = Math.min(periods, MAX_PERIODS_PER_PROCESS);
			long newClock = last + periods * GAME_TICKS_PER_PRODUCTION_PERIOD;
			long pactUnits = 0L;
			for (GOTPactWorkforceState.ProductionGroup group : workforce.productionGroups()) {
				Map<ResourceLocation, Long> output = GOTWorkerProductionProfiles.produce(
						group.profession(),
						group.region(),
						group.workers(),
						periods
				);
				for (Map.Entry<ResourceLocation, Long> entry : output.entrySet()) {
					// Zero or negative amounts and unregistered item ids are skipped and left out
					// of the unit total, but the periods still count as processed.
					if (entry.getValue() <= 0L) {
						continue;
					}
					if (!ForgeRegistries.ITEMS.containsKey(entry.getKey())) {
						GOTMod.LOGGER.warn("Skipping worker production for missing item {}", entry.getKey());
						continue;
					}
					data.produceStockpile(workforce.pactId(), entry.getKey(), entry.getValue(), now);
					pactUnits = saturatedAdd(pactUnits, entry.getValue());
				}
			}
			// The clock is set to newClock, not now, so the unpaid remainder and any capped
			// periods stay pending.
			data.recordWorkforceProduction(workforce.pactId(), periods, newClock, now);
			totalUnits = saturatedAdd(totalUnits, pactUnits);
			totalPeriods = saturatedAdd(totalPeriods, periods);
			pactsProcessed++;
		}
		return new ProductionSummary(pactsProcessed, totalPeriods, totalUnits);
	}

	public static int cleanupMissingPlayerPacts(MinecraftServer server) {
		GOTPactSavedData pacts = GOTPactSavedData.get(server);
		// The predicate is true for pact ids that still exist in the pact saved data; the returned
		// count comes from the conquest saved data.
		return GOTConquestSavedData.get(server).clearMissingPlayerPactWorkforces(pactId -> pacts.pact(pactId).isPresent());
	}

	/**
	 * Returns an unmodifiable map with one entry for every profession, including those with 0
	 * workers.
	 */
	public static Map<GOTWorkerProfession, Integer> counts(MinecraftServer server, UUID pactId) {
		GOTPactWorkforceState state = GOTConquestSavedData.get(server)
				.workforce(pactId, server.m_129783_().m_46467_());
		Map<GOTWorkerProfession, Integer> counts = new LinkedHashMap<>();
		for (GOTWorkerProfession profession : GOTWorkerProfession.values()) {
			counts.put(profession, state.totalWorkers(profession));
		}
		return Map.copyOf(counts);
	}

	/**
	 * Non-negative sum that clamps instead of wrapping. A non-positive right side only clamps left
	 * at 0. Example: (Long.MAX_VALUE - 5) + 10 gives Long.MAX_VALUE.
	 */
	private static long saturatedAdd(long left, long right) {
		if (right <= 0L) {
			return Math.max(0L, left);
		}
		if (Long.MAX_VALUE - left < right) {
			return Long.MAX_VALUE;
		}
		return left + right;
	}

	public record ProductionSummary(int pactsProcessed, long productionPeriods, long unitsProduced) {
	}

	/**
	 * ok results carry an empty error. fail results have a null pact and profession and an empty
	 * region.
	 */
	public record EnrollmentResult(boolean success, String error, UUID pactId, GOTWorkerProfession profession, String region) {
		public static EnrollmentResult ok(UUID pactId, GOTWorkerProfession profession, String region) {
			return new EnrollmentResult(true, "", pactId, profession, region);
		}

		public static EnrollmentResult fail(String error) {
			return new EnrollmentResult(false, error, null, null, "");
		}
	}
}
