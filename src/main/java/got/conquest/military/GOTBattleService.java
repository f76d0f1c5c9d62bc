/*
 * Runs conquest battles between pact armies that share a waypoint. Each call to process first
 * returns idle temporary garrisons to their stations. It then pairs field armies at war into new
 * battles, drafts stationed troops into garrison armies against invaders, and advances every
 * active battle. A battle is fought live, with spawned troop and banner entities, while a player
 * is within PLAYER_PRESENCE_RADIUS of its waypoint; otherwise it is fought by seeded dice rounds
 * every SIMULATION_ROUND_TICKS. Losses from either path are taken from the army and recorded on
 * the battle. The static LIVE map ties each battle id to its spawned entity UUIDs and is also fed
 * by the entity join and death hooks.
 */
package got.conquest.military;

import got.GOTMod;
import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.GOTWaypointCaptureService;
import got.conquest.ai.GOTPactBattleWithdrawalAiService;
import got.conquest.diplomacy.GOTDiplomacyService;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.pact.GOTCanonicalPactService;
import got.conquest.war.GOTWarService;
import got.npc.command.EdomaBattlefieldCommandAuthority;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.levelgen.Heightmap;

public final class GOTBattleService {
	/**
	 * Caps how many troops of one side are spawned at once. A new wave for a side spawns only
	 * after every tracked unit of that side is gone.
	 */
	public static final int LIVE_WAVE_SIZE = 25;
	/**
	 * Horizontal radius in blocks around the waypoint. hasPlayerAtBattle compares squared X/Z
	 * distance against this value squared and ignores height.
	 */
	public static final int PLAYER_PRESENCE_RADIUS = 768;
	/**
	 * Gap between simulation rounds; processSimulation schedules the next round at now plus this
	 * value.
	 */
	public static final long SIMULATION_ROUND_TICKS = 100L;

	/**
	 * In-memory entity tracking per battle id. onEntityJoin and processLive fill it, and
	 * cleanupLiveEntities removes entries, so nothing here is persisted with the battle state.
	 */
	private static final Map<UUID, LiveRuntime> LIVE = new HashMap<>();

	/**
	 * Result of a player-ordered surrender; message is the text reported back for either outcome.
	 */
	public record SurrenderResult(boolean success, String message) {
		public static SurrenderResult ok(String message) { return new SurrenderResult(true, message); }
		public static SurrenderResult fail(String message) { return new SurrenderResult(false, message); }
	}
	private GOTBattleService() {
	}

	public static Collection<GOTBattleState> battles(MinecraftServer server) { return GOTConquestSavedData.get(server).allBattles(); }
	/**
	 * True only if the army is the attacker or defender of an active battle. Every battle is
	 * scanned on each call, so loops that call this per army pay for every battle each time.
	 */
	public static boolean isArmyEngaged(MinecraftServer server, UUID armyId) {
		if (server == null || armyId == null) {
			return false;
		}
		for (GOTBattleState battle : battles(server)) {
			if (battle.active() && (battle.attackerArmyId().equals(armyId) || battle.defenderArmyId().equals(armyId))) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Ends as a DRAW each active battle between the two pacts, whichever one attacked, and returns
	 * how many ended. Unlike finishIfDefeated, the war and waypoint capture services are not
	 * notified here. Live entities are removed with terminal false, so banners are discarded
	 * rather than killed.
	 */
	public static int ceaseBattlesBetween(MinecraftServer server, UUID firstPact, UUID secondPact) {
		if (server == null || firstPact == null || secondPact == null) {
			return 0;
		}
		int ended = 0;
		long now = server.m_129783_().m_46467_();
		for (GOTBattleState battle : new ArrayList<>(battles(server))) {
			if (!battle.active()) {
				continue;
			}
			boolean pair = battle.attackerPactId().equals(firstPact) && battle.defenderPactId().equals(secondPact)
					|| battle.attackerPactId().equals(secondPact) && battle.defenderPactId().equals(firstPact);
			if (!pair) {
				continue;
			}
			// Entities are cleared before the state is finished; settleTemporaryGarrisons then
			// returns any drafted garrison troops to their home waypoint.
			cleanupLiveEntities(server, battle.id(), GOTBattleState.Status.DRAW, false);
			battle.finish(GOTBattleState.Status.DRAW, now);
			GOTConquestSavedData.get(server).battleChanged(battle.id());
			settleTemporaryGarrisons(server, battle, now);
			ended++;
		}
		return ended;
	}
	/**
	 * Starts a battle between two armies by id with force true. That skips only the war check;
	 * start still requires different pacts, a shared waypoint, troops on both sides and neither
	 * army engaged. The first army becomes the attacker.
	 */
	public static StartResult forceStart(MinecraftServer server, UUID firstArmyId, UUID secondArmyId) {
		ArmyRef first = findArmy(server, firstArmyId);
		ArmyRef second = findArmy(server, secondArmyId);
		if (first == null || second == null) {
			return StartResult.fail("Both Army UUIDs must exist.");
		}
		return start(server, first, second, true);
	}

	/**
	 * Tick entry. Garrison recovery runs before discovery, so garrison troops not in an active
	 * battle are back in the stationed pool before discoverGarrisonBattles looks for defenders.
	 */
	public static void process(MinecraftServer server) {
		if (server == null) {
			return;
		}
		recoverOrphanedGarrisons(server);
		discoverAutomaticBattles(server);
		long now = server.m_129783_().m_46467_();
		// Each battle in turn: a finished one only has leftover live entities cleaned; one whose
		// army no longer exists ends by default; a withdrawal decision may end it; otherwise
		// combat runs in live or simulated mode.
		for (GOTBattleState battle : new ArrayList<>(battles(server))) {
			if (!battle.active()) {
				cleanupFinishedRuntime(server, battle);
				continue;
			}
			ArmyRef attacker = findArmy(server, battle.attackerArmyId());
			ArmyRef defender = findArmy(server, battle.defenderArmyId());
			// An army can vanish mid-battle because applyCasualty removes any army left with no
			// troops.
			if (attacker == null || defender == null) {
				finishMissingArmy(server, battle, attacker, defender, now);
				continue;
			}
			GOTPactBattleWithdrawalAiService.Decision withdrawal = GOTPactBattleWithdrawalAiService.decide(server, battle);
			// A withdrawal that executes has already ended the battle, so no combat runs this
			// tick. A decision that cannot execute, such as a retreat to a waypoint that is not a
			// route neighbour, falls through to normal combat.
			if (withdrawal.actionable() && executeTacticalWithdrawal(server, battle, withdrawal, now)) {
				continue;
			}
			boolean playerPresent = hasPlayerAtBattle(server.m_129783_(), battle.waypoint());
			if (playerPresent) {
				if (battle.mode() != GOTBattleState.Mode.LIVE) {
					battle.setMode(GOTBattleState.Mode.LIVE, now);
					GOTConquestSavedData.get(server).battleChanged(battle.id());
				}
				processLive(server, battle, attacker, defender, now);
			} else {
				// Leaving live mode discards spawned entities without resolving them (null
				// result), and schedules a round at now, so processSimulation below runs a round
				// at once.
				if (battle.mode() == GOTBattleState.Mode.LIVE) {
					cleanupLiveEntities(server, battle.id(), null, false);
					battle.setMode(GOTBattleState.Mode.SIMULATED, now);
					battle.scheduleSimulation(now, now);
					GOTConquestSavedData.get(server).battleChanged(battle.id());
				}
				processSimulation(server, battle, attacker, defender, now);
			}
		}
	}

	/**
	 * Picks the battle of the nearest living PathfinderMob that the player may command, that
	 * carries a TROOP marker and whose battle is active. best starts at radius squared and shrinks
	 * to each accepted mob's squared distance, so only nearer mobs can replace the pick. The
	 * chosen side forfeits: its whole remaining composition becomes prisoners of the opposing
	 * pact, and its army is removed.
	 */
	public static SurrenderResult surrenderNearestCommandedBattle(ServerPlayer player, double radius) {
		if (player == null) {
			return SurrenderResult.fail("No commander.");
		}
		GOTBattleState chosen = null;
		GOTBattleState.Side chosenSide = null;
		double best = radius * radius;
		Iterable<Entity> entities = player.m_284548_().m_8583_();
		for (Entity entity : entities) {
			if (!(entity instanceof PathfinderMob mob) || !mob.m_6084_()
					|| mob.m_20280_(player) > best
					|| !EdomaBattlefieldCommandAuthority.canCommand(player, mob)) {
				continue;
			}
			GOTBattleEntityData.Marker marker = GOTBattleEntityData.marker(mob);
			if (marker == null || marker.kind() != GOTBattleEntityData.Kind.TROOP) {
				continue;
			}
			GOTBattleState battle = GOTConquestSavedData.get(player.f_8924_).battle(marker.battleId()).orElse(null);
			if (battle == null || !battle.active()) {
				continue;
			}
			// Reached only for mobs no farther than the current best, so the final choice is the
			// closest qualifying troop.
			best = mob.m_20280_(player);
			chosen = battle;
			chosenSide = marker.side();
		}
		if (chosen == null || chosenSide == null) {
			return SurrenderResult.fail("No active commanded battle is within horn range.");
		}
		ArmyRef yielding = findArmy(player.f_8924_, chosen.armyId(chosenSide));
		if (yielding == null) {
			return SurrenderResult.fail("The commanded army no longer exists.");
		}
		// Copied before finishYieldedBattle, so the prisoners match the troops present at the
		// moment of surrender.
		Map<String, Integer> prisoners = new LinkedHashMap<>(yielding.army().composition());
		UUID winnerPact = chosen.pactId(chosenSide.opposite());
		long now = player.f_8924_.m_129783_().m_46467_();
		// The status names the side that yielded, not the winner.
		GOTBattleState.Status status = chosenSide == GOTBattleState.Side.ATTACKER
				? GOTBattleState.Status.ATTACKER_SURRENDERED : GOTBattleState.Status.DEFENDER_SURRENDERED;
		finishYieldedBattle(player.f_8924_, chosen, status, now);
		if (!prisoners.isEmpty()) {
			GOTConquestSavedData.get(player.f_8924_).addCapturedMilitaryTroops(
					yielding.pactId(), winnerPact, prisoners, now);
		}
		GOTConquestSavedData.get(player.f_8924_).removeArmy(yielding.pactId(), yielding.army().id(), now);
		settleTemporaryGarrisons(player.f_8924_, chosen, now);
		GOTMod.LOGGER.info("Conquest battle {} at {} surrendered by {}",
				chosen.id(), chosen.waypoint(), chosenSide);
		return SurrenderResult.ok("SURRENDER — battle forfeited and surviving troops captured.");
	}

	/**
	 * Rebuilds LIVE from marked entities as they join, so reloaded battle entities are tracked
	 * again; an unknown battle id gets a fresh runtime. A banner replaces the stored banner id for
	 * its side.
	 */
	public static void onEntityJoin(Entity entity) {
		GOTBattleEntityData.Marker marker = GOTBattleEntityData.marker(entity);
		if (marker == null) {
			return;
		}
		LiveRuntime runtime = LIVE.computeIfAbsent(marker.battleId(), ignored -> new LiveRuntime());
		if (marker.kind() == GOTBattleEntityData.Kind.BANNER) {
			runtime.setBanner(marker.side(), entity.m_20148_());
		} else {
			runtime.units(marker.side()).add(entity.m_20148_());
		}
	}

	/**
	 * Drops the dead entity from runtime tracking. Then, for troops only, one unit of the marked
	 * template is taken from the army and the battle is checked for a decision; a banner's death
	 * never costs troops.
	 */
	public static void onLivingDeath(LivingEntity entity) {
		GOTBattleEntityData.Marker marker = GOTBattleEntityData.marker(entity);
		if (marker == null) {
			return;
		}
		LiveRuntime runtime = LIVE.get(marker.battleId());
		if (runtime != null) {
			if (marker.kind() == GOTBattleEntityData.Kind.BANNER) {
				runtime.clearBanner(marker.side(), entity.m_20148_());
			} else {
				runtime.units(marker.side()).remove(entity.m_20148_());
			}
		}
		if (marker.kind() != GOTBattleEntityData.Kind.TROOP) {
			return;
		}
		MinecraftServer server = entity.m_20194_();
		if (server == null) {
			return;
		}
		GOTBattleState battle = GOTConquestSavedData.get(server).battle(marker.battleId()).orElse(null);
		if (battle == null || !battle.active()) {
			return;
		}
		// Requests a single loss. If the army no longer holds that template, loseTroops yields 0
		// and nothing is recorded.
		applyCasualty(server, battle, marker.side(), marker.templateKey(), 1, server.m_129783_().m_46467_());
		finishIfDefeated(server, battle, server.m_129783_().m_46467_());
	}

	/**
	 * Returns true when the damage should be cancelled. A banner is protected while its battle is
	 * active and its side still has surviving strength, and always when no server is reachable;
	 * once its side reaches zero it can be hurt. Any other marked entity is protected only from an
	 * attacker marked for the same battle and the same side, which blocks friendly fire; an
	 * unmarked attacker gives false.
	 */
	public static boolean cancelAttack(LivingEntity victim, @Nullable Entity attacker) {
		GOTBattleEntityData.Marker victimMarker = GOTBattleEntityData.marker(victim);
		if (victimMarker == null) {
			return false;
		}
		if (victimMarker.kind() == GOTBattleEntityData.Kind.BANNER) {
			MinecraftServer server = victim.m_20194_();
			if (server == null) {
				return true;
			}
			GOTBattleState battle = GOTConquestSavedData.get(server).battle(victimMarker.battleId()).orElse(null);
			return battle != null && battle.active()
					&& battle.survivingStrength(victimMarker.side()) > 0;
		}
		GOTBattleEntityData.Marker attackerMarker = GOTBattleEntityData.marker(attacker);
		return attackerMarker != null
				&& attackerMarker.battleId().equals(victimMarker.battleId())
				&& attackerMarker.side() == victimMarker.side();
	}

	/**
	 * Tries the canonical pact name first, then the pact saved data. Otherwise it falls back to
	 * "Pact " plus the first 8 characters of the UUID string, e.g. "Pact 123e4567".
	 */
	public static String pactName(MinecraftServer server, UUID pactId) {
		if (server == null || pactId == null) {
			return "Unknown Pact";
		}
		Optional<String> canonical = GOTCanonicalPactService.byId(server, pactId).map(p -> p.name());
		if (canonical.isPresent()) {
			return canonical.get();
		}
		return GOTPactSavedData.get(server).pact(pactId).map(p -> p.name())
				.orElse("Pact " + pactId.toString().substring(0, 8));
	}

	/**
	 * Prefers the display name of the template the pact has knowledge of. Otherwise it titles the
	 * key: the text after the first '#' is split on underscores and each piece is capitalised, so
	 * "north#spear_levy" becomes "Spear Levy". Empty pieces from doubled underscores are skipped,
	 * and if every piece is empty the raw key is returned.
	 */
	public static String templateDisplay(MinecraftServer server, UUID pactId, String templateKey) {
		if (server != null && pactId != null && templateKey != null) {
			GOTPactMilitaryState military = GOTConquestSavedData.get(server).military(pactId).orElse(null);
			if (military != null) {
				Optional<GOTPactMilitaryState.TrainingKnowledge> knowledge = military.knowledge(templateKey);
				if (knowledge.isPresent()) {
					return knowledge.get().template().displayName();
				}
			}
		}
		// Reached only when the template lookup failed, including for a null key.
		if (templateKey == null || templateKey.isBlank()) {
			return "Unknown Unit";
		}
		String role = templateKey.contains("#") ? templateKey.substring(templateKey.indexOf('#') + 1) : templateKey;
		String[] bits = role.split("_");
		StringBuilder out = new StringBuilder();
		for (String bit : bits) {
			if (bit.isBlank()) {
				continue;
			}
			if (!out.isEmpty()) {
				out.append(' ');
			}
			out.append(Character.toUpperCase(bit.charAt(0))).append(bit.substring(1));
		}
		return out.isEmpty() ? templateKey : out.toString();
	}

	/**
	 * Sorting by waypoint and then by id string makes the armies at one waypoint a contiguous run
	 * and the pairing deterministic. Each idle, stationary, non-garrison army is paired with the
	 * first later army at that waypoint that is also eligible, belongs to another pact and is at
	 * war with it; the earlier army becomes the attacker. Once a battle starts, the engaged check
	 * keeps both armies from being paired again later in the loop.
	 */
	private static void discoverAutomaticBattles(MinecraftServer server) {
		List<ArmyRef> all = allArmies(server);
		all.sort(Comparator.comparing((ArmyRef ref) -> ref.army().currentWaypoint())
				.thenComparing(ref -> ref.army().id().toString()));
		for (int i = 0; i < all.size(); i++) {
			ArmyRef first = all.get(i);
			if (first.army().temporaryGarrison() || first.army().moving() || isArmyEngaged(server, first.army().id())) {
				continue;
			}
			for (int j = i + 1; j < all.size(); j++) {
				ArmyRef second = all.get(j);
				// A positive compare means the run for this waypoint has ended, so the inner scan
				// stops.
				int cmp = second.army().currentWaypoint().compareTo(first.army().currentWaypoint());
				if (cmp != 0) {
					if (cmp > 0) {
						break;
					}
					continue;
				}
				if (second.army().temporaryGarrison() || second.army().moving()
						|| first.pactId().equals(second.pactId())
						|| isArmyEngaged(server, second.army().id())
						|| !GOTDiplomacyService.areAtWar(server, first.pactId(), second.pactId())) {
					continue;
				}
				// A failed start, for example an army with zero troops, moves on to the next
				// candidate; a success stops the search for this army.
				StartResult result = start(server, first, second, false);
				if (result.success()) {
					break;
				}
			}
		}
		// Garrison battles are found after field battles, so armies paired above are filtered out
		// as engaged.
		discoverGarrisonBattles(server);
	}

	/**
	 * For each stationary, unengaged field army with troops, finds an enemy pact with movable
	 * troops at its waypoint. Those troops are taken out of the stationed pool into a new
	 * temporary garrison army, and a battle starts with the invader as attacker. If the start
	 * fails or anything throws, the troops are added back to the pool and the garrison army is
	 * removed.
	 */
	private static void discoverGarrisonBattles(MinecraftServer server) {
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		long now = server.m_129783_().m_46467_();
		List<ArmyRef> invaders = allArmies(server).stream()
				.filter(ref -> !ref.army().temporaryGarrison())
				.filter(ref -> !ref.army().moving() && ref.army().totalTroops() > 0)
				.filter(ref -> !isArmyEngaged(server, ref.army().id()))
				.sorted(Comparator.comparing((ArmyRef ref) -> ref.army().currentWaypoint())
						.thenComparing(ref -> ref.army().id().toString()))
				.toList();
		for (ArmyRef invader : invaders) {
			String waypoint = invader.army().currentWaypoint();
			UUID defenderPact = garrisonDefender(server, invader.pactId(), waypoint);
			if (defenderPact == null) {
				continue;
			}
			GOTPactMilitaryState military = data.military(defenderPact).orElse(null);
			if (military == null) {
				continue;
			}
			// The copy is taken before removal so the same counts can be restored on failure; a
			// false return from removeMilitaryMovable skips this waypoint.
			Map<String, Integer> composition = new LinkedHashMap<>(military.movableComposition(waypoint));
			if (composition.isEmpty() || !data.removeMilitaryMovable(defenderPact, waypoint, composition, now)) {
				continue;
			}
			GOTPactArmyState.Army garrison = null;
			try {
				GOTPactArmyState armies = data.armies(defenderPact, now);
				garrison = armies.createGarrison(waypoint, composition, now);
				// Carries the pact's garrison supply deficit onto the new army, which
				// GOTMilitaryUpkeepService reads for combat power and live supply effects.
				garrison.setSupplyDeficitDays(military.garrisonSupplyDeficitDays(), now);
				data.armyChanged(defenderPact, now);
				StartResult result = start(server, invader, new ArmyRef(defenderPact, garrison), false);
				if (!result.success()) {
					// Start refused: the drafted troops go back to the pool at this waypoint and
					// the garrison army is deleted.
					data.addStationedMilitaryTroops(defenderPact, waypoint, composition, now);
					data.removeArmy(defenderPact, garrison.id(), now);
					continue;
				}
				GOTMod.LOGGER.info("Conquest garrison at {} mustered {} defenders against {}",
						waypoint, garrison.totalTroops(), invader.army().name());
			} catch (RuntimeException ex) {
				data.addStationedMilitaryTroops(defenderPact, waypoint, composition, now);
				if (garrison != null) {
					data.removeArmy(defenderPact, garrison.id(), now);
				}
				GOTMod.LOGGER.error("Failed to draft Conquest garrison at {}", waypoint, ex);
			}
		}
	}

	@Nullable
	private static UUID garrisonDefender(MinecraftServer server, UUID invaderPact, String waypointName) {
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		GOTWaypoint waypoint = GOTWaypoint.waypointForName(waypointName);
		if (waypoint != null) {
			UUID controller = data.state(waypoint).controllingPact().orElse(null);
			if (controller != null && !controller.equals(invaderPact)
					&& GOTDiplomacyService.areAtWar(server, invaderPact, controller)
					&& localGarrisonStrength(data, controller, waypointName) > 0) {
				return controller;
			}
		}
		return data.allMilitaryStates().stream()
				.map(GOTPactMilitaryState::pactId)
				.filter(id -> !id.equals(invaderPact))
				.filter(id -> GOTDiplomacyService.areAtWar(server, invaderPact, id))
				.filter(id -> localGarrisonStrength(data, id, waypointName) > 0)
				.sorted(Comparator.comparing(UUID::toString))
				.findFirst()
				.orElse(null);
	}

	/**
	 * Movable troops the pact has at the waypoint; 0 when the pact has no military state.
	 */
	private static int localGarrisonStrength(GOTConquestSavedData data, UUID pactId, String waypoint) {
		GOTPactMilitaryState military = data.military(pactId).orElse(null);
		if (military == null) {
			return 0;
		}
		return sum(military.movableComposition(waypoint));
	}

	/**
	 * Checks run in order and the first failing reason is returned. On success both armies are
	 * halted, and a battle is recorded with the first army as attacker, snapshots of both
	 * compositions and LIVE or SIMULATED mode by player presence.
	 */
	private static StartResult start(MinecraftServer server, ArmyRef first, ArmyRef second, boolean force) {
		if (server == null || first == null || second == null) {
			return StartResult.fail("Missing battle Army.");
		}
		if (first.pactId().equals(second.pactId())) {
			return StartResult.fail("An Army cannot battle its own Pact.");
		}
		if (!first.army().currentWaypoint().equals(second.army().currentWaypoint())) {
			return StartResult.fail("Armies must occupy the same waypoint to battle.");
		}
		if (first.army().totalTroops() <= 0 || second.army().totalTroops() <= 0) {
			return StartResult.fail("Both Armies need surviving troops.");
		}
		if (isArmyEngaged(server, first.army().id()) || isArmyEngaged(server, second.army().id())) {
			return StartResult.fail("One of those Armies is already engaged in battle.");
		}
		if (!force && !GOTDiplomacyService.areAtWar(server, first.pactId(), second.pactId())) {
			return StartResult.fail("Those Pacts are not at war.");
		}
		long now = server.m_129783_().m_46467_();
		first.army().haltMovementForBattle(now);
		second.army().haltMovementForBattle(now);
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		// Both pacts are marked changed because halting movement altered their army state.
		data.armyChanged(first.pactId(), now);
		data.armyChanged(second.pactId(), now);
		GOTBattleState battle = new GOTBattleState(UUID.randomUUID(),
				first.pactId(), second.pactId(), first.army().id(), second.army().id(),
				first.army().name(), second.army().name(), first.army().currentWaypoint(),
				first.army().composition(), second.army().composition(), now);
		battle.setMode(hasPlayerAtBattle(server.m_129783_(), battle.waypoint())
				? GOTBattleState.Mode.LIVE : GOTBattleState.Mode.SIMULATED, now);
		data.addBattle(battle);
		GOTMod.LOGGER.info("Conquest battle {} began at {}: {} ({}) vs {} ({})",
				battle.id(), battle.waypoint(), battle.attackerArmyName(),
				battle.startingStrength(GOTBattleState.Side.ATTACKER), battle.defenderArmyName(),
				battle.startingStrength(GOTBattleState.Side.DEFENDER));
		return StartResult.ok(battle);
	}

	/**
	 * One live tick: dead or unloaded ids are purged, missing banners are respawned, a side gets a
	 * fresh wave only when all its tracked units are gone and its army still has troops, every
	 * unit is retargeted, and then the battle is checked for a decision. Live losses come only
	 * from onLivingDeath, not from this method.
	 */
	private static void processLive(MinecraftServer server, GOTBattleState battle,
			ArmyRef attacker, ArmyRef defender, long now) {
		ServerLevel level = server.m_129783_();
		LiveRuntime runtime = LIVE.computeIfAbsent(battle.id(), ignored -> new LiveRuntime());
		purgeRuntime(level, runtime);
		ensureBanner(level, server, battle, GOTBattleState.Side.ATTACKER, attacker, runtime);
		ensureBanner(level, server, battle, GOTBattleState.Side.DEFENDER, defender, runtime);
		// Waves refill only once a side is wiped. With 60 troops, 25 spawn; after those die 35
		// remain, giving another 25, and then a last wave of 10.
		if (runtime.units(GOTBattleState.Side.ATTACKER).isEmpty() && attacker.army().totalTroops() > 0) {
			spawnWave(level, server, battle, GOTBattleState.Side.ATTACKER, attacker, runtime);
		}
		if (runtime.units(GOTBattleState.Side.DEFENDER).isEmpty() && defender.army().totalTroops() > 0) {
			spawnWave(level, server, battle, GOTBattleState.Side.DEFENDER, defender, runtime);
		}
		forceTargets(level, runtime);
		finishIfDefeated(server, battle, now);
	}

	/**
	 * Runs one round when it is due. Both sides' losses are computed from copies of the pre-round
	 * compositions and only then applied, so neither side's losses lower its damage this round.
	 */
	private static void processSimulation(MinecraftServer server, GOTBattleState battle,
			ArmyRef attacker, ArmyRef defender, long now) {
		if (now < battle.nextSimulationGameTime()) {
			return;
		}
		Map<String, Integer> a = new LinkedHashMap<>(attacker.army().composition());
		Map<String, Integer> d = new LinkedHashMap<>(defender.army().composition());
		// A side with an empty composition has no troops; the battle ends here only if
		// survivingStrength also reads zero.
		if (a.isEmpty() || d.isEmpty()) {
			finishIfDefeated(server, battle, now);
			return;
		}
		// Seeded from the battle id and the round count, so each round of a battle has its own
		// reproducible sequence.
		RandomSource random = RandomSource.m_216335_(battle.id().getMostSignificantBits()
				^ battle.id().getLeastSignificantBits() ^ battle.simulationRounds() * -7046029254386353131L);
		// Both powers and both casualty rolls draw from one sequence in this fixed order;
		// reordering the calls changes every outcome.
		double aPower = effectivePower(server, attacker.pactId(), a, d, random)
				* GOTMilitaryUpkeepService.combatModifier(attacker.army());
		double dPower = effectivePower(server, defender.pactId(), d, a, random)
				* GOTMilitaryUpkeepService.combatModifier(defender.army());
		int aCount = sum(a);
		int dCount = sum(d);
		// Each side's losses come from the ratio of the opposing power to its own.
		int lossesToDefender = casualtiesInflicted(aPower, dPower, dCount, random);
		int lossesToAttacker = casualtiesInflicted(dPower, aPower, aCount, random);
		Map<String, Integer> dLosses = allocateCasualties(server, defender.pactId(), d, lossesToDefender, random);
		Map<String, Integer> aLosses = allocateCasualties(server, attacker.pactId(), a, lossesToAttacker, random);
		applyCasualties(server, battle, GOTBattleState.Side.ATTACKER, aLosses, now);
		applyCasualties(server, battle, GOTBattleState.Side.DEFENDER, dLosses, now);
		// Books the next round at now + SIMULATION_ROUND_TICKS.
		battle.simulationRoundCompleted(now + SIMULATION_ROUND_TICKS, now);
		GOTConquestSavedData.get(server).battleChanged(battle.id());
		finishIfDefeated(server, battle, now);
	}

	/**
	 * Returns how many of defenderCount fall this round: at least 1 whenever the side has troops,
	 * and never more than defenderCount. Example: 200 defenders facing four times their power with
	 * a jitter of 1.0 gives 4^0.58 ≈ 2.234, a fraction of 0.0335 and 6.7 losses, which rounds to
	 * 7.
	 */
	private static int casualtiesInflicted(double attackerPower, double defenderPower, int defenderCount, RandomSource random) {
		if (defenderCount <= 0) {
			return 0;
		}
		// At even power about 1.5% of the defenders fall per round, jittered and clamped to 0.25%-4.5%.
		double ratio = Math.max(0.05D, attackerPower / Math.max(1.0D, defenderPower));
		double fraction = 0.015D * Math.pow(ratio, 0.58D) * (0.78D + random.m_188500_() * 0.44D);
		fraction = Math.max(0.0025D, Math.min(0.045D, fraction));
		// Rounding follows clamping, so for 20 defenders the 0.25% floor gives 0.05 and then 0,
		// which the outer max raises to 1.
		return Math.max(1, Math.min(defenderCount, (int) Math.round(defenderCount * fraction)));
	}

	/**
	 * Raw power sums weight × count × regional damage multiplier over each unit key. It is then
	 * scaled by a composition modifier, an equipment modifier and a random chaos factor in [0.72,
	 * 1.28), with a floor of 1. Roles come from the template role id or from the key text, and are
	 * matched by substring.
	 */
	private static double effectivePower(MinecraftServer server, UUID pactId, Map<String, Integer> own,
			Map<String, Integer> enemy, RandomSource random) {
		double raw = 0.0D;
		int total = sum(own);
		int archers = 0;
		int infantry = 0;
		int cavalry = 0;
		int spears = 0;
		int levies = 0;
		for (Map.Entry<String, Integer> entry : own.entrySet()) {
			GOTMilitaryUnitTemplate template = template(server, pactId, entry.getKey());
			double weight = unitWeight(template, entry.getKey());
			if (template != null) {
				weight *= GOTRegionalDoctrine.damageMultiplier(template.factionId());
			}
			raw += weight * entry.getValue();
			String role = role(template, entry.getKey());
			// A role can fall into several buckets. Infantry is anything not ranged or mounted, so
			// a spear counts as both spear and infantry, and a plain "knight" counts as both
			// cavalry and infantry.
			if (role.contains("archer") || role.contains("bow") || role.contains("crossbow")) {
				archers += entry.getValue();
			}
			if (role.contains("knight") || role.contains("cavalry") || role.contains("horse")) {
				cavalry += entry.getValue();
			}
			if (role.contains("spear") || role.contains("pike") || role.contains("polearm")) {
				spears += entry.getValue();
			}
			if (role.contains("levy")) {
				levies += entry.getValue();
			}
			if (!role.contains("archer") && !role.contains("bow") && !role.contains("crossbow")
					&& !role.contains("cavalry") && !role.contains("horse")) {
				infantry += entry.getValue();
			}
		}
		int enemyTotal = sum(enemy);
		int enemyArchers = 0;
		int enemyCavalry = 0;
		for (Map.Entry<String, Integer> entry : enemy.entrySet()) {
			// Enemy keys are resolved with this pact's id, so enemy templates this pact has no
			// knowledge of fall back to the key text.
			GOTMilitaryUnitTemplate template = template(server, pactId, entry.getKey());
			String role = role(template, entry.getKey());
			if (role.contains("archer") || role.contains("bow") || role.contains("crossbow")) {
				enemyArchers += entry.getValue();
			}
			if (role.contains("knight") || role.contains("cavalry") || role.contains("horse")) {
				enemyCavalry += entry.getValue();
			}
		}
		double modifier = 1.0D;
		if (total > 0) {
			double archerFraction = (double) archers / (double) total;
			double infantryFraction = (double) infantry / (double) total;
			// Combined arms adds 10% when archers are strictly between 8% and 40% and infantry is
			// over 40%. Each counter bonus is capped at 15%: 50% own cavalry against 50% enemy
			// archers gives 0.5×0.5×1.2 = 0.30, capped to 0.15.
			if (archerFraction > 0.08D && archerFraction < 0.40D && infantryFraction > 0.40D) {
				modifier += 0.10D;
			}
			if (enemyTotal > 0) {
				modifier += Math.min(0.15D, ((double) cavalry / (double) total)
						* ((double) enemyArchers / (double) enemyTotal) * 1.20D);
			}
			if (enemyTotal > 0) {
				modifier += Math.min(0.15D, ((double) spears / (double) total)
						* ((double) enemyCavalry / (double) enemyTotal) * 1.20D);
			}
			// The levy penalty is 0.12 at an all-levy army, capped to 0.10, so the cap takes
			// effect above about 83% levies.
			modifier -= Math.min(0.10D, ((double) levies / (double) total) * 0.12D);
		}
		GOTPactMilitaryState equipment = GOTPactMilitaryService.militaryOrCreate(server, pactId);
		double rangedShare = total <= 0 ? 0.0D : (double) archers / (double) total;
		double meleeShare = 1.0D - rangedShare;
		// Each melee tier adds 4% scaled by melee share, each ranged tier 4% scaled by archer
		// share, and each armor tier a flat 3%. With melee tier 2, armor tier 1 and no archers: 1
		// + 0.08 + 0.03 = 1.11.
		double equipmentModifier = 1.0D
				+ 0.04D * equipment.meleeEquipmentTier() * meleeShare
				+ 0.04D * equipment.rangedEquipmentTier() * rangedShare
				+ 0.03D * equipment.armorEquipmentTier();
		double chaos = 0.72D + random.m_188500_() * 0.56D;
		return Math.max(1.0D, raw * modifier * equipmentModifier * chaos);
	}

	/**
	 * Sets a base weight from role substrings. Most rules keep the larger value, so the strongest
	 * matching role wins; the archer/crossbow rule instead multiplies the value set so far by
	 * 1.08, so "levy_archer" gives 0.80 × 1.08 = 0.864. A known template then adds up to 30% from
	 * hire cost: 100 gives ×1.2, and 150 or more gives ×1.3.
	 */
	private static double unitWeight(@Nullable GOTMilitaryUnitTemplate template, String key) {
		String role = role(template, key);
		double weight = 1.0D;
		if (role.contains("levy")) weight = 0.80D;
		if (role.contains("soldier") || role.contains("man_at_arms") || role.contains("guard")) weight = Math.max(weight, 1.25D);
		if (role.contains("archer") || role.contains("crossbow")) weight *= 1.08D;
		if (role.contains("spear") || role.contains("pike") || role.contains("polearm")) weight = Math.max(weight, 1.30D);
		if (role.contains("captain")) weight = Math.max(weight, 1.60D);
		if (role.contains("cavalry") || role.contains("horse")) weight = Math.max(weight, 1.80D);
		if (role.contains("knight")) weight = Math.max(weight, 2.20D);
		if (role.contains("kingsguard") || role.contains("elite")) weight = Math.max(weight, 2.60D);
		if (role.contains("giant")) weight = Math.max(weight, 6.00D);
		if (role.contains("white_walker")) weight = Math.max(weight, 5.00D);
		if (template != null) weight *= 1.0D + Math.min(0.30D, template.baseHireCost() / 500.0D);
		return weight;
	}

	/**
	 * Splits losses across unit keys in proportion to count ÷ durability, where durability is
	 * unitWeight × regional health multiplier with a floor of 0.55, so sturdier units die less.
	 * Shares are floored, and the shortfall is handed out one loss at a time to random keys with
	 * room left. Example without templates: 100 levies (0.8) and 50 knights (2.2) give 125 and
	 * 22.7; 20 losses floor to 16 and 3, and 1 goes at random.
	 */
	private static Map<String, Integer> allocateCasualties(MinecraftServer server, UUID pactId,
			Map<String, Integer> composition, int casualties, RandomSource random) {
		LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
		if (casualties <= 0 || composition.isEmpty()) {
			return out;
		}
		// Never assigns more losses than the composition holds.
		int target = Math.min(casualties, sum(composition));
		LinkedHashMap<String, Double> vulnerability = new LinkedHashMap<>();
		double totalVulnerability = 0.0D;
		for (Map.Entry<String, Integer> entry : composition.entrySet()) {
			GOTMilitaryUnitTemplate casualtyTemplate = template(server, pactId, entry.getKey());
			double durability = unitWeight(casualtyTemplate, entry.getKey());
			if (casualtyTemplate != null) {
				durability *= GOTRegionalDoctrine.healthMultiplier(casualtyTemplate.factionId());
			}
			double value = entry.getValue() / Math.max(0.55D, durability);
			vulnerability.put(entry.getKey(), value);
			totalVulnerability += value;
		}
		int assigned = 0;
		if (totalVulnerability > 0.0D) {
			for (Map.Entry<String, Integer> entry : composition.entrySet()) {
				int share = (int) Math.floor(target * (vulnerability.get(entry.getKey()) / totalVulnerability));
				share = Math.min(share, entry.getValue());
				if (share > 0) {
					out.put(entry.getKey(), share);
					assigned += share;
				}
			}
		}
		List<String> keys = new ArrayList<>(composition.keySet());
		int guard = 0;
		// The guard bounds the loop even if random picks keep hitting keys that are already full.
		while (assigned < target && !keys.isEmpty() && guard++ < target * 3 + 100) {
			String key = keys.get(random.m_188503_(keys.size()));
			int used = out.getOrDefault(key, 0);
			int max = composition.getOrDefault(key, 0);
			if (used < max) {
				out.put(key, used + 1);
				assigned++;
			} else {
				// Full keys leave the pick list, so later draws land only on keys with room.
				keys.remove(key);
			}
		}
		return out;
	}

	private static void applyCasualties(MinecraftServer server, GOTBattleState battle,
			GOTBattleState.Side side, Map<String, Integer> losses, long now) {
		for (Map.Entry<String, Integer> entry : losses.entrySet()) {
			applyCasualty(server, battle, side, entry.getKey(), entry.getValue(), now);
		}
	}

	/**
	 * Takes up to requested troops of the key through loseTroops and records only the number
	 * actually lost. An army left with no troops is removed from its pact at once, which is why
	 * later id lookups can return null.
	 */
	private static void applyCasualty(MinecraftServer server, GOTBattleState battle,
			GOTBattleState.Side side, String templateKey, int requested, long now) {
		ArmyRef armyRef = findArmy(server, battle.armyId(side));
		if (armyRef == null || requested <= 0) {
			return;
		}
		int lost = armyRef.army().loseTroops(templateKey, requested, now);
		if (lost <= 0) {
			return;
		}
		battle.recordCasualty(side, templateKey, lost, now);
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		data.armyChanged(armyRef.pactId(), now);
		data.battleChanged(battle.id());
		if (armyRef.army().totalTroops() <= 0) {
			data.removeArmy(armyRef.pactId(), armyRef.army().id(), now);
		}
	}

	/**
	 * Acts on a withdrawal decision for one side. RETREAT needs the target to be a route neighbour
	 * of the battle waypoint, applies pursuit losses, ends the battle as a retreat, and moves the
	 * survivors. SURRENDER hands all survivors to the other pact as prisoners. Returns true only
	 * when the battle was ended here.
	 */
	private static boolean executeTacticalWithdrawal(MinecraftServer server, GOTBattleState battle,
			GOTPactBattleWithdrawalAiService.Decision decision, long now) {
		if (server == null || battle == null || decision == null || !decision.actionable() || !battle.active()) {
			return false;
		}
		GOTBattleState.Side yieldingSide = decision.side();
		ArmyRef yielding = findArmy(server, battle.armyId(yieldingSide));
		if (yielding == null || yielding.army().totalTroops() <= 0) {
			return false;
		}
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		UUID winnerPact = battle.pactId(yieldingSide.opposite());
		if (decision.action() == GOTPactBattleWithdrawalAiService.Action.RETREAT) {
			String retreatWaypoint = decision.retreatWaypoint();
			GOTWaypoint from = GOTWaypoint.waypointForName(battle.waypoint());
			GOTWaypoint to = GOTWaypoint.waypointForName(retreatWaypoint);
			if (from == null || to == null || !GOTMilitaryRouteService.neighbours(from).contains(to)) {
				return false;
			}
			int survivorsBeforePursuit = yielding.army().totalTroops();
			// Pursuit takes the loss percent of survivors rounded up, but leaves at least one: 40
			// survivors at 12% gives ceil(4.8) = 5, and a lone survivor gives 0.
			int pursuitTarget = Math.min(Math.max(0, survivorsBeforePursuit - 1),
					(int) Math.ceil(survivorsBeforePursuit * Math.max(0, decision.pursuitLossPercent()) / 100.0D));
			if (pursuitTarget > 0) {
				// Seeded from the battle id and the yielding side, so the same retreat allocates
				// the same losses.
				RandomSource random = RandomSource.m_216335_(battle.id().getMostSignificantBits()
						^ battle.id().getLeastSignificantBits() ^ yieldingSide.ordinal() ^ 0x524554524541544cL);
				Map<String, Integer> pursuitLosses = allocateCasualties(server, yielding.pactId(),
						new LinkedHashMap<>(yielding.army().composition()), pursuitTarget, random);
				applyCasualties(server, battle, yieldingSide, pursuitLosses, now);
				// Looked up again because applyCasualty removes an emptied army; if none remains,
				// the battle is decided as a defeat instead of a retreat.
				yielding = findArmy(server, battle.armyId(yieldingSide));
				if (yielding == null || yielding.army().totalTroops() <= 0) {
					finishIfDefeated(server, battle, now);
					return true;
				}
			}
			GOTBattleState.Status status = yieldingSide == GOTBattleState.Side.ATTACKER
					? GOTBattleState.Status.ATTACKER_RETREATED : GOTBattleState.Status.DEFENDER_RETREATED;
			finishYieldedBattle(server, battle, status, now);
			// Re-fetched after the battle is finished, and only survivors that still exist are
			// moved.
			yielding = findArmy(server, battle.armyId(yieldingSide));
			if (yielding != null && yielding.army().totalTroops() > 0) {
				// A garrison's survivors join the stationed pool at the retreat waypoint rather
				// than their home, and the army is deleted before settleTemporaryGarrisons runs.
				if (yielding.army().temporaryGarrison()) {
					Map<String, Integer> survivors = new LinkedHashMap<>(yielding.army().composition());
					data.addStationedMilitaryTroops(yielding.pactId(), retreatWaypoint, survivors, now);
					data.removeArmy(yielding.pactId(), yielding.army().id(), now);
				} else {
					yielding.army().clearPlannedRoute(now);
					// The march is a single leg from the battle waypoint to the retreat waypoint,
					// lasting at least one tick.
					long legTicks = Math.max(1L, GOTMilitaryRouteService.legTravelTicks(from, to));
					yielding.army().beginMovement(List.of(from.name(), to.name()),
							List.of(legTicks), now);
					data.armyChanged(yielding.pactId(), now);
				}
			}
			settleTemporaryGarrisons(server, battle, now);
			GOTMod.LOGGER.info("Conquest tactical retreat: {} withdrew from {} toward {} after losing {}% in pursuit. {}",
					battle.armyName(yieldingSide), battle.waypoint(), retreatWaypoint,
					decision.pursuitLossPercent(), decision.reason());
			return true;
		}
		if (decision.action() == GOTPactBattleWithdrawalAiService.Action.SURRENDER) {
			// Snapshot taken before the battle is closed, so the prisoners match the survivors.
			Map<String, Integer> prisoners = new LinkedHashMap<>(yielding.army().composition());
			GOTBattleState.Status status = yieldingSide == GOTBattleState.Side.ATTACKER
					? GOTBattleState.Status.ATTACKER_SURRENDERED : GOTBattleState.Status.DEFENDER_SURRENDERED;
			finishYieldedBattle(server, battle, status, now);
			if (!prisoners.isEmpty()) {
				data.addCapturedMilitaryTroops(yielding.pactId(), winnerPact, prisoners, now);
			}
			data.removeArmy(yielding.pactId(), yielding.army().id(), now);
			settleTemporaryGarrisons(server, battle, now);
			GOTMod.LOGGER.info("Conquest tactical surrender: {} surrendered {} surviving troops at {} to Pact {}. {}",
					battle.armyName(yieldingSide), sum(prisoners), battle.waypoint(), winnerPact, decision.reason());
			return true;
		}
		return false;
	}

	/**
	 * Shared close for retreat and surrender: the status is stored, the war and capture services
	 * are notified, and live entities are removed with terminal true. Garrison settlement is left
	 * to the callers.
	 */
	private static void finishYieldedBattle(MinecraftServer server, GOTBattleState battle,
			GOTBattleState.Status status, long now) {
		battle.finish(status, now);
		GOTConquestSavedData.get(server).battleChanged(battle.id());
		GOTWarService.onBattleFinished(server, battle, status, now);
		GOTWaypointCaptureService.onBattleFinished(server, battle, status, now);
		cleanupLiveEntities(server, battle.id(), status, true);
	}

	/**
	 * Does nothing while both sides still have strength. Both at zero gives DRAW; otherwise the
	 * side with strength wins, so 0 vs 12 gives DEFENDER_VICTORY.
	 */
	private static void finishIfDefeated(MinecraftServer server, GOTBattleState battle, long now) {
		int a = battle.survivingStrength(GOTBattleState.Side.ATTACKER);
		int d = battle.survivingStrength(GOTBattleState.Side.DEFENDER);
		if (a > 0 && d > 0) {
			return;
		}
		GOTBattleState.Status status;
		if (a <= 0 && d <= 0) {
			status = GOTBattleState.Status.DRAW;
		} else {
			status = a > 0 ? GOTBattleState.Status.ATTACKER_VICTORY : GOTBattleState.Status.DEFENDER_VICTORY;
		}
		battle.finish(status, now);
		GOTConquestSavedData.get(server).battleChanged(battle.id());
		GOTWarService.onBattleFinished(server, battle, status, now);
		GOTWaypointCaptureService.onBattleFinished(server, battle, status, now);
		cleanupLiveEntities(server, battle.id(), status, true);
		settleTemporaryGarrisons(server, battle, now);
		GOTMod.LOGGER.info("Conquest battle {} ended at {} with {} (survivors {} vs {})",
				battle.id(), battle.waypoint(), status, a, d);
	}

	/**
	 * The side whose army still exists wins, and DRAW applies if both are gone. The closing steps
	 * match finishIfDefeated, without the log line.
	 */
	private static void finishMissingArmy(MinecraftServer server, GOTBattleState battle,
			@Nullable ArmyRef attacker, @Nullable ArmyRef defender, long now) {
		if (!battle.active()) {
			return;
		}
		GOTBattleState.Status status = attacker == null && defender == null ? GOTBattleState.Status.DRAW
				: (attacker != null ? GOTBattleState.Status.ATTACKER_VICTORY : GOTBattleState.Status.DEFENDER_VICTORY);
		battle.finish(status, now);
		GOTConquestSavedData.get(server).battleChanged(battle.id());
		GOTWarService.onBattleFinished(server, battle, status, now);
		GOTWaypointCaptureService.onBattleFinished(server, battle, status, now);
		cleanupLiveEntities(server, battle.id(), status, true);
		settleTemporaryGarrisons(server, battle, now);
	}

	/**
	 * For each side whose army is a temporary garrison, surviving troops go back to the stationed
	 * pool at its home waypoint and the army is deleted; field armies are left alone.
	 */
	private static void settleTemporaryGarrisons(MinecraftServer server, GOTBattleState battle, long now) {
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		for (GOTBattleState.Side side : GOTBattleState.Side.values()) {
			ArmyRef ref = findArmy(server, battle.armyId(side));
			if (ref == null || !ref.army().temporaryGarrison()) {
				continue;
			}
			GOTPactArmyState.Army garrison = ref.army();
			if (garrison.totalTroops() > 0) {
				data.addStationedMilitaryTroops(ref.pactId(), garrison.garrisonHomeWaypoint(), garrison.composition(), now);
			}
			data.removeArmy(ref.pactId(), garrison.id(), now);
		}
	}

	/**
	 * Sweeps every temporary garrison that is not in an active battle back to its home waypoint.
	 * Copies of the state and army collections are iterated because removeArmy is called inside
	 * the loop.
	 */
	private static void recoverOrphanedGarrisons(MinecraftServer server) {
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		Set<UUID> engaged = new HashSet<>();
		for (GOTBattleState battle : data.allBattles()) {
			if (battle.active()) {
				engaged.add(battle.attackerArmyId());
				engaged.add(battle.defenderArmyId());
			}
		}
		long now = server.m_129783_().m_46467_();
		for (GOTPactArmyState state : new ArrayList<>(data.allArmyStates())) {
			for (GOTPactArmyState.Army army : new ArrayList<>(state.armies())) {
				if (!army.temporaryGarrison() || engaged.contains(army.id())) {
					continue;
				}
				if (army.totalTroops() > 0) {
					data.addStationedMilitaryTroops(state.pactId(), army.garrisonHomeWaypoint(), army.composition(), now);
				}
				data.removeArmy(state.pactId(), army.id(), now);
			}
		}
	}

	/**
	 * Keeps one banner per side. If the tracked banner is loaded and passes m_6084_, nothing
	 * happens; otherwise a new one spawns 34 blocks out on that side. It uses the faction of the
	 * most numerous unit key, with role faction + "_banner_bearer", and no banner is spawned when
	 * that key has no known template.
	 */
	private static void ensureBanner(ServerLevel level, MinecraftServer server, GOTBattleState battle,
			GOTBattleState.Side side, ArmyRef armyRef, LiveRuntime runtime) {
		UUID existing = runtime.banner(side);
		Entity existingEntity = existing == null ? null : level.m_8791_(existing);
		if (existingEntity != null && existingEntity.m_6084_()) {
			return;
		}
		GOTMilitaryUnitTemplate template = majorityTemplate(server, armyRef.pactId(), armyRef.army().composition());
		if (template == null) {
			return;
		}
		BlockPos pos = spawnPosition(level, battle.waypoint(), side, true, 0);
		String bannerRole = template.factionId().toLowerCase(Locale.ROOT) + "_banner_bearer";
		Entity banner = GOTBattleNpcFactory.spawnBanner(level, template, bannerRole, pos,
				"conquest_battle_banner:" + battle.id(), armyRef.army().name());
		if (banner == null) {
			return;
		}
		GOTBattleEntityData.mark(banner, battle.id(), side, GOTBattleEntityData.Kind.BANNER, template.key());
		runtime.setBanner(side, banner.m_20148_());
	}

	/**
	 * Spawns up to LIVE_WAVE_SIZE troops drawn from the composition without replacement. A
	 * defending garrison spawns round-robin around siege barracks anchors when any exist;
	 * otherwise troops form rows of five on their side. Keys without a known template are skipped,
	 * so a wave can be smaller than count.
	 */
	private static void spawnWave(ServerLevel level, MinecraftServer server, GOTBattleState battle,
			GOTBattleState.Side side, ArmyRef armyRef, LiveRuntime runtime) {
		int count = Math.min(LIVE_WAVE_SIZE, armyRef.army().totalTroops());
		if (count <= 0) {
			return;
		}
		// Game time is part of the seed, so successive waves of a side draw differently.
		RandomSource random = RandomSource.m_216335_(battle.id().getLeastSignificantBits() ^ side.ordinal() ^ level.m_46467_());
		Map<String, Integer> wave = pickWave(armyRef.army().composition(), count, random);
		List<BlockPos> siegeBarracks = side == GOTBattleState.Side.DEFENDER && armyRef.army().temporaryGarrison()
				? GOTSiegeBarracksService.defenderSpawnAnchors(server, level, armyRef.pactId(), battle.waypoint())
				: List.of();
		int ordinal = 0;
		for (Map.Entry<String, Integer> entry : wave.entrySet()) {
			GOTMilitaryUnitTemplate template = template(server, armyRef.pactId(), entry.getKey());
			if (template == null) {
				continue;
			}
			for (int i = 0; i < entry.getValue(); i++) {
				BlockPos pos;
				if (!siegeBarracks.isEmpty()) {
					// With 3 anchors, ordinals 0–2 take ring slot 0 at each anchor, and ordinal 3
					// takes slot 1 at anchor 0.
					int anchorIndex = ordinal % siegeBarracks.size();
					int localOrdinal = ordinal / siegeBarracks.size();
					pos = spawnNearBarracks(level, siegeBarracks.get(anchorIndex), localOrdinal);
				} else {
					pos = spawnPosition(level, battle.waypoint(), side, false, ordinal);
				}
				ordinal++;
				Entity entity = GOTBattleNpcFactory.spawnTroop(level, template, template.spawnRoleId(), pos,
						"conquest_battle:" + battle.id());
				if (entity != null) {
					GOTMilitaryEquipmentService.applyToEntity(server, armyRef.pactId(), entity);
					GOTRegionalDoctrine.applyLiveMilitaryStats(entity, template.factionId());
					if (entity instanceof LivingEntity living) {
						GOTMilitaryUpkeepService.applyLiveSupplyEffects(living, armyRef.army());
					}
					// Marked with the composition key, so onLivingDeath later removes exactly this
					// template from the army.
					GOTBattleEntityData.mark(entity, battle.id(), side, GOTBattleEntityData.Kind.TROOP, entry.getKey());
					runtime.units(side).add(entity.m_20148_());
				}
			}
		}
	}

	/**
	 * Weighted draw without replacement: each pick rolls in [0, remaining total) and subtracts
	 * counts in entry order. With {levy=3, archer=1}, a roll of 3 leaves 0 after levy (not below
	 * 0) and -1 after archer, so archer is chosen.
	 */
	private static Map<String, Integer> pickWave(Map<String, Integer> composition, int count, RandomSource random) {
		LinkedHashMap<String, Integer> remaining = new LinkedHashMap<>(composition);
		LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
		for (int i = 0; i < count; i++) {
			int total = sum(remaining);
			if (total <= 0) {
				break;
			}
			int roll = random.m_188503_(total);
			String chosen = null;
			for (Map.Entry<String, Integer> entry : remaining.entrySet()) {
				roll -= entry.getValue();
				if (roll < 0) {
					chosen = entry.getKey();
					break;
				}
			}
			if (chosen == null) {
				break;
			}
			out.merge(chosen, 1, Integer::sum);
			int next = remaining.get(chosen) - 1;
			if (next <= 0) remaining.remove(chosen);
			else remaining.put(chosen, next);
		}
		return out;
	}

	/**
	 * Every tick, each live attacker mob targets its nearest live defender and vice versa. Both
	 * lists are built first, which also purges dead ids from the runtime.
	 */
	private static void forceTargets(ServerLevel level, LiveRuntime runtime) {
		List<LivingEntity> attackers = living(level, runtime.units(GOTBattleState.Side.ATTACKER));
		List<LivingEntity> defenders = living(level, runtime.units(GOTBattleState.Side.DEFENDER));
		for (LivingEntity entity : attackers) {
			if (entity instanceof Mob mob) setNearestTarget(mob, defenders);
		}
		for (LivingEntity entity : defenders) {
			if (entity instanceof Mob mob) setNearestTarget(mob, attackers);
		}
	}

	private static void setNearestTarget(Mob mob, List<LivingEntity> enemies) {
		LivingEntity nearest = null;
		double best = Double.MAX_VALUE;
		for (LivingEntity enemy : enemies) {
			if (!enemy.m_6084_()) continue;
			double dist = mob.m_20280_(enemy);
			if (dist < best) {
				best = dist;
				nearest = enemy;
			}
		}
		if (nearest != null) {
			mob.m_6710_(nearest);
		}
	}

	/**
	 * Returns the loaded entities that pass m_6084_, and removes every other id from the given
	 * set. The set is iterated through a copy because of those removals.
	 */
	private static List<LivingEntity> living(ServerLevel level, Set<UUID> ids) {
		ArrayList<LivingEntity> out = new ArrayList<>();
		for (UUID id : new ArrayList<>(ids)) {
			Entity entity = level.m_8791_(id);
			if (entity instanceof LivingEntity living && living.m_6084_()) out.add(living);
			else ids.remove(id);
		}
		return out;
	}

	/**
	 * The return values are unused; these calls are made only for the id purge in living.
	 */
	private static void purgeRuntime(ServerLevel level, LiveRuntime runtime) {
		living(level, runtime.units(GOTBattleState.Side.ATTACKER));
		living(level, runtime.units(GOTBattleState.Side.DEFENDER));
		for (GOTBattleState.Side side : GOTBattleState.Side.values()) {
			UUID id = runtime.banner(side);
			if (id == null) continue;
			Entity entity = level.m_8791_(id);
			// An unloaded or dead banner is cleared, so ensureBanner will spawn a new one on this
			// tick.
			if (entity == null || !entity.m_6084_()) runtime.clearBanner(side, id);
		}
	}

	private static void cleanupFinishedRuntime(MinecraftServer server, GOTBattleState battle) {
		if (LIVE.containsKey(battle.id())) {
			cleanupLiveEntities(server, battle.id(), battle.status(), true);
		}
	}

	/**
	 * Removes the runtime from LIVE first, so a repeat call does nothing. Troops are discarded
	 * with m_146870_. A banner is killed via m_6074_ only when terminal is set and the result is a
	 * DRAW or names a winner other than its side; otherwise it is discarded.
	 */
	private static void cleanupLiveEntities(MinecraftServer server, UUID battleId,
			@Nullable GOTBattleState.Status result, boolean terminal) {
		LiveRuntime runtime = LIVE.remove(battleId);
		if (runtime == null || server == null) {
			return;
		}
		ServerLevel level = server.m_129783_();
		for (GOTBattleState.Side side : GOTBattleState.Side.values()) {
			for (UUID id : runtime.units(side)) {
				Entity entity = level.m_8791_(id);
				if (entity != null) entity.m_146870_();
			}
			UUID bannerId = runtime.banner(side);
			Entity banner = bannerId == null ? null : level.m_8791_(bannerId);
			if (banner != null) {
				GOTBattleState.Side winnerSide = result == null ? null : result.winnerSide();
				boolean defeated = terminal && result != null
						&& (result == GOTBattleState.Status.DRAW || (winnerSide != null && side != winnerSide));
				if (defeated) {
					banner.m_20331_(false);
					banner.m_6074_();
				} else {
					banner.m_146870_();
				}
			}
		}
	}

	/**
	 * Measures from the centre of the waypoint block and skips players for which m_213877_ is
	 * true; an unknown waypoint never counts as occupied.
	 */
	private static boolean hasPlayerAtBattle(ServerLevel level, String waypointName) {
		GOTWaypoint waypoint = GOTWaypoint.waypointForName(waypointName);
		if (level == null || waypoint == null) return false;
		double max = (double) PLAYER_PRESENCE_RADIUS * PLAYER_PRESENCE_RADIUS;
		double x = waypoint.getCoordX() + 0.5D;
		double z = waypoint.getCoordZ() + 0.5D;
		for (ServerPlayer player : level.m_6907_()) {
			if (player.m_213877_()) {
				continue;
			}
			double dx = player.m_20185_() - x;
			double dz = player.m_20189_() - z;
			if (dx * dx + dz * dz <= max) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Places troops in rings of eight around a barracks anchor: ordinals 0–7 sit 2 blocks out,
	 * 8–15 sit 4 blocks out, and so on, with slot picking one of eight axis or diagonal
	 * directions. For example, ordinal 10 gives ring 4 and slot 2, which is (0, +4). Y is scanned
	 * from +3 down to -4 for two free blocks above a non-free one, with a heightmap fallback.
	 */
	private static BlockPos spawnNearBarracks(ServerLevel level, BlockPos barracks, int ordinal) {
		if (level == null || barracks == null) {
			return BlockPos.f_121853_;
		}
		int ring = 2 + (ordinal / 8) * 2;
		int slot = ordinal % 8;
		int[][] directions = {{1, 0}, {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}, {0, -1}, {1, -1}};
		int baseX = barracks.m_123341_() + directions[slot][0] * ring;
		int baseZ = barracks.m_123343_() + directions[slot][1] * ring;
		for (int dy = 3; dy >= -4; dy--) {
			BlockPos candidate = new BlockPos(baseX, barracks.m_123342_() + dy, baseZ);
			if (level.m_46859_(candidate) && level.m_46859_(candidate.m_7494_())
					&& !level.m_46859_(candidate.m_7495_())) {
				return candidate;
			}
		}
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, baseX, baseZ);
		return new BlockPos(baseX, y, baseZ);
	}

	/**
	 * Attackers spread toward negative X and defenders toward positive X. Banners sit 34 blocks
	 * out and troop rows start at 24, moving back 3 blocks per row of five; columns are 4 apart
	 * along Z around the centre, and odd rows shift by 2. Defender ordinal 7 gives row 1, col 2,
	 * so x = centre+27 and z = centre+2. An unknown waypoint centres on 0,0.
	 */
	private static BlockPos spawnPosition(ServerLevel level, String waypointName,
			GOTBattleState.Side side, boolean banner, int ordinal) {
		GOTWaypoint waypoint = GOTWaypoint.waypointForName(waypointName);
		int centerX = waypoint == null ? 0 : waypoint.getCoordX();
		int centerZ = waypoint == null ? 0 : waypoint.getCoordZ();
		int sideSign = side == GOTBattleState.Side.ATTACKER ? -1 : 1;
		int baseX = centerX + sideSign * (banner ? 34 : 24);
		int row = ordinal / 5;
		int col = ordinal % 5;
		int x = baseX + sideSign * row * 3;
		int z = centerZ + (col - 2) * 4 + (row % 2) * 2;
		int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
		return new BlockPos(x, y, z);
	}

	@Nullable
	private static GOTMilitaryUnitTemplate majorityTemplate(MinecraftServer server, UUID pactId,
			Map<String, Integer> composition) {
		// The composition key with the largest count decides the banner template.
		Map.Entry<String, Integer> majority = composition.entrySet().stream().max(Map.Entry.comparingByValue()).orElse(null);
		return majority == null ? null : template(server, pactId, majority.getKey());
	}

	@Nullable
	private static GOTMilitaryUnitTemplate template(MinecraftServer server, UUID pactId, String key) {
		if (server == null || pactId == null || key == null) return null;
		GOTPactMilitaryState state = GOTConquestSavedData.get(server).military(pactId).orElse(null);
		return state == null ? null : state.knowledge(key).map(GOTPactMilitaryState.TrainingKnowledge::template).orElse(null);
	}

	/**
	 * A template's role id wins; otherwise the text after the first '#' of the key is used,
	 * lower-cased.
	 */
	private static String role(@Nullable GOTMilitaryUnitTemplate template, String key) {
		if (template != null) return template.roleId().toLowerCase(Locale.ROOT);
		if (key == null) return "";
		int hash = key.indexOf('#');
		return (hash >= 0 ? key.substring(hash + 1) : key).toLowerCase(Locale.ROOT);
	}

	/**
	 * Summed as a long and clamped to [0, Integer.MAX_VALUE], so a negative total reads 0 and a
	 * huge one does not wrap.
	 */
	private static int sum(Map<String, Integer> composition) {
		long total = composition.values().stream().mapToLong(Integer::longValue).sum();
		return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
	}

	@Nullable
	private static ArmyRef findArmy(MinecraftServer server, UUID armyId) {
		if (server == null || armyId == null) return null;
		for (GOTPactArmyState state : GOTConquestSavedData.get(server).allArmyStates()) {
			GOTPactArmyState.Army army = state.army(armyId).orElse(null);
			if (army != null) return new ArmyRef(state.pactId(), army);
		}
		return null;
	}

	private static List<ArmyRef> allArmies(MinecraftServer server) {
		ArrayList<ArmyRef> out = new ArrayList<>();
		for (GOTPactArmyState state : GOTConquestSavedData.get(server).allArmyStates()) {
			for (GOTPactArmyState.Army army : state.armies()) out.add(new ArmyRef(state.pactId(), army));
		}
		return out;
	}

	/**
	 * Pairs an army with its owning pact, which the army lookups across all pacts would otherwise
	 * lose.
	 */
	private record ArmyRef(UUID pactId, GOTPactArmyState.Army army) {
	}

	/**
	 * battle is null on failure, and error is empty on success.
	 */
	public record StartResult(boolean success, String error, GOTBattleState battle) {
		static StartResult ok(GOTBattleState battle) {
			return new StartResult(true, "", battle);
		}

		static StartResult fail(String error) {
			return new StartResult(false, error, null);
		}
	}

	/**
	 * Mutable entity tracking for one battle; callers change the unit sets in place through
	 * units().
	 */
	private static final class LiveRuntime {
		private final Set<UUID> attackerUnits = new HashSet<>();
		private final Set<UUID> defenderUnits = new HashSet<>();
		private UUID attackerBanner;
		private UUID defenderBanner;

		Set<UUID> units(GOTBattleState.Side side) {
			return side == GOTBattleState.Side.ATTACKER ? attackerUnits : defenderUnits;
		}

		UUID banner(GOTBattleState.Side side) {
			return side == GOTBattleState.Side.ATTACKER ? attackerBanner : defenderBanner;
		}

		void setBanner(GOTBattleState.Side side, UUID id) {
			if (side == GOTBattleState.Side.ATTACKER) attackerBanner = id;
			else defenderBanner = id;
		}

		/**
		 * Clears only when the id matches the stored banner or is null, so the death of an older
		 * banner does not erase a newer replacement.
		 */
		void clearBanner(GOTBattleState.Side side, UUID id) {
			if (side == GOTBattleState.Side.ATTACKER && (id == null || id.equals(attackerBanner))) attackerBanner = null;
			if (side == GOTBattleState.Side.DEFENDER && (id == null || id.equals(defenderBanner))) defenderBanner = null;
		}
	}
}
