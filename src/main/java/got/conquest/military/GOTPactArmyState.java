/*
 * Keeps one pact's armies in creation order, keyed by random UUID, with a pact-level last-changed
 * game time that is updated when an army is created or removed, or when changed is called. Each
 * Army holds a troop composition, a supply-deficit counter, an active route with one tick duration
 * per leg, and a separate queued planned route. Movement runs as beginMovement from the current
 * waypoint, then one advanceOne per leg arrival until the last node clears the route;
 * consumePlannedArrival then trims the plan. Army methods update only that army's own time, and
 * save and load map everything to and from CompoundTag, dropping unusable entries on load.
 */
package got.conquest.military;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class GOTPactArmyState {
	private final UUID pactId;
	/**
	 * Insertion order is kept, and load puts armies in saved order, so armies() and save() iterate
	 * in the same stable order.
	 */
	private final LinkedHashMap<UUID, Army> armies = new LinkedHashMap<>();
	private long lastUpdatedGameTime;

	public GOTPactArmyState(UUID pactId, long gameTime) {
		if (pactId == null) {
			throw new IllegalArgumentException("Pact id cannot be null");
		}
		this.pactId = pactId;
		// Negative game times clamp to 0, here and in every timestamp setter below.
		this.lastUpdatedGameTime = Math.max(0L, gameTime);
	}

	public UUID pactId() {
		return this.pactId;
	}

	public Collection<Army> armies() {
		// Read-only live view: later creates and removes show through it, but the Army objects
		// inside stay mutable.
		return Collections.unmodifiableCollection(this.armies.values());
	}

	public Optional<Army> army(UUID armyId) {
		return Optional.ofNullable(this.armies.get(armyId));
	}

	public int armyCount() {
		return this.armies.size();
	}

	public int totalTroops() {
		// Summed as a long and capped, so two armies of Integer.MAX_VALUE troops each return
		// 2147483647 instead of wrapping negative.
		long total = this.armies.values().stream().mapToLong(Army::totalTroops).sum();
		return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
	}

	public long lastUpdatedGameTime() {
		return this.lastUpdatedGameTime;
	}

	public Army createArmy(String name, String waypoint, Map<String, Integer> composition, long gameTime) {
		// Cleaning comes before the empty check, so a map such as {"a":0, "":5} cleans to empty
		// and is rejected.
		LinkedHashMap<String, Integer> clean = cleanComposition(composition);
		if (waypoint == null || waypoint.isBlank()) {
			throw new IllegalArgumentException("Army waypoint is required");
		}
		if (clean.isEmpty()) {
			throw new IllegalArgumentException("Army composition cannot be empty");
		}
		UUID id = UUID.randomUUID();
		// A null or blank name becomes "Host-" plus the first 8 characters of the UUID text; other
		// names are trimmed, while the waypoint is stored untrimmed.
		String resolvedName = name == null || name.isBlank() ? "Host-" + id.toString().substring(0, 8) : name.trim();
		Army army = new Army(id, resolvedName, waypoint, clean, Math.max(0L, gameTime));
		this.armies.put(id, army);
		this.touch(gameTime);
		return army;
	}

	public Army createGarrison(String waypoint, Map<String, Integer> composition, long gameTime) {
		LinkedHashMap<String, Integer> clean = cleanComposition(composition);
		if (waypoint == null || waypoint.isBlank()) {
			throw new IllegalArgumentException("Garrison waypoint is required");
		}
		if (clean.isEmpty()) {
			throw new IllegalArgumentException("Garrison composition cannot be empty");
		}
		UUID id = UUID.randomUUID();
		// The garrison flag with its own waypoint as home makes setPlannedRoute and beginMovement
		// throw for this army.
		Army army = new Army(id, "Garrison of " + waypoint, waypoint, clean, Math.max(0L, gameTime), true, waypoint);
		this.armies.put(id, army);
		this.touch(gameTime);
		return army;
	}

	public boolean removeArmy(UUID armyId, long gameTime) {
		// An unknown id leaves the timestamp untouched and returns false.
		if (this.armies.remove(armyId) == null) {
			return false;
		}
		this.touch(gameTime);
		return true;
	}

	/**
	 * Army mutators never touch the pact's timestamp, so this is the way to record their changes
	 * at pact level.
	 */
	public void changed(long gameTime) {
		this.touch(gameTime);
	}

	private void touch(long gameTime) {
		// Overwrites the stored time rather than keeping the later of old and new.
		this.lastUpdatedGameTime = Math.max(0L, gameTime);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("Pact", this.pactId);
		tag.m_128356_("LastUpdatedGameTime", this.lastUpdatedGameTime);
		ListTag armyList = new ListTag();
		for (Army army : this.armies.values()) {
			armyList.add(army.save());
		}
		tag.m_128365_("Armies", armyList);
		return tag;
	}

	@Nullable
	public static GOTPactArmyState load(CompoundTag tag) {
		// A null tag or one without a Pact entry yields null rather than an empty state.
		if (tag == null || !tag.m_128403_("Pact")) {
			return null;
		}
		GOTPactArmyState state = new GOTPactArmyState(tag.m_128342_("Pact"), tag.m_128454_("LastUpdatedGameTime"));
		ListTag armyList = tag.m_128437_("Armies", 10);
		for (int i = 0; i < armyList.size(); ++i) {
			// Army.load returns null for unusable entries, which are skipped; a repeated id
			// replaces the earlier army but keeps its original position in the map.
			Army army = Army.load(armyList.m_128728_(i));
			if (army == null) {
				continue;
			}
			state.armies.put(army.id(), army);
		}
		return state;
	}

	// Drops blank template keys and non-positive counts.
	private static LinkedHashMap<String, Integer> cleanComposition(Map<String, Integer> composition) {
		// A null composition gives an empty map, which callers then treat as empty input.
		LinkedHashMap<String, Integer> clean = new LinkedHashMap<>();
		if (composition == null) {
			return clean;
		}
		composition.forEach((key, count) -> {
			// Keys are not trimmed, so " a" and "a" stay distinct template keys.
			if (key != null && !key.isBlank() && count != null && count > 0) {
				clean.put(key, count);
			}
		});
		return clean;
	}

	public static final class Army {
		private final UUID id;
		private String name;
		private String currentWaypoint;
		private final LinkedHashMap<String, Integer> composition;
		private final long createdGameTime;
		private final boolean temporaryGarrison;
		/**
		 * Empty string for every non-garrison army.
		 */
		private final String garrisonHomeWaypoint;
		private long lastUpdatedGameTime;
		private int supplyDeficitDays;
		private long lastSupplyGameTime;
		/**
		 * Empty whenever the army is idle; routeIndex is the index of the node most recently
		 * reached.
		 */
		private List<String> route = List.of();
		/**
		 * Entry i is the duration from route node i to node i+1, so its size is always one less
		 * than a non-empty route.
		 */
		private List<Long> legTicks = List.of();
		private int routeIndex;
		private long legStartedGameTime;
		private long legArrivalGameTime;
		private long plannedArrivalGameTime;
		/**
		 * Queued future waypoints, excluding the current one, capped at 64 entries.
		 */
		private List<String> plannedRoute = List.of();

		Army(UUID id, String name, String currentWaypoint, Map<String, Integer> composition, long createdGameTime) {
			this(id, name, currentWaypoint, composition, createdGameTime, false, "");
		}

		Army(UUID id, String name, String currentWaypoint, Map<String, Integer> composition, long createdGameTime,
				boolean temporaryGarrison, String garrisonHomeWaypoint) {
			this.id = id;
			this.name = name;
			this.currentWaypoint = currentWaypoint;
			// Re-cleaned into a new map, so later troop changes never write into the caller's map.
			this.composition = cleanComposition(composition);
			this.createdGameTime = Math.max(0L, createdGameTime);
			this.temporaryGarrison = temporaryGarrison;
			// A garrison with a blank home falls back to its current waypoint.
			this.garrisonHomeWaypoint = temporaryGarrison
					? (garrisonHomeWaypoint == null || garrisonHomeWaypoint.isBlank() ? currentWaypoint
							: garrisonHomeWaypoint)
					: "";
			this.lastUpdatedGameTime = this.createdGameTime;
			this.lastSupplyGameTime = this.createdGameTime;
		}

		public UUID id() {
			return this.id;
		}

		public String name() {
			return this.name;
		}

		public String currentWaypoint() {
			return this.currentWaypoint;
		}

		public Map<String, Integer> composition() {
			return Collections.unmodifiableMap(this.composition);
		}

		public int troopCount(String templateKey) {
			return Math.max(0, this.composition.getOrDefault(templateKey, 0));
		}

		public int totalTroops() {
			return this.composition.values().stream().mapToInt(Integer::intValue).sum();
		}

		public long createdGameTime() {
			return this.createdGameTime;
		}

		public boolean temporaryGarrison() {
			return this.temporaryGarrison;
		}

		public String garrisonHomeWaypoint() {
			return this.garrisonHomeWaypoint;
		}

		public long lastUpdatedGameTime() {
			return this.lastUpdatedGameTime;
		}

		public int supplyDeficitDays() {
			return this.supplyDeficitDays;
		}

		public long lastSupplyGameTime() {
			return this.lastSupplyGameTime;
		}

		public boolean moving() {
			// Example: route [A,B,C] with routeIndex 1 is moving (1 < 2); an index on the last
			// node never persists, because advanceOne clears the route there.
			return this.route.size() >= 2 && this.routeIndex < this.route.size() - 1;
		}

		public List<String> route() {
			// The stored list comes from List.of or List.copyOf, so callers cannot modify it.
			return this.route;
		}

		public List<Long> legTicks() {
			return this.legTicks;
		}

		public int routeIndex() {
			return this.routeIndex;
		}

		public String movementOrigin() {
			// When idle, origin and destination both equal the current waypoint.
			return this.route.isEmpty() ? this.currentWaypoint : this.route.get(0);
		}

		public String destination() {
			return this.route.isEmpty() ? this.currentWaypoint : this.route.get(this.route.size() - 1);
		}

		public String nextWaypoint() {
			return this.moving() ? this.route.get(this.routeIndex + 1) : this.currentWaypoint;
		}

		public long legStartedGameTime() {
			return this.legStartedGameTime;
		}

		public long legArrivalGameTime() {
			return this.legArrivalGameTime;
		}

		public long plannedArrivalGameTime() {
			return this.plannedArrivalGameTime;
		}

		public int completedLegs() {
			return this.moving() ? this.routeIndex : 0;
		}

		public int totalLegs() {
			// Example: route [A,B,C] gives 2 legs; an idle army gives 0.
			return this.route.size() < 2 ? 0 : this.route.size() - 1;
		}

		public List<String> plannedRoute() {
			return this.plannedRoute;
		}

		public boolean hasPlannedRoute() {
			return !this.plannedRoute.isEmpty();
		}

		public String plannedDestination() {
			return this.plannedRoute.isEmpty() ? this.currentWaypoint
					: this.plannedRoute.get(this.plannedRoute.size() - 1);
		}

		public void setPlannedRoute(List<String> futureWaypoints, long gameTime) {
			if (this.temporaryGarrison) {
				throw new IllegalStateException("A temporary garrison cannot receive a strategic route");
			}
			ArrayList<String> clean = new ArrayList<>();
			if (futureWaypoints != null) {
				// Starting from the current waypoint drops a first entry equal to where the army
				// stands; current A with input [A," B ",B,C] gives [B,C].
				String previous = this.currentWaypoint;
				for (String node : futureWaypoints) {
					if (node == null || node.isBlank()) {
						continue;
					}
					String value = node.trim();
					// Skip consecutive duplicates.
					if (value.equals(previous)) {
						continue;
					}
					clean.add(value);
					previous = value;
					// Stops after 64 kept waypoints; load applies the same cap.
					if (clean.size() >= 64) {
						break;
					}
				}
			}
			// Replaces any earlier plan; null or all-blank input clears it.
			this.plannedRoute = List.copyOf(clean);
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void consumePlannedArrival(long gameTime) {
			if (this.plannedRoute.isEmpty()) {
				return;
			}
			// Pops the head only when the army stands on it: with plan [B,C], being at B leaves
			// [C], and being at A leaves it unchanged.
			if (!this.currentWaypoint.equals(this.plannedRoute.get(0))) {
				return;
			}
			this.plannedRoute = this.plannedRoute.size() == 1
					? List.of()
					: List.copyOf(this.plannedRoute.subList(1, this.plannedRoute.size()));
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void clearPlannedRoute(long gameTime) {
			this.plannedRoute = List.of();
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void recordSupply(boolean supplied, long gameTime) {
			// Each unsupplied record adds one day up to 30, so 29 becomes 30 and then stays 30;
			// any supplied record resets to 0.
			this.supplyDeficitDays = supplied ? 0 : Math.min(30, this.supplyDeficitDays + 1);
			this.lastSupplyGameTime = Math.max(0L, gameTime);
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void setSupplyDeficitDays(int days, long gameTime) {
			this.supplyDeficitDays = Math.max(0, Math.min(30, days));
			this.lastSupplyGameTime = Math.max(0L, gameTime);
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void addTroops(Map<String, Integer> added, long gameTime) {
			for (Map.Entry<String, Integer> entry : cleanComposition(added).entrySet()) {
				// Long arithmetic then a cap: 2,000,000,000 plus 500,000,000 is stored as
				// 2147483647.
				long next = (long) this.troopCount(entry.getKey()) + entry.getValue();
				this.composition.put(entry.getKey(), next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
			}
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		// An army must keep at least one troop after a removal.
		public boolean canRemove(Map<String, Integer> removed) {
			// An empty or all-invalid request is refused.
			LinkedHashMap<String, Integer> clean = cleanComposition(removed);
			if (clean.isEmpty()) {
				return false;
			}
			for (Map.Entry<String, Integer> entry : clean.entrySet()) {
				if (this.troopCount(entry.getKey()) < entry.getValue()) {
					return false;
				}
			}
			// Strictly greater total: with {a:3,b:2}, removing {a:3,b:1} passes (5 > 4) but
			// removing {a:3,b:2} fails.
			return this.totalTroops() > clean.values().stream().mapToInt(Integer::intValue).sum();
		}

		public boolean removeTroops(Map<String, Integer> removed, long gameTime) {
			LinkedHashMap<String, Integer> clean = cleanComposition(removed);
			// Checked in full before any change, so a refused removal changes nothing.
			if (!this.canRemove(clean)) {
				return false;
			}
			for (Map.Entry<String, Integer> entry : clean.entrySet()) {
				int next = this.troopCount(entry.getKey()) - entry.getValue();
				// Emptied templates are removed, so the map never holds zero counts.
				if (next <= 0) {
					this.composition.remove(entry.getKey());
				} else {
					this.composition.put(entry.getKey(), next);
				}
			}
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
			return true;
		}

		/**
		 * Unlike removeTroops, this can empty the army, and load returns null for a tag whose
		 * composition is empty.
		 */
		public int loseTroops(String templateKey, int amount, long gameTime) {
			if (templateKey == null || templateKey.isBlank() || amount <= 0) {
				return 0;
			}
			int current = this.troopCount(templateKey);
			// Returns what was actually lost: 3 troops hit for 5 report 3 and remove the key.
			int lost = Math.min(current, amount);
			if (lost <= 0) {
				return 0;
			}
			int next = current - lost;
			if (next <= 0) {
				this.composition.remove(templateKey);
			} else {
				this.composition.put(templateKey, next);
			}
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
			return lost;
		}

		public void haltMovementForBattle(long gameTime) {
			if (!this.moving()) {
				return;
			}
			// The army stays at the node it last reached; its route clears and all leg times
			// become now, while the planned route is kept.
			this.clearMovement(Math.max(0L, gameTime));
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		public void beginMovement(List<String> route, List<Long> legTicks, long gameTime) {
			if (this.temporaryGarrison) {
				throw new IllegalStateException("A temporary garrison cannot move");
			}
			if (this.moving()) {
				throw new IllegalStateException("Army is already moving");
			}
			// legTicks must be exactly one shorter than the route, for example 3 nodes with 2
			// legs.
			if (route == null || route.size() < 2 || legTicks == null || legTicks.size() != route.size() - 1) {
				throw new IllegalArgumentException("Invalid army route");
			}
			if (!this.currentWaypoint.equals(route.get(0))) {
				throw new IllegalArgumentException("Army route does not start at its current waypoint");
			}
			this.route = List.copyOf(route);
			this.legTicks = List.copyOf(legTicks);
			this.routeIndex = 0;
			this.legStartedGameTime = Math.max(0L, gameTime);
			// Legs under one tick count as one tick, both here and in the sum below.
			this.legArrivalGameTime = saturatedAdd(this.legStartedGameTime,
					Math.max(1L, legTicks.get(0)));
			// Example: start 1000 with legs [200,0,300] gives first arrival 1200 and planned
			// arrival 1000+200+1+300 = 1501.
			long planned = this.legStartedGameTime;
			for (long leg : legTicks) {
				planned = saturatedAdd(planned, Math.max(1L, leg));
			}
			this.plannedArrivalGameTime = planned;
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
		}

		// Returns true once the army has reached the end of its route.
		public boolean advanceOne(long scheduledArrivalGameTime, long gameTime) {
			if (!this.moving()) {
				// Also returns true when called on an idle army.
				return true;
			}
			++this.routeIndex;
			// The next leg starts at the scheduled time, not at processing time: if arrival was
			// due at 1200 and processed at 1250, a 300-tick leg ends at 1500.
			long arrival = Math.max(0L, scheduledArrivalGameTime);
			this.currentWaypoint = this.route.get(this.routeIndex);
			if (this.routeIndex >= this.route.size() - 1) {
				// Reaching the last node clears the route and sets every leg time to the arrival
				// time.
				this.clearMovement(arrival);
				this.lastUpdatedGameTime = Math.max(0L, gameTime);
				return true;
			}
			this.legStartedGameTime = arrival;
			this.legArrivalGameTime = saturatedAdd(arrival,
					Math.max(1L, this.legTicks.get(this.routeIndex)));
			this.lastUpdatedGameTime = Math.max(0L, gameTime);
			return false;
		}

		private void clearMovement(long arrival) {
			// Leaves currentWaypoint and the planned route unchanged.
			this.route = List.of();
			this.legTicks = List.of();
			this.routeIndex = 0;
			this.legStartedGameTime = arrival;
			this.legArrivalGameTime = arrival;
			this.plannedArrivalGameTime = arrival;
		}

		CompoundTag save() {
			CompoundTag tag = new CompoundTag();
			tag.m_128362_("Id", this.id);
			tag.m_128359_("Name", this.name);
			tag.m_128359_("CurrentWaypoint", this.currentWaypoint);
			tag.m_128356_("CreatedGameTime", this.createdGameTime);
			tag.m_128379_("TemporaryGarrison", this.temporaryGarrison);
			// The home waypoint is written only for garrisons; for other armies the constructor
			// ignores whatever load reads back.
			if (this.temporaryGarrison) {
				tag.m_128359_("GarrisonHomeWaypoint", this.garrisonHomeWaypoint);
			}
			tag.m_128356_("LastUpdatedGameTime", this.lastUpdatedGameTime);
			tag.m_128405_("SupplyDeficitDays", Math.max(0, this.supplyDeficitDays));
			tag.m_128356_("LastSupplyGameTime", Math.max(0L, this.lastSupplyGameTime));
			ListTag troops = new ListTag();
			for (Map.Entry<String, Integer> entry : this.composition.entrySet()) {
				CompoundTag troop = new CompoundTag();
				troop.m_128359_("Template", entry.getKey());
				troop.m_128405_("Count", entry.getValue());
				troops.add(troop);
			}
			tag.m_128365_("Composition", troops);
			ListTag routeTag = new ListTag();
			for (String waypoint : this.route) {
				CompoundTag node = new CompoundTag();
				node.m_128359_("Waypoint", waypoint);
				routeTag.add(node);
			}
			tag.m_128365_("Route", routeTag);
			ListTag legs = new ListTag();
			for (long ticks : this.legTicks) {
				CompoundTag leg = new CompoundTag();
				leg.m_128356_("Ticks", ticks);
				legs.add(leg);
			}
			tag.m_128365_("LegTicks", legs);
			tag.m_128405_("RouteIndex", this.routeIndex);
			tag.m_128356_("LegStartedGameTime", this.legStartedGameTime);
			tag.m_128356_("LegArrivalGameTime", this.legArrivalGameTime);
			tag.m_128356_("PlannedArrivalGameTime", this.plannedArrivalGameTime);
			ListTag planned = new ListTag();
			for (String waypoint : this.plannedRoute) {
				CompoundTag node = new CompoundTag();
				node.m_128359_("Waypoint", waypoint);
				planned.add(node);
			}
			tag.m_128365_("PlannedRoute", planned);
			return tag;
		}

		@Nullable
		static Army load(CompoundTag tag) {
			if (tag == null || !tag.m_128403_("Id")) {
				return null;
			}
			String waypoint = tag.m_128461_("CurrentWaypoint");
			// An army without a current waypoint is dropped.
			if (waypoint.isBlank()) {
				return null;
			}
			LinkedHashMap<String, Integer> composition = new LinkedHashMap<>();
			ListTag troops = tag.m_128437_("Composition", 10);
			for (int i = 0; i < troops.size(); ++i) {
				CompoundTag troop = troops.m_128728_(i);
				String key = troop.m_128461_("Template");
				int count = Math.max(0, troop.m_128451_("Count"));
				// Blank templates and non-positive counts are skipped; if none remain, the army is
				// dropped.
				if (key.isBlank() || count <= 0) {
					continue;
				}
				composition.put(key, count);
			}
			if (composition.isEmpty()) {
				return null;
			}
			boolean temporaryGarrison = tag.m_128471_("TemporaryGarrison");
			String garrisonHome = tag.m_128461_("GarrisonHomeWaypoint");
			Army army = new Army(tag.m_128342_("Id"), tag.m_128461_("Name"), waypoint, composition,
					tag.m_128454_("CreatedGameTime"), temporaryGarrison, garrisonHome);
			army.lastUpdatedGameTime = Math.max(0L, tag.m_128454_("LastUpdatedGameTime"));
			army.supplyDeficitDays = Math.max(0, Math.min(30, tag.m_128451_("SupplyDeficitDays")));
			// When the tag lacks a LastSupplyGameTime entry of the checked type, the last update
			// time is used instead.
			army.lastSupplyGameTime = tag.m_128425_("LastSupplyGameTime", 4)
					? Math.max(0L, tag.m_128454_("LastSupplyGameTime"))
					: army.lastUpdatedGameTime;
			ListTag routeTag = tag.m_128437_("Route", 10);
			ArrayList<String> route = new ArrayList<>();
			for (int i = 0; i < routeTag.size(); ++i) {
				String node = routeTag.m_128728_(i).m_128461_("Waypoint");
				if (node.isBlank()) {
					continue;
				}
				route.add(node);
			}
			ListTag legTag = tag.m_128437_("LegTicks", 10);
			ArrayList<Long> legs = new ArrayList<>();
			for (int i = 0; i < legTag.size(); ++i) {
				// Stored legs are clamped to at least one tick.
				legs.add(Math.max(1L, legTag.m_128728_(i).m_128454_("Ticks")));
			}
			ListTag plannedTag = tag.m_128437_("PlannedRoute", 10);
			ArrayList<String> planned = new ArrayList<>();
			for (int i = 0; i < plannedTag.size() && planned.size() < 64; ++i) {
				String node = plannedTag.m_128728_(i).m_128461_("Waypoint");
				if (node.isBlank()) {
					continue;
				}
				planned.add(node);
			}
			army.plannedRoute = List.copyOf(planned);
			// Movement state is restored only when the route and its legs are consistent.
			if (route.size() >= 2 && legs.size() == route.size() - 1) {
				army.route = List.copyOf(route);
				army.legTicks = List.copyOf(legs);
				// The index is clamped to 0..size-2, so a restored route always counts as moving;
				// 3 nodes with stored index 5 restore as 1.
				army.routeIndex = Math.max(0, Math.min(route.size() - 2, tag.m_128451_("RouteIndex")));
				army.legStartedGameTime = Math.max(0L, tag.m_128454_("LegStartedGameTime"));
				army.legArrivalGameTime = Math.max(0L, tag.m_128454_("LegArrivalGameTime"));
				// The planned arrival is never earlier than the current leg's arrival.
				army.plannedArrivalGameTime = Math.max(army.legArrivalGameTime, tag.m_128454_("PlannedArrivalGameTime"));
			}
			return army;
		}
	}

	// Adds without overflowing past Long.MAX_VALUE.
	private static long saturatedAdd(long left, long right) {
		// A non-positive right operand just clamps left, so (-5, 0) gives 0; otherwise
		// (Long.MAX_VALUE-10, 20) gives Long.MAX_VALUE.
		if (right <= 0L) {
			return Math.max(0L, left);
		}
		return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
	}
}
