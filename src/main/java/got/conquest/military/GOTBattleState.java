/*
 * Records one battle: for each side, the pact, army id, army name, starting template counts and
 * accumulated casualties. It also holds a status, a LIVE or SIMULATED mode and a simulation
 * schedule (next game time and rounds completed). Strengths and remaining composition are computed
 * on demand as starting minus casualties rather than stored. finish moves the status from ACTIVE
 * to one final outcome, once. save writes every field under keys prefixed "Attacker" or
 * "Defender", and load rebuilds the battle through the constructor, so count lists are filtered
 * the same way on reading.
 */
package got.conquest.military;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * One battle between two armies at a waypoint. The starting compositions are fixed when the
 * battle begins; casualties are recorded per template, so survivors are start minus casualties.
 */
public final class GOTBattleState {
	private final UUID id;
	/**
	 * Both sides are put into every EnumMap by the constructor, so get(side) on these maps finds
	 * an entry.
	 */
	private final EnumMap<Side, UUID> pacts = new EnumMap<>(Side.class);
	private final EnumMap<Side, UUID> armies = new EnumMap<>(Side.class);
	private final EnumMap<Side, String> armyNames = new EnumMap<>(Side.class);
	private final EnumMap<Side, LinkedHashMap<String, Integer>> starting = new EnumMap<>(Side.class);
	private final EnumMap<Side, LinkedHashMap<String, Integer>> casualties = new EnumMap<>(Side.class);
	private final String waypoint;
	private Status status = Status.ACTIVE;
	private Mode mode = Mode.SIMULATED;
	private long nextSimulationGameTime;
	private int simulationRounds;

	public GOTBattleState(UUID id, UUID attackerPact, UUID defenderPact, UUID attackerArmyId, UUID defenderArmyId,
			String attackerArmyName, String defenderArmyName, String waypoint, Map<String, Integer> attackerStart,
			Map<String, Integer> defenderStart, long now) {
		this.id = id;
		this.waypoint = waypoint;
		this.pacts.put(Side.ATTACKER, attackerPact);
		this.pacts.put(Side.DEFENDER, defenderPact);
		this.armies.put(Side.ATTACKER, attackerArmyId);
		this.armies.put(Side.DEFENDER, defenderArmyId);
		this.armyNames.put(Side.ATTACKER, attackerArmyName == null ? "" : attackerArmyName);
		this.armyNames.put(Side.DEFENDER, defenderArmyName == null ? "" : defenderArmyName);
		// positive copies the caller's map and drops blank keys and counts of zero or less.
		this.starting.put(Side.ATTACKER, positive(attackerStart));
		this.starting.put(Side.DEFENDER, positive(defenderStart));
		this.casualties.put(Side.ATTACKER, new LinkedHashMap<>());
		this.casualties.put(Side.DEFENDER, new LinkedHashMap<>());
		// A negative start time is stored as 0.
		this.nextSimulationGameTime = Math.max(0L, now);
	}

	public UUID id() {
		return this.id;
	}

	public boolean active() {
		return this.status == Status.ACTIVE;
	}

	public Status status() {
		return this.status;
	}

	public Mode mode() {
		return this.mode;
	}

	public String waypoint() {
		return this.waypoint;
	}

	public UUID attackerPactId() {
		return this.pacts.get(Side.ATTACKER);
	}

	public UUID defenderPactId() {
		return this.pacts.get(Side.DEFENDER);
	}

	public UUID attackerArmyId() {
		return this.armies.get(Side.ATTACKER);
	}

	public UUID defenderArmyId() {
		return this.armies.get(Side.DEFENDER);
	}

	public String attackerArmyName() {
		return this.armyNames.get(Side.ATTACKER);
	}

	public String defenderArmyName() {
		return this.armyNames.get(Side.DEFENDER);
	}

	public UUID pactId(Side side) {
		return this.pacts.get(side);
	}

	public UUID armyId(Side side) {
		return this.armies.get(side);
	}

	public String armyName(Side side) {
		return this.armyNames.get(side);
	}

	/** The starting composition less the recorded casualties, without emptied templates. */
	public Map<String, Integer> composition(Side side) {
		LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
		this.starting.get(side).forEach((key, count) -> {
			// Example: soldier 60 with 60 casualties is left out, and archer 30 with 5 casualties
			// gives 25. Casualty keys that are absent from the starting map are ignored here.
			int left = count - this.casualties.get(side).getOrDefault(key, 0);
			if (left > 0) {
				out.put(key, left);
			}
		});
		return out;
	}

	public int startingStrength(Side side) {
		return sum(this.starting.get(side));
	}

	public int casualties(Side side) {
		return sum(this.casualties.get(side));
	}

	public int survivingStrength(Side side) {
		// Casualties are not capped against the start, so they can exceed it; a start of 10 with
		// 12 casualties reports 0 rather than -2.
		return Math.max(0, startingStrength(side) - casualties(side));
	}

	public long nextSimulationGameTime() {
		return this.nextSimulationGameTime;
	}

	public int simulationRounds() {
		return this.simulationRounds;
	}

	public void recordCasualty(Side side, String templateKey, int count, long now) {
		if (templateKey == null || count <= 0) {
			return;
		}
		// Repeated casualties for a template add up, so 3 and then 2 record 5.
		this.casualties.get(side).merge(templateKey, count, Integer::sum);
	}

	/** Only an active battle can finish; a later call keeps the first result. */
	public void finish(Status status, long now) {
		// Passing ACTIVE or null does nothing, and so does any call once the battle has finished.
		if (!active() || status == null || status == Status.ACTIVE) {
			return;
		}
		this.status = status;
	}

	public void setMode(Mode mode, long now) {
		this.mode = mode;
	}

	public void scheduleSimulation(long nextGameTime, long now) {
		this.nextSimulationGameTime = nextGameTime;
	}

	public void simulationRoundCompleted(long nextGameTime, long now) {
		// Counts the finished round and sets the next run time in one step.
		this.simulationRounds++;
		this.nextSimulationGameTime = nextGameTime;
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("Id", this.id);
		tag.m_128359_("Waypoint", this.waypoint);
		tag.m_128359_("Status", this.status.name());
		tag.m_128359_("Mode", this.mode.name());
		tag.m_128356_("NextSimulationGameTime", this.nextSimulationGameTime);
		tag.m_128405_("SimulationRounds", this.simulationRounds);
		for (Side side : Side.values()) {
			// Produces keys such as "AttackerPact" and "DefenderStart".
			String prefix = side == Side.ATTACKER ? "Attacker" : "Defender";
			tag.m_128362_(prefix + "Pact", this.pacts.get(side));
			tag.m_128362_(prefix + "Army", this.armies.get(side));
			tag.m_128359_(prefix + "ArmyName", this.armyNames.get(side));
			tag.m_128365_(prefix + "Start", counts(this.starting.get(side)));
			tag.m_128365_(prefix + "Casualties", counts(this.casualties.get(side)));
		}
		return tag;
	}

	/** Null when an id is missing. */
	@Nullable
	public static GOTBattleState load(CompoundTag tag) {
		// Only the ids are required; waypoint, names and lists are read as present.
		if (tag == null || !tag.m_128403_("Id") || !tag.m_128403_("AttackerPact") || !tag.m_128403_("DefenderPact")
				|| !tag.m_128403_("AttackerArmy") || !tag.m_128403_("DefenderArmy")) {
			return null;
		}
		GOTBattleState battle = new GOTBattleState(tag.m_128342_("Id"), tag.m_128342_("AttackerPact"),
				tag.m_128342_("DefenderPact"), tag.m_128342_("AttackerArmy"), tag.m_128342_("DefenderArmy"),
				tag.m_128461_("AttackerArmyName"), tag.m_128461_("DefenderArmyName"), tag.m_128461_("Waypoint"),
				counts(tag.m_128437_("AttackerStart", 10)), counts(tag.m_128437_("DefenderStart", 10)),
				tag.m_128454_("NextSimulationGameTime"));
		// Casualties are replaced after construction because the constructor starts them empty.
		battle.casualties.put(Side.ATTACKER, counts(tag.m_128437_("AttackerCasualties", 10)));
		battle.casualties.put(Side.DEFENDER, counts(tag.m_128437_("DefenderCasualties", 10)));
		// A status name that matches no value leaves the battle ACTIVE.
		for (Status value : Status.values()) {
			if (value.name().equals(tag.m_128461_("Status"))) {
				battle.status = value;
			}
		}
		// Any mode other than "LIVE" loads as SIMULATED.
		battle.mode = "LIVE".equals(tag.m_128461_("Mode")) ? Mode.LIVE : Mode.SIMULATED;
		battle.simulationRounds = Math.max(0, tag.m_128451_("SimulationRounds"));
		return battle;
	}

	private static ListTag counts(Map<String, Integer> counts) {
		ListTag list = new ListTag();
		counts.forEach((key, count) -> {
			CompoundTag entry = new CompoundTag();
			entry.m_128359_("Template", key);
			entry.m_128405_("Count", count);
			list.add(entry);
		});
		return list;
	}

	private static LinkedHashMap<String, Integer> counts(ListTag list) {
		LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			// Duplicate template entries in the list add up before positive filters out blank keys
			// and counts of zero or less.
			out.merge(entry.m_128461_("Template"), entry.m_128451_("Count"), Integer::sum);
		}
		return positive(out);
	}

	private static LinkedHashMap<String, Integer> positive(Map<String, Integer> counts) {
		LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
		if (counts != null) {
			counts.forEach((key, count) -> {
				if (key != null && !key.isBlank() && count != null && count > 0) {
					out.put(key, count);
				}
			});
		}
		return out;
	}

	private static int sum(Map<String, Integer> counts) {
		// The sum is taken in long and capped, so two templates at Integer.MAX_VALUE report
		// Integer.MAX_VALUE instead of a negative number.
		long total = counts.values().stream().mapToLong(Integer::longValue).sum();
		return (int) Math.min(Integer.MAX_VALUE, total);
	}

	public enum Side {
		ATTACKER,
		DEFENDER;

		public Side opposite() {
			return this == ATTACKER ? DEFENDER : ATTACKER;
		}
	}

	public enum Status {
		ACTIVE,
		DRAW,
		ATTACKER_VICTORY,
		DEFENDER_VICTORY,
		ATTACKER_SURRENDERED,
		DEFENDER_SURRENDERED,
		ATTACKER_RETREATED,
		DEFENDER_RETREATED;

		/** The side that won; null while active and for a draw. A side that yields loses. */
		@Nullable
		public Side winnerSide() {
			return switch (this) {
				case ATTACKER_VICTORY, DEFENDER_SURRENDERED, DEFENDER_RETREATED -> Side.ATTACKER;
				case DEFENDER_VICTORY, ATTACKER_SURRENDERED, ATTACKER_RETREATED -> Side.DEFENDER;
				default -> null;
			};
		}
	}

	public enum Mode {
		LIVE,
		SIMULATED
	}
}
