/*
 * Charges pacts food and livestock from their stockpiles for each whole upkeep period of game time
 * that has passed, and derives supply penalties from the shortage days this produces. process
 * walks every pact that has military or army state. For each due period it charges field armies
 * first, then home troops, temporary garrisons and troops in transit. It then runs daily gathering
 * and advances the pact's upkeep clock one period at a time. snapshot estimates the same
 * per-period bill without spending anything, and the status, combat, travel and effect helpers
 * turn an army's deficit days into penalties.
 */
package got.conquest.military;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomaticStatus;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.economy.GOTMilitaryGatheringService;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.pact.GOTCanonicalPactState;
import got.conquest.pact.GOTCanonicalPacts;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

/**
 * Periodic simulation for deployed-force and home-base military upkeep.
 * Each daily settlement charges field rations, home garrisons and troops in movement.
 */
public final class GOTMilitaryUpkeepService {
    /**
     * Length of one upkeep period in game ticks; elapsed time is charged only in whole multiples
     * of this.
     */
    public static final long GAME_TICKS_PER_UPKEEP_PERIOD = 24_000L;
    /**
     * Troop ration units that make one stockpile unit for armies in the field or in transit;
     * rationCost divides by this and rounds up.
     */
    public static final int DEPLOYED_RATION_SCALE = 1_000;
    /**
     * Twice the deployed divisor, so a troop at home costs half as much as one in the field.
     */
    public static final int HOME_RATION_SCALE = 2_000;

    // Bounds catch-up work per call; remaining periods are charged on later calls.
    private static final long MAX_PERIODS_PER_PROCESS = 7L;

    private GOTMilitaryUpkeepService() {
    }

    /**
     * Returns an all-zero summary for a null server. Pacts whose clock was only set or advanced,
     * or that had no whole period due, are not counted in pactsProcessed.
     */
    public static UpkeepSummary process(MinecraftServer server) {
        if (server == null) {
            return new UpkeepSummary(0, 0L, 0L, 0L, 0, 0);
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        // Insertion-ordered set, so a pact with both military and army state is settled once, in a
        // stable order.
        LinkedHashSet<UUID> pactIds = new LinkedHashSet<>();
        data.allMilitaryStates().forEach(state -> pactIds.add(state.pactId()));
        data.allArmyStates().forEach(state -> pactIds.add(state.pactId()));

        int pacts = 0;
        long periodsProcessed = 0L;
        long foodSpent = 0L;
        long livestockSpent = 0L;
        int armyShortages = 0;
        int homeShortages = 0;

        for (UUID pactId : pactIds) {
            // The states are fetched once and reused for every period below, so supply records
            // written during one period are visible to the next.
            GOTPactMilitaryState military = GOTPactMilitaryService.militaryOrCreate(server, pactId);
            GOTPactArmyState armies = GOTPactArmyService.armiesOrCreate(server, pactId);
            if (GOTCanonicalPacts.byId(pactId).isPresent()) {
                Optional<GOTCanonicalPactState> canonical = data.canonicalPact(pactId);
                if (canonical.isEmpty() || !canonical.get().active()) {
                    // An inactive canonical pact accrues no upkeep; its clock is simply
                    // moved forward to the current time.
                    data.recordMilitaryUpkeep(pactId, now, true, now);
                    continue;
                }
            }

            long last = military.lastUpkeepGameTime();
            // A negative value means no upkeep has been recorded yet.
            if (last < 0L || now < last) {
                // No usable clock yet (or it lies in the future): establish one without
                // charging any time.
                data.recordMilitaryUpkeep(pactId, now, true, now);
                continue;
            }
            // Example: last = 0 and now = 60,000 gives 2 periods, settled up to 48,000; the 12,000
            // leftover ticks wait for a later call. Ten elapsed days still give only 7 here.
            long due = Math.min(MAX_PERIODS_PER_PROCESS, (now - last) / GAME_TICKS_PER_UPKEEP_PERIOD);
            if (due <= 0L) {
                continue;
            }

            List<GOTPactArmyState.Army> fieldArmies = new ArrayList<>(armies.armies());
            // Temporary garrison records are charged with the home-base stores below.
            fieldArmies.removeIf(GOTPactArmyState.Army::temporaryGarrison);
            // Oldest armies, then lowest id, draw on the stockpile first, so when stores run out
            // the same armies always go short.
            fieldArmies.sort(Comparator.comparingLong(GOTPactArmyState.Army::createdGameTime)
                .thenComparing(a -> a.id().toString()));

            // Settle each whole missing period in order.
            for (long period = 0L; period < due; period++) {
                for (GOTPactArmyState.Army army : fieldArmies) {
                    // The cost is recomputed each period because gathering at the end of the
                    // previous period may have changed the army state.
                    Cost cost = deployedCost(server, pactId, army.composition());
                    boolean hasLine = hasSupplyLine(server, pactId, army.currentWaypoint());
                    // Without a supply line nothing is consumed and the period counts as a
                    // shortage for that army.
                    boolean paid = hasLine && consume(server, pactId, cost);
                    army.recordSupply(paid, now);
                    if (paid) {
                        foodSpent = saturatedAdd(foodSpent, cost.food());
                        livestockSpent = saturatedAdd(livestockSpent, cost.livestock());
                    } else {
                        armyShortages++;
                    }
                }

                // Rebuilt every period because merge writes into this map.
                Map<String, Integer> home = homeComposition(military);
                for (GOTPactArmyState.Army garrison : armies.armies()) {
                    if (garrison.temporaryGarrison()) {
                        merge(home, garrison.composition());
                    }
                }
                Map<String, Integer> transit = transitComposition(military);
                // Home and garrison troops pay the home rate, and troops in transit pay the field
                // rate, in one combined charge. Field armies were charged above, so they have
                // already taken their share of the stores.
                Cost homeCost = add(homeCost(server, pactId, home), deployedCost(server, pactId, transit));
                boolean homePaid = consume(server, pactId, homeCost);
                if (homePaid) {
                    foodSpent = saturatedAdd(foodSpent, homeCost.food());
                    livestockSpent = saturatedAdd(livestockSpent, homeCost.livestock());
                } else if (!home.isEmpty() || !transit.isEmpty()) {
                    homeShortages++;
                }

                // The clock moves by whole periods from the old value rather than to now, so
                // partial periods are never lost or charged twice.
                long processedUntil = last + ((period + 1L) * GAME_TICKS_PER_UPKEEP_PERIOD);
                GOTMilitaryGatheringService.collectDaily(server, pactId, military, armies, processedUntil);
                // The flag passed is true when the home bill was paid or there were no home or
                // garrison troops, even if transit troops went unpaid.
                data.recordMilitaryUpkeep(pactId, processedUntil, homePaid || home.isEmpty(), now);
                periodsProcessed++;
            }
            if (!fieldArmies.isEmpty()) {
                data.armyChanged(pactId, now);
            }
            pacts++;
        }
        return new UpkeepSummary(pacts, periodsProcessed, foodSpent, livestockSpent,
            armyShortages, homeShortages);
    }

    /**
     * Builds a read-only estimate of one period's upkeep. Nothing is consumed, and no clock or
     * supply record is written.
     */
    public static Snapshot snapshot(MinecraftServer server, UUID pactId) {
        if (server == null || pactId == null) {
            return new Snapshot(0L, 0L, 0, 0, 0);
        }
        GOTPactMilitaryState military = GOTPactMilitaryService.militaryOrCreate(server, pactId);
        GOTPactArmyState armies = GOTPactArmyService.armiesOrCreate(server, pactId);
        long food = 0L;
        long livestock = 0L;
        int fieldArmies = 0;
        int shortages = 0;
        for (GOTPactArmyState.Army army : armies.armies()) {
            if (army.temporaryGarrison()) {
                continue;
            }
            Cost cost = deployedCost(server, pactId, army.composition());
            food = saturatedAdd(food, cost.food());
            livestock = saturatedAdd(livestock, cost.livestock());
            fieldArmies++;
            // An army counts as undersupplied if it already has deficit days or if it is cut off
            // right now.
            if (army.supplyDeficitDays() > 0 || !hasSupplyLine(server, pactId, army.currentWaypoint())) {
                shortages++;
            }
        }
        Map<String, Integer> home = homeComposition(military);
        for (GOTPactArmyState.Army army : armies.armies()) {
            if (army.temporaryGarrison()) {
                merge(home, army.composition());
            }
        }
        Cost homeCost = add(homeCost(server, pactId, home), deployedCost(server, pactId,
            transitComposition(military)));
        food = saturatedAdd(food, homeCost.food());
        livestock = saturatedAdd(livestock, homeCost.livestock());
        return new Snapshot(food, livestock, fieldArmies, shortages,
            military.garrisonSupplyDeficitDays());
    }

    public static Cost deployedCost(MinecraftServer server, UUID pactId, Map<String, Integer> composition) {
        return rationCost(server, pactId, composition, DEPLOYED_RATION_SCALE);
    }

    public static Cost homeCost(MinecraftServer server, UUID pactId, Map<String, Integer> composition) {
        return rationCost(server, pactId, composition, HOME_RATION_SCALE);
    }

    /**
     * Searches outward from the army's waypoint through waypoints held by the pact or an ally, and
     * succeeds on reaching any waypoint the pact holds. The start waypoint is entered whatever its
     * owner.
     */
    public static boolean hasSupplyLine(MinecraftServer server, UUID pactId, String waypointName) {
        if (server == null || pactId == null || waypointName == null || waypointName.isBlank()) {
            return false;
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        GOTWaypoint start = GOTWaypoint.waypointForName(waypointName);
        // A name that matches no waypoint is treated as supplied rather than cut off.
        if (start == null) {
            return true;
        }
        boolean hasHome = Arrays.stream(GOTWaypoint.values()).anyMatch(waypoint ->
            data.state(waypoint).controllingPact().filter(pactId::equals).isPresent());
        if (!hasHome) {
            // A pact that controls no waypoint is treated as supplied.
            return true;
        }
        ArrayDeque<GOTWaypoint> queue = new ArrayDeque<>();
        Set<GOTWaypoint> visited = new HashSet<>();
        queue.add(start);
        visited.add(start);
        while (!queue.isEmpty()) {
            GOTWaypoint current = queue.removeFirst();
            UUID controller = data.state(current).controllingPact().orElse(null);
            if (pactId.equals(controller)) {
                return true;
            }
            for (GOTWaypoint next : GOTMilitaryRouteService.neighbours(current)) {
                // Neighbours are marked visited before the owner check. A rejected one stays
                // rejected, which is sound because owners do not change during the search.
                if (!visited.add(next)) {
                    continue;
                }
                UUID nextController = data.state(next).controllingPact().orElse(null);
                // Unowned and non-allied waypoints block the search. Example: enemy start → allied
                // A → own B returns true, but enemy start → unowned A → own B returns false.
                if (nextController != null && (pactId.equals(nextController) || allied(server, pactId, nextController))) {
                    queue.addLast(next);
                }
            }
        }
        return false;
    }

    /**
     * Deficit days map 0 or less, 1, 2 and 3 or more to these four labels; a null army reads as
     * supplied.
     */
    public static String status(GOTPactArmyState.Army army) {
        if (army == null || army.supplyDeficitDays() <= 0) {
            return "SUPPLIED";
        }
        if (army.supplyDeficitDays() == 1) {
            return "SHORT";
        }
        if (army.supplyDeficitDays() == 2) {
            return "STRAINED";
        }
        return "STARVING";
    }

    /**
     * Multiplier for combat strength: 1.0, 0.9 and 0.8 for 0, 1 and 2 deficit days, 0.7 for 3 or
     * 4, and 0.6 from 5 on.
     */
    public static double combatModifier(GOTPactArmyState.Army army) {
        int days = army == null ? 0 : army.supplyDeficitDays();
        if (days <= 0) {
            return 1.00D;
        }
        if (days == 1) {
            return 0.90D;
        }
        if (days == 2) {
            return 0.80D;
        }
        if (days <= 4) {
            return 0.70D;
        }
        return 0.60D;
    }

    public static long adjustTravelTicks(GOTPactArmyState.Army army, long baseTicks) {
        // Zero or negative base travel times are raised to 1 tick before scaling.
        long base = Math.max(1L, baseTicks);
        int days = army == null ? 0 : army.supplyDeficitDays();
        // Deficit days stretch travel: 0→×1.0, 1→×1.1, 2→×1.25, 3 or more→×1.5. Example: 100 ticks
        // at two days becomes 125.
        // Whole percents keep exact products such as 100 × 110% from rounding up past 110.
        long percent = days <= 0 ? 100L
            : days == 1 ? 110L
            : days == 2 ? 125L
            : 150L;
        double adjusted = Math.ceil(base * (double) percent / 100.0D);
        // The result is saturated at Long.MAX_VALUE and is never below 1.
        return adjusted >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(1L, (long) adjusted);
    }

    /**
     * Null elements are treated as 1 tick. The returned list cannot be modified, and null or empty
     * input gives an empty list.
     */
    public static List<Long> adjustTravelTicks(GOTPactArmyState.Army army, List<Long> source) {
        if (source == null || source.isEmpty()) {
            return List.of();
        }
        ArrayList<Long> out = new ArrayList<>(source.size());
        for (Long tick : source) {
            out.add(adjustTravelTicks(army, tick == null ? 1L : tick));
        }
        return List.copyOf(out);
    }

    /**
     * Nothing happens with no deficit. One deficit day applies the first effect at amplifier 0 for
     * 36,000 ticks; from three days its amplifier is 1, and from two days a second effect is
     * added. Repeated calls reapply the effects.
     */
    public static void applyLiveSupplyEffects(LivingEntity entity, GOTPactArmyState.Army army) {
        if (entity == null || army == null || army.supplyDeficitDays() <= 0) {
            return;
        }
        int days = army.supplyDeficitDays();
        int weakness = days >= 3 ? 1 : 0;
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 36_000, weakness));
        if (days >= 2) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 36_000, 0));
        }
    }

    /**
     * A null cost counts as zero, and sums cap at Long.MAX_VALUE.
     */
    private static Cost add(Cost first, Cost second) {
        if (first == null) {
            first = new Cost(0L, 0L);
        }
        if (second == null) {
            second = new Cost(0L, 0L);
        }
        return new Cost(
            saturatedAdd(first.food(), second.food()),
            saturatedAdd(first.livestock(), second.livestock()));
    }

    /**
     * A zero cost succeeds without touching the stockpile. Food is drawn as GRAIN and livestock as
     * LIVESTOCK in a single request, and the stockpile service decides the result.
     */
    private static boolean consume(MinecraftServer server, UUID pactId, Cost cost) {
        if (cost.food() <= 0L && cost.livestock() <= 0L) {
            return true;
        }
        EnumMap<GOTResourceFamily, Long> requirements = new EnumMap<>(GOTResourceFamily.class);
        if (cost.food() > 0L) {
            requirements.put(GOTResourceFamily.GRAIN, cost.food());
        }
        if (cost.livestock() > 0L) {
            requirements.put(GOTResourceFamily.LIVESTOCK, cost.livestock());
        }
        return GOTPactStockpileService.consumeFamilies(server, pactId, requirements);
    }

    /**
     * Sums available troops, waiting reinforcements and stationed troops, and counts each hired
     * soldier as one troop under its template key.
     */
    private static Map<String, Integer> homeComposition(GOTPactMilitaryState military) {
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        if (military == null) {
            return out;
        }
        merge(out, military.availableTroops());
        military.waitingReinforcements().values().forEach(map -> merge(out, map));
        military.stationedTroops().values().forEach(map -> merge(out, map));
        for (GOTPactMilitaryState.HiredSoldier soldier : military.hiredSoldiers()) {
            out.merge(soldier.template().key(), 1, GOTMilitaryUpkeepService::safeAddInt);
        }
        return out;
    }

    /**
     * Only movement orders not yet delivered count as troops in transit.
     */
    private static Map<String, Integer> transitComposition(GOTPactMilitaryState military) {
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        if (military == null) {
            return out;
        }
        for (GOTPactMilitaryState.MovementOrder order : military.movementOrders()) {
            if (!order.delivered()) {
                merge(out, order.composition());
            }
        }
        return out;
    }

    /**
     * Example at scale 1,000 with multiplier 1: 1,500 foot give food 1.5, rounded up to 2, and
     * livestock 0. 400 cavalry give food 800 → 1 and livestock 400 → 1. At home scale the 1,500
     * foot give 0.75, rounded up to 1.
     */
    private static Cost rationCost(MinecraftServer server, UUID pactId, Map<String, Integer> composition, long scale) {
        if (composition == null || composition.isEmpty()) {
            return new Cost(0L, 0L);
        }
        GOTPactMilitaryState military = GOTPactMilitaryService.militaryOrCreate(server, pactId);
        double foodUnits = 0.0D;
        double livestockUnits = 0.0D;
        for (Map.Entry<String, Integer> entry : composition.entrySet()) {
            // Null or negative counts are treated as zero and skipped.
            long count = Math.max(0, entry.getValue() == null ? 0 : entry.getValue());
            if (count <= 0L) {
                continue;
            }
            // A unit key the pact has no training knowledge for has no template, so its faction
            // multiplier defaults to 1.
            GOTMilitaryUnitTemplate template = military.knowledge(entry.getKey())
                .map(GOTPactMilitaryState.TrainingKnowledge::template).orElse(null);
            GOTMilitaryTrainingProfile.TroopClass troopClass =
                GOTMilitaryTrainingProfile.forTemplate(template).troopClass();
            boolean mounted = troopClass == GOTMilitaryTrainingProfile.TroopClass.CAVALRY_KNIGHT
                || troopClass == GOTMilitaryTrainingProfile.TroopClass.MOUNTED_RANGED;
            double upkeep = template == null ? 1.0D : GOTRegionalDoctrine.upkeepMultiplier(template.factionId());
            // Mounted troops eat double food and also need one livestock unit each, both scaled by
            // the doctrine multiplier.
            foodUnits += count * (mounted ? 2.0D : 1.0D) * upkeep;
            if (mounted) {
                livestockUnits += count * upkeep;
            }
        }
        return new Cost(ceilScaled(foodUnits, scale), ceilScaled(livestockUnits, scale));
    }

    /**
     * Any fraction of a stockpile unit is charged as a whole unit. Zero or negative input gives 0,
     * and huge values saturate.
     */
    private static long ceilScaled(double value, long divisor) {
        if (value <= 0.0D || divisor <= 0L) {
            return 0L;
        }
        double scaled = Math.ceil(value / divisor);
        return scaled >= Long.MAX_VALUE ? Long.MAX_VALUE : Math.max(0L, (long) scaled);
    }

    /**
     * A pair with no recorded relation is not allied.
     */
    private static boolean allied(MinecraftServer server, UUID first, UUID second) {
        return GOTConquestSavedData.get(server).diplomaticRelation(first, second)
            .map(relation -> relation.status() == GOTDiplomaticStatus.ALLIED)
            .orElse(false);
    }

    /**
     * Adds counts into target in place. Null or blank keys and missing or non-positive counts are
     * skipped.
     */
    private static void merge(Map<String, Integer> target, Map<String, Integer> source) {
        if (target == null || source == null) {
            return;
        }
        source.forEach((key, value) -> {
            if (key != null && !key.isBlank() && value != null && value > 0) {
                target.merge(key, value, GOTMilitaryUpkeepService::safeAddInt);
            }
        });
    }

    /**
     * Negative operands count as zero and the sum caps at Integer.MAX_VALUE, so merged troop
     * counts never wrap.
     */
    private static int safeAddInt(int left, int right) {
        long value = (long) Math.max(0, left) + Math.max(0, right);
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
    }

    private static long ceilDiv(long value, long divisor) {
        if (value <= 0L || divisor <= 0L) {
            return 0L;
        }
        return 1L + ((value - 1L) / divisor);
    }

    private static long saturatedMultiply(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }

    /**
     * A zero or negative right side is ignored rather than subtracted, and a negative left side
     * comes back as 0. Example: saturatedAdd(5, -3) is 5.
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

    /**
     * Whole stockpile units of grain and livestock for one period.
     */
    public record Cost(long food, long livestock) {
    }

    /**
     * Per-period estimate for one pact, covering field armies and home, garrison and transit
     * troops, plus the garrison's current deficit days.
     */
    public record Snapshot(long foodPerDay, long livestockPerDay, int fieldArmies,
                           int undersuppliedArmies, int garrisonDeficitDays) {
    }

    /**
     * Totals for one process call. Shortage events are counted per army per period, and per period
     * for home troops.
     */
    public record UpkeepSummary(int pactsProcessed, long periodsProcessed, long foodSpent,
                                long livestockSpent, int armyShortageEvents, int homeShortageEvents) {
    }
}
