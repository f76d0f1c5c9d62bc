/*
 * Holds one pact's military bookkeeping in memory and converts it to and from NBT. Troops sit in
 * several pools: hired soldiers tracked one by one, a site-less available pool, per-site waiting
 * reserves and stationed garrisons, captured troops keyed by captor, and troops in transit inside
 * movement orders. Additions saturate at Integer.MAX_VALUE, and removals drop entries that reach
 * zero. Training runs from knowledge, unlocked by seeding or by a large enough hired cadre, to
 * queued orders, and unbound orders share one clock per template/site pair. Mutators call touch to
 * stamp the update time, and load rebuilds every map before re-deriving cadre counts and missing
 * site clocks.
 */
package got.conquest.military;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Persistent military state for one pact.
 *
 * <p>This state object owns troop counts, training progress, movement orders and NBT round-tripping.</p>
 */
public final class GOTPactMilitaryState {
    /**
     * Identity of the owning pact. The constructor rejects null, and seedCanonicalForces also uses
     * it to look up the legacy seed figures.
     */
    private final UUID pactId;
    /**
     * Keyed by entity id, so enrolling the same entity again replaces its record instead of adding
     * a second one. Insertion order is kept for saving.
     */
    private final LinkedHashMap<UUID, HiredSoldier> hiredSoldiers = new LinkedHashMap<>();
    /**
     * Keyed by template key. queue refuses any template without an unlocked entry here, and load
     * discards training orders whose template has no entry.
     */
    private final LinkedHashMap<String, TrainingKnowledge> trainingKnowledge = new LinkedHashMap<>();
    /**
     * Site-less pool keyed by template. removeAvailable deletes entries that fall to zero, and
     * localizeCanonicalAvailable moves mapped entries into stationed garrisons.
     */
    private final LinkedHashMap<String, Integer> availableTroops = new LinkedHashMap<>();
    /** Reserves waiting at each site, keyed by site and unit template. */
    private final LinkedHashMap<String, LinkedHashMap<String, Integer>> waitingReinforcements = new LinkedHashMap<>();
    /** Physical forces garrisoning each settlement, keyed by site and unit template. */
    private final LinkedHashMap<String, LinkedHashMap<String, Integer>> stationedTroops = new LinkedHashMap<>();
    /** Captured troops, keyed by captor pact then template. */
    private final LinkedHashMap<UUID, LinkedHashMap<String, Integer>> capturedTroops = new LinkedHashMap<>();
    /**
     * Holds both moving and arrived orders. Arrived ones stay until pruneCompletedMovements evicts
     * them, and only unarrived ones count toward inTransitCount.
     */
    private final ArrayList<MovementOrder> movementOrders = new ArrayList<>();
    /**
     * Kept in queue order, finished or not. Completed orders remain as an audit trail until
     * pruneCompletedOrders trims them.
     */
    private final ArrayList<TrainingOrder> trainingOrders = new ArrayList<>();
    /** One training clock for every template/site pair. */
    private final LinkedHashMap<String, LinkedHashMap<String, Long>> trainingSiteClocks = new LinkedHashMap<>();
    /**
     * Running total of personnel added through addAvailable and addWaitingReinforcement, capped at
     * Long.MAX_VALUE. Seeding and stationing do not add to it.
     */
    private long totalTrained;
    /**
     * Highest definition version seeded so far, 0 before any seeding. seedCanonicalForces returns
     * early unless the requested version is above it.
     */
    private int canonicalSeedVersion;
    /** Definition version through which available troops have been converted into stationed garrisons. */
    private int canonicalLocalizationVersion;
    /**
     * Equipment tiers start at 0 and only rise through upgradeEquipment, capped at 4 for melee, 2
     * for armor and 3 for ranged. load clamps to the same ranges.
     */
    private int meleeEquipmentTier;
    private int armorEquipmentTier;
    private int rangedEquipmentTier;
    /**
     * Pact-wide clock set by setTrainingClock. load also uses it as the fallback start for site
     * clocks that were never saved.
     */
    private long lastTrainingGameTime;
    /**
     * Set by recordUpkeep. load sets it to -1 when the saved tag lacks it.
     */
    private long lastUpkeepGameTime;
    /** Consecutive settlement-upkeep misses this pact has accrued, capped at 30. */
    private int garrisonSupplyDeficitDays;
    /**
     * Stamped by touch on every mutation. load also passes it as the time for observeCadre.
     */
    private long lastUpdatedGameTime;

    /**
     * All three clocks start at the given time, with a negative time stored as 0.
     */
    public GOTPactMilitaryState(UUID pactId, long gameTime) {
        if (pactId == null) {
            throw new IllegalArgumentException("Pact id cannot be null");
        }
        this.pactId = pactId;
        this.lastTrainingGameTime = Math.max(0L, gameTime);
        this.lastUpkeepGameTime = Math.max(0L, gameTime);
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    public UUID pactId() {
        return pactId;
    }

    /**
     * Read-only live view, so later enrollments and removals show through it rather than being
     * frozen at call time.
     */
    public Collection<HiredSoldier> hiredSoldiers() {
        return Collections.unmodifiableCollection(hiredSoldiers.values());
    }

    public Collection<TrainingKnowledge> trainingKnowledge() {
        return Collections.unmodifiableCollection(trainingKnowledge.values());
    }

    /**
     * Read-only live view of the site-less pool, so later additions and removals show through it.
     */
    public Map<String, Integer> availableTroops() {
        return Collections.unmodifiableMap(availableTroops);
    }

    /**
     * A snapshot list, but its elements are the same mutable TrainingOrder objects, so progress
     * calls on them change this state's orders.
     */
    public List<TrainingOrder> trainingOrders() {
        return List.copyOf(trainingOrders);
    }

    /**
     * Returns the stored clock for the pair, or the fallback when either key is blank or no clock
     * is stored. Both results are floored at 0, so with no clock stored a fallback of -5 gives 0.
     */
    public long trainingSiteClock(String templateKey, String site, long fallback) {
        if (templateKey == null || templateKey.isBlank() || site == null || site.isBlank()) {
            return Math.max(0L, fallback);
        }
        return Math.max(0L, trainingSiteClocks
                .getOrDefault(templateKey, new LinkedHashMap<>())
                .getOrDefault(site, Math.max(0L, fallback)));
    }

    public long totalTrained() {
        return totalTrained;
    }

    public int canonicalSeedVersion() {
        return canonicalSeedVersion;
    }

    /** Definition version through which the available starting body has been localised into garrisons. */
    public int canonicalLocalizationVersion() {
        return canonicalLocalizationVersion;
    }

    public int meleeEquipmentTier() {
        return meleeEquipmentTier;
    }

    public int armorEquipmentTier() {
        return armorEquipmentTier;
    }

    public int rangedEquipmentTier() {
        return rangedEquipmentTier;
    }

    /**
     * Each site's inner map is wrapped as a read-only view, so its counts follow later changes.
     * Sites added afterwards do not appear in the returned outer map.
     */
    public Map<String, Map<String, Integer>> waitingReinforcements() {
        LinkedHashMap<String, Map<String, Integer>> copy = new LinkedHashMap<>();
        waitingReinforcements.forEach((site, troops) -> copy.put(site, Collections.unmodifiableMap(troops)));
        return Collections.unmodifiableMap(copy);
    }

    public Map<String, Map<String, Integer>> stationedTroops() {
        LinkedHashMap<String, Map<String, Integer>> copy = new LinkedHashMap<>();
        stationedTroops.forEach((site, troops) -> copy.put(site, Collections.unmodifiableMap(troops)));
        return Collections.unmodifiableMap(copy);
    }

    /** Captured troops, keyed by captor pact then template. */
    public Map<UUID, Map<String, Integer>> capturedTroops() {
        LinkedHashMap<UUID, Map<String, Integer>> copy = new LinkedHashMap<>();
        capturedTroops.forEach((captor, troops) -> copy.put(captor, Collections.unmodifiableMap(troops)));
        return Collections.unmodifiableMap(copy);
    }

    public List<MovementOrder> movementOrders() {
        return List.copyOf(movementOrders);
    }

    public long lastTrainingGameTime() {
        return lastTrainingGameTime;
    }

    public long lastUpkeepGameTime() {
        return lastUpkeepGameTime;
    }

    public int garrisonSupplyDeficitDays() {
        return garrisonSupplyDeficitDays;
    }

    public long lastUpdatedGameTime() {
        return lastUpdatedGameTime;
    }

    /**
     * Records a settlement-upkeep attempt: sets the upkeep clock and resets or increments the deficit day count.
     */
    public void recordUpkeep(long newClock, boolean supplied, long gameTime) {
        // Example: a deficit of 29 followed by a missed upkeep gives 30, a further miss stays at
        // 30, and any supplied upkeep resets it to 0.
        this.lastUpkeepGameTime = Math.max(0L, newClock);
        this.garrisonSupplyDeficitDays = supplied ? 0 : Math.min(30, this.garrisonSupplyDeficitDays + 1);
        touch(gameTime);
    }

    public int hiredSoldierCount() {
        return hiredSoldiers.size();
    }

    /**
     * Plain sum over every template in the site-less pool.
     */
    public int availableTroopCount() {
        return availableTroops.values().stream().mapToInt(Integer::intValue).sum();
    }

    public int waitingReinforcementCount() {
        return waitingReinforcements.values().stream()
                .flatMap(m -> m.values().stream())
                .mapToInt(Integer::intValue).sum();
    }

    public int stationedTroopCount() {
        return stationedTroops.values().stream()
                .flatMap(m -> m.values().stream())
                .mapToInt(Integer::intValue).sum();
    }

    /** Headcount held from all captured troops, saturated at Integer.MAX_VALUE. */
    public int capturedTroopCount() {
        // Summed as long so that many large entries cannot wrap before the clamp. A negative total
        // floors at 0.
        long total = capturedTroops.values().stream()
                .flatMap(m -> m.values().stream())
                .mapToLong(Integer::longValue).sum();
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /** Captured headcount held under the given captor pact. */
    public int capturedTroopCount(UUID captorPactId) {
        // A null captor holds nothing.
        if (captorPactId == null) {
            return 0;
        }
        long total = capturedTroops.getOrDefault(captorPactId, new LinkedHashMap<>())
                .values().stream().mapToLong(Integer::longValue).sum();
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /**
     * Only orders still on the road count. Arrived orders are excluded whether delivered or not.
     */
    public int inTransitCount() {
        return movementOrders.stream()
                .filter(order -> !order.arrived())
                .mapToInt(MovementOrder::totalTroops)
                .sum();
    }

    /**
     * Adds every pool except captured troops and training queues, widened to long and clamped at
     * Integer.MAX_VALUE. seedCanonicalForces compares this figure with the legacy v1 strength.
     */
    public int totalPersonnelCount() {
        long total = hiredSoldierCount() + (long) availableTroopCount() + waitingReinforcementCount()
                + stationedTroopCount() + inTransitCount();
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    public int activeTrainingOrders() {
        return (int) trainingOrders.stream().filter(order -> !order.complete()).count();
    }

    /**
     * Units still to train across unfinished orders. Example: an order of 5 with 2 done and an
     * order of 3 with none done give 6.
     */
    public int queuedTrainingPersonnel() {
        long total = 0L;
        for (TrainingOrder order : trainingOrders) {
            if (!order.complete()) {
                total += Math.max(0, order.remaining());
            }
        }
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Counts waiting plus stationed troops of every template at one site. Hired and available
     * troops have no site and are left out, and a blank or null site gives 0.
     */
    public int trainingPersonnelAt(String site) {
        long total = 0L;
        if (site == null || site.isBlank()) {
            return 0;
        }
        for (int count : waitingReinforcements.getOrDefault(site, new LinkedHashMap<>()).values()) {
            total += Math.max(0, count);
        }
        for (int count : stationedTroops.getOrDefault(site, new LinkedHashMap<>()).values()) {
            total += Math.max(0, count);
        }
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, total);
    }

    /**
     * Unlike the one-argument form, this always adds the template's site-less hired and available
     * counts, plus the site's waiting and stationed counts when a site is given. Example: 2 hired,
     * 3 available, 1 waiting and 4 stationed give 10.
     */
    public int trainingPersonnelAt(String site, String templateKey) {
        long total = (long) hiredCount(templateKey) + availableCount(templateKey);
        if (site != null && !site.isBlank()) {
            total += waitingCount(site, templateKey);
            total += stationedCount(site, templateKey);
        }
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Found by scanning every hired soldier and comparing template keys, so the cost grows with
     * the number of enrolled soldiers.
     */
    public int hiredCount(String templateKey) {
        int count = 0;
        for (HiredSoldier soldier : hiredSoldiers.values()) {
            if (soldier.template().key().equals(templateKey)) {
                count++;
            }
        }
        return count;
    }

    public int hiredCountForOwner(UUID ownerId) {
        int count = 0;
        for (HiredSoldier soldier : hiredSoldiers.values()) {
            if (soldier.ownerId().equals(ownerId)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Missing keys and negative stored counts both read as 0.
     */
    public int availableCount(String templateKey) {
        return Math.max(0, availableTroops.getOrDefault(templateKey, 0));
    }

    public Optional<TrainingKnowledge> knowledge(String templateKey) {
        return Optional.ofNullable(trainingKnowledge.get(templateKey));
    }

    /**
     * Compares role ids ignoring case and answers only when exactly one template has that role.
     * Zero matches and several matches both give empty.
     */
    public Optional<TrainingKnowledge> knowledgeByRole(String roleId) {
        if (roleId == null) {
            return Optional.empty();
        }
        List<TrainingKnowledge> matches = trainingKnowledge.values().stream()
                .filter(k -> k.template().roleId().equalsIgnoreCase(roleId))
                .toList();
        return matches.size() == 1 ? Optional.of(matches.get(0)) : Optional.empty();
    }

    /**
     * Adds or replaces the soldier by entity id and creates knowledge for its template on first
     * sight. It then feeds the new cadre size to observeCadre, which may unlock training. Returns
     * true when the entity is new or its record changed, and false when an equal record was
     * already stored.
     */
    public boolean enrollHired(HiredSoldier soldier, long gameTime) {
        if (soldier == null) {
            return false;
        }
        HiredSoldier previous = hiredSoldiers.put(soldier.entityId(), soldier);
        TrainingKnowledge knowledge = trainingKnowledge.computeIfAbsent(
                soldier.template().key(), key -> new TrainingKnowledge(soldier.template()));
        // Counted after the put, so the new soldier is included in the cadre.
        int current = hiredCount(soldier.template().key());
        knowledge.observeCadre(current, gameTime);
        touch(gameTime);
        return previous == null || !previous.equals(soldier);
    }

    /**
     * Returns false without touching when the entity is not enrolled. Removal lowers the cadre
     * passed to observeCadre, but peakCadre and any earned unlock are kept because observeCadre
     * only ever raises them.
     */
    public boolean removeHired(UUID entityId, long gameTime) {
        HiredSoldier removed = hiredSoldiers.remove(entityId);
        if (removed == null) {
            return false;
        }
        TrainingKnowledge knowledge = trainingKnowledge.get(removed.template().key());
        if (knowledge != null) {
            knowledge.observeCadre(hiredCount(removed.template().key()), gameTime);
        }
        touch(gameTime);
        return true;
    }

    /** Removes every hired soldier owned by the given owner and returns how many were removed. */
    public int removeHiredOwnedBy(UUID ownerId, long gameTime) {
        if (ownerId == null) {
            return 0;
        }
        // Ids are collected first so that removeHired can change the map without disturbing
        // iteration.
        List<UUID> ids = hiredSoldiers.values().stream()
                .filter(s -> s.ownerId().equals(ownerId))
                .map(HiredSoldier::entityId)
                .toList();
        for (UUID id : ids) {
            removeHired(id, gameTime);
        }
        return ids.size();
    }

    /**
     * Unbound form: it joins the running clock of any unfinished unbound order for the same
     * template and site.
     */
    public TrainingOrder queue(String templateKey, int quantity, String site, long gameTime) {
        return queue(templateKey, quantity, site, "", null, gameTime);
    }

    /**
     * Queues trainees bound to a physical barracks: the order never joins another order's running
     * site clock, so its site clock is always reset.
     */
    public TrainingOrder queueAtBarracks(String templateKey, int quantity, String site,
                                         String barracksDimension, BlockPos barracksPos, long gameTime) {
        // A dimension and a position are both required, so an incomplete binding is rejected
        // instead of being treated as unbound.
        if (barracksDimension == null || barracksDimension.isBlank() || barracksPos == null) {
            throw new IllegalArgumentException("Barracks training requires a physical facility binding");
        }
        return queue(templateKey, quantity, site, barracksDimension, barracksPos, gameTime);
    }

    /**
     * Throws IllegalStateException unless the template's knowledge is unlocked, and turns a null
     * or blank site into field_camp. The new order has quantity of at least 1, nothing completed,
     * no work, an empty blocked reason and resources marked reserved.
     */
    private TrainingOrder queue(String templateKey, int quantity, String site, String barracksDimension,
                                BlockPos barracksPos, long gameTime) {
        TrainingKnowledge knowledge = trainingKnowledge.get(templateKey);
        if (knowledge == null || !knowledge.unlocked()) {
            throw new IllegalStateException("Training knowledge is not unlocked");
        }
        String normalizedSite = site == null || site.isBlank() ? "field_camp" : site;
        boolean physical = barracksDimension != null && !barracksDimension.isBlank() && barracksPos != null;
        // Example: an unfinished unbound archer order already runs at field_camp, so queueing 3
        // more archers there keeps that clock. Any barracks order, or the first order for a pair,
        // resets the clock to gameTime.
        boolean alreadyRunning = !physical && trainingOrders.stream()
                .anyMatch(order -> !order.complete() && !order.hasBarracksBinding()
                        && order.templateKey().equals(templateKey) && order.site().equals(normalizedSite));
        if (!alreadyRunning) {
            setTrainingSiteClock(templateKey, normalizedSite, gameTime);
        }
        // The packed barracks position is kept only for a bound order and is 0 otherwise.
        TrainingOrder order = new TrainingOrder(
                UUID.randomUUID(), templateKey, Math.max(1, quantity), 0, normalizedSite,
                0L, Math.max(0L, gameTime), "", Math.max(0L, gameTime), true,
                physical ? barracksDimension : "", physical ? barracksPos.m_121878_() : 0L);
        trainingOrders.add(order);
        touch(gameTime);
        return order;
    }

    /** Cancels an unfinished order and drops its site clock when no other unfinished order shares it. */
    public boolean cancel(UUID orderId, long gameTime) {
        // Only an unfinished order can be cancelled. A completed order or an unknown id returns
        // false.
        TrainingOrder target = trainingOrders.stream()
                .filter(order -> order.id().equals(orderId) && !order.complete())
                .findFirst().orElse(null);
        if (target == null) {
            return false;
        }
        boolean removed = trainingOrders.remove(target);
        if (removed) {
            // The clock is dropped only when no unfinished order of the same template and site
            // remains, bound or unbound.
            boolean stillRunning = trainingOrders.stream().anyMatch(order ->
                    !order.complete() && order.templateKey().equals(target.templateKey())
                            && order.site().equals(target.site()));
            if (!stillRunning) {
                removeTrainingSiteClock(target.templateKey(), target.site());
            }
            touch(gameTime);
        }
        return removed;
    }

    public Optional<TrainingOrder> order(UUID orderId) {
        return trainingOrders.stream().filter(order -> order.id().equals(orderId)).findFirst();
    }

    /**
     * Adds to the site-less pool, capped at Integer.MAX_VALUE, and counts the amount in
     * totalTrained. A non-positive amount is ignored without touching.
     */
    public void addAvailable(String templateKey, int amount, long gameTime) {
        if (amount <= 0) {
            return;
        }
        int current = availableCount(templateKey);
        long next = (long) current + amount;
        availableTroops.put(templateKey, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        totalTrained = saturatedAdd(totalTrained, amount);
        touch(gameTime);
    }

    /** Adds personnel to a site reserve and counts them in the cumulative training total. */
    public void addWaitingReinforcement(String site, String templateKey, int amount, long gameTime) {
        if (amount <= 0 || templateKey == null || templateKey.isBlank()) {
            return;
        }
        // A null or blank site falls back to field_camp, the same default that training orders
        // use.
        String key = site == null || site.isBlank() ? "field_camp" : site;
        LinkedHashMap<String, Integer> atSite = waitingReinforcements.computeIfAbsent(
                key, ignored -> new LinkedHashMap<>());
        int current = Math.max(0, atSite.getOrDefault(templateKey, 0));
        long next = (long) current + amount;
        atSite.put(templateKey, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        totalTrained = saturatedAdd(totalTrained, amount);
        touch(gameTime);
    }

    /**
     * A null site or template reads 0, as does a missing entry. Negative stored counts are floored
     * at 0.
     */
    public int stationedCount(String site, String templateKey) {
        if (site == null || templateKey == null) {
            return 0;
        }
        return Math.max(0, stationedTroops
                .getOrDefault(site, new LinkedHashMap<>())
                .getOrDefault(templateKey, 0));
    }

    public int waitingCount(String site, String templateKey) {
        if (site == null || templateKey == null) {
            return 0;
        }
        return Math.max(0, waitingReinforcements
                .getOrDefault(site, new LinkedHashMap<>())
                .getOrDefault(templateKey, 0));
    }

    /** A site's full deployable holding of one template: stationed plus waiting troops. */
    public int movableCount(String site, String templateKey) {
        // Example: 3 stationed and 2 waiting give 5.
        long total = (long) stationedCount(site, templateKey) + waitingCount(site, templateKey);
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /**
     * Merges waiting and then stationed counts per template, skipping null and non-positive
     * entries. Example: waiting {spear:2} and stationed {spear:3, bow:1} give {spear:5, bow:1},
     * with waiting templates first in order.
     */
    public Map<String, Integer> movableComposition(String site) {
        if (site == null || site.isBlank()) {
            return Map.of();
        }
        LinkedHashMap<String, Integer> out = new LinkedHashMap<>();
        Map<String, Integer> waiting = waitingReinforcements.getOrDefault(site, new LinkedHashMap<>());
        Map<String, Integer> stationed = stationedTroops.getOrDefault(site, new LinkedHashMap<>());
        for (Map.Entry<String, Integer> entry : waiting.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                out.merge(entry.getKey(), entry.getValue(), GOTPactMilitaryState::saturatedIntAdd);
            }
        }
        for (Map.Entry<String, Integer> entry : stationed.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                out.merge(entry.getKey(), entry.getValue(), GOTPactMilitaryState::saturatedIntAdd);
            }
        }
        return Collections.unmodifiableMap(out);
    }

    /** Adds a composition to the troops held under the given captor pact (saturated accumulation). */
    public void addCaptured(UUID captorPactId, Map<String, Integer> composition, long gameTime) {
        // Blank keys and non-positive counts are skipped. If a newly created captor entry ends up
        // empty it is removed again, but touch still runs.
        if (captorPactId == null || composition == null || composition.isEmpty()) {
            return;
        }
        LinkedHashMap<String, Integer> held = capturedTroops.computeIfAbsent(captorPactId, ignored -> new LinkedHashMap<>());
        for (Map.Entry<String, Integer> entry : composition.entrySet()) {
            if (entry.getKey() == null || entry.getKey().isBlank()
                    || entry.getValue() == null || entry.getValue() <= 0) {
                continue;
            }
            long next = (long) Math.max(0, held.getOrDefault(entry.getKey(), 0)) + entry.getValue();
            held.put(entry.getKey(), next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        }
        if (held.isEmpty()) {
            capturedTroops.remove(captorPactId);
        }
        touch(gameTime);
    }

    /**
     * Ignores non-positive amounts and blank keys. Otherwise it adds to the site's garrison,
     * creating the site entry if needed and capping at Integer.MAX_VALUE.
     */
    public void addStationed(String site, String templateKey, int amount, long gameTime) {
        if (amount <= 0 || site == null || site.isBlank() || templateKey == null || templateKey.isBlank()) {
            return;
        }
        LinkedHashMap<String, Integer> atSite = stationedTroops.computeIfAbsent(site, ignored -> new LinkedHashMap<>());
        long next = (long) Math.max(0, atSite.getOrDefault(templateKey, 0)) + amount;
        atSite.put(templateKey, next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        touch(gameTime);
    }

    /**
     * All-or-nothing removal of one template at one site. It fails without change when the site or
     * enough troops are missing, and it prunes the template and then the site once they empty. A
     * non-positive amount succeeds without change.
     */
    private boolean removeFromPool(LinkedHashMap<String, LinkedHashMap<String, Integer>> pool, String site,
                                   String templateKey, int amount) {
        if (amount <= 0) {
            return true;
        }
        LinkedHashMap<String, Integer> atSite = pool.get(site);
        if (atSite == null) {
            return false;
        }
        int current = Math.max(0, atSite.getOrDefault(templateKey, 0));
        if (current < amount) {
            return false;
        }
        int next = current - amount;
        if (next == 0) {
            atSite.remove(templateKey);
        } else {
            atSite.put(templateKey, next);
        }
        if (atSite.isEmpty()) {
            pool.remove(site);
        }
        return true;
    }

    /** Removes an exact template-indexed composition atomically: all requested keys are checked before any mutation. */
    public boolean removeMovable(String site, Map<String, Integer> composition, long gameTime) {
        // Rejects a null or blank site and a null or empty composition before any check.
        if (site == null || site.isBlank() || composition == null || composition.isEmpty()) {
            return false;
        }
        // Validation pass: every amount must be positive and covered by stationed plus waiting
        // troops, so a single zero or short entry fails the whole request.
        for (Map.Entry<String, Integer> entry : composition.entrySet()) {
            int amount = Math.max(0, entry.getValue());
            if (amount <= 0 || movableCount(site, entry.getKey()) < amount) {
                return false;
            }
        }
        // Waiting reserves are drawn before stationed garrisons. Example: 5 requested with 2
        // waiting and 4 stationed removes both waiting troops and 3 stationed ones. The validation
        // pass ensures both removals succeed.
        for (Map.Entry<String, Integer> entry : composition.entrySet()) {
            int remaining = Math.max(0, entry.getValue());
            int waiting = Math.min(remaining, waitingCount(site, entry.getKey()));
            if (waiting > 0) {
                removeFromPool(waitingReinforcements, site, entry.getKey(), waiting);
                remaining -= waiting;
            }
            if (remaining > 0) {
                removeFromPool(stationedTroops, site, entry.getKey(), remaining);
            }
        }
        touch(gameTime);
        return true;
    }

    /**
     * The route needs an origin, a destination and exactly one leg duration per pair of
     * consecutive waypoints, or it throws IllegalArgumentException. Non-positive composition
     * entries are dropped and an empty result is rejected. No troops are deducted from any pool
     * here.
     */
    public MovementOrder beginMovement(List<String> route, List<Long> legTicks,
                                       Map<String, Integer> composition, long gameTime) {
        if (route == null || route.size() < 2 || legTicks == null
                || legTicks.size() != route.size() - 1) {
            throw new IllegalArgumentException("Invalid military route");
        }
        LinkedHashMap<String, Integer> clean = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : composition.entrySet()) {
            if (entry.getValue() != null && entry.getValue() > 0) {
                clean.put(entry.getKey(), entry.getValue());
            }
        }
        if (clean.isEmpty()) {
            throw new IllegalArgumentException("Movement composition cannot be empty");
        }
        // Leg durations below 1 count as 1 tick. Example: a start of 100 with legs [20, 0, 30]
        // gives a first arrival of 120 and a planned arrival of 151.
        long firstArrival = saturatedAdd(Math.max(0L, gameTime), Math.max(1L, legTicks.get(0)));
        long planned = Math.max(0L, gameTime);
        for (long leg : legTicks) {
            planned = saturatedAdd(planned, Math.max(1L, leg));
        }
        // The order starts at waypoint 0, with -1 as its arrived time and not yet delivered.
        MovementOrder order = new MovementOrder(
                UUID.randomUUID(), List.copyOf(route), List.copyOf(legTicks), clean,
                0, Math.max(0L, gameTime), firstArrival,
                Math.max(0L, gameTime), planned, -1L, false);
        movementOrders.add(order);
        touch(gameTime);
        return order;
    }

    public Optional<MovementOrder> movement(UUID id) {
        return movementOrders.stream().filter(order -> order.id().equals(id)).findFirst();
    }

    /**
     * Merge function for movableComposition. Negative operands count as 0, and the sum caps at
     * Integer.MAX_VALUE.
     */
    private static int saturatedIntAdd(int left, int right) {
        long sum = (long) Math.max(0, left) + Math.max(0, right);
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    /**
     * Only an arrived, undelivered order is added to the destination garrison. The delivered flag
     * makes repeat calls do nothing, so troops are never stationed twice. The order stays in the
     * list until pruned.
     */
    public void arriveMovement(MovementOrder order, long gameTime) {
        if (order == null || !order.arrived() || order.delivered()) {
            return;
        }
        for (Map.Entry<String, Integer> entry : order.composition().entrySet()) {
            addStationed(order.destination(), entry.getKey(), entry.getValue(), gameTime);
        }
        order.markDelivered();
        touch(gameTime);
    }

    /** Removes arrived movement records beyond the most recent {@code keepMostRecent}. */
    public void pruneCompletedMovements(int keepMostRecent, long gameTime) {
        // Arrived orders are ranked newest first by arrival time, and those after the first
        // keepMostRecent are removed. Arrival, not delivery, decides whether an order can be
        // pruned. Orders still moving are never removed.
        List<MovementOrder> completed = movementOrders.stream()
                .filter(MovementOrder::arrived)
                .sorted(Comparator.comparingLong(MovementOrder::arrivedGameTime).reversed())
                .toList();
        if (completed.size() <= keepMostRecent) {
            return;
        }
        for (int i = keepMostRecent; i < completed.size(); i++) {
            movementOrders.remove(completed.get(i));
        }
        touch(gameTime);
    }

    /**
     * Converts free-floating available troops into stationed garrisons at their mapped sites,
     * once per definition version.
     *
     * @param templateSites unit template key → deployment site.
     */
    public void localizeCanonicalAvailable(Map<String, String> templateSites, int definitionVersion, long gameTime) {
        // Runs once per definition version, and the version is recorded even when nothing moves.
        // Each available template whose site is mapped and not blank moves whole into that
        // garrison. Example: available {spear:10, bow:4} with only spear mapped stations 10 spears
        // and leaves bow:4 available.
        if (canonicalLocalizationVersion >= definitionVersion) {
            return;
        }
        // Iterates over a copy so entries can be removed from availableTroops inside the loop.
        for (Map.Entry<String, Integer> entry : new ArrayList<>(availableTroops.entrySet())) {
            String site = templateSites.get(entry.getKey());
            if (site == null || site.isBlank() || entry.getValue() <= 0) {
                continue;
            }
            addStationed(site, entry.getKey(), entry.getValue(), gameTime);
            availableTroops.remove(entry.getKey());
        }
        canonicalLocalizationVersion = Math.max(canonicalLocalizationVersion, definitionVersion);
        touch(gameTime);
    }

    /**
     * Seeds an unlocked military body once per canonical version, adding the seeded counts to the available troops.
     */
    public void seedCanonicalForces(List<GOTCanonicalMilitarySeeds.UnitSeed> units, int definitionVersion, long gameTime) {
        // Past the guard, previousVersion is below definitionVersion. Each seeded template
        // therefore gets a fresh TrainingKnowledge that replaces any existing one, and its peak
        // cadre starts again from 0. The knowledge is then force-unlocked if trainable, and the
        // seed count is added to the available pool.
        if (canonicalSeedVersion >= definitionVersion) {
            return;
        }
        int previousVersion = canonicalSeedVersion;
        // An untouched v1 body whose headcount matches the v1 seed is replaced outright; otherwise each unit is
        // only topped up by the difference between its current and its v1 canonical count.
        boolean pristineLegacyV1 = previousVersion == 1 && definitionVersion >= 2
                && hiredSoldiers.isEmpty()
                && trainingOrders.isEmpty()
                && movementOrders.isEmpty()
                && totalPersonnelCount() == GOTCanonicalMilitarySeeds.legacyV1Strength(pactId);
        // The pristine v1 body is cleared from all three count pools before the new seed counts
        // are added in full.
        if (pristineLegacyV1) {
            availableTroops.clear();
            waitingReinforcements.clear();
            stationedTroops.clear();
        }
        for (GOTCanonicalMilitarySeeds.UnitSeed unit : units) {
            GOTMilitaryUnitTemplate template = unit.template();
            TrainingKnowledge knowledge = trainingKnowledge.get(template.key());
            if (knowledge == null || previousVersion < definitionVersion) {
                knowledge = new TrainingKnowledge(template);
                trainingKnowledge.put(template.key(), knowledge);
            }
            knowledge.forceUnlock(gameTime);
            int add = Math.max(0, unit.count());
            // For a non-pristine upgrade from v1, only the growth over the v1 figure is added.
            // Example: a unit seeded at 40 whose v1 count was 30 adds 10, while a unit not above
            // its v1 count adds nothing.
            if (previousVersion == 1 && definitionVersion >= 2 && !pristineLegacyV1) {
                add = Math.max(0, unit.count() - GOTCanonicalMilitarySeeds.legacyV1Count(pactId, template.key()));
            }
            if (add <= 0) {
                continue;
            }
            int current = availableCount(template.key());
            long next = (long) current + add;
            availableTroops.put(template.key(), next > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) next);
        }
        canonicalSeedVersion = Math.max(canonicalSeedVersion, definitionVersion);
        touch(gameTime);
    }

    /**
     * All-or-nothing: it fails without change when fewer than amount troops are held. A
     * non-positive amount succeeds without touching, and an entry that reaches zero is removed.
     */
    public boolean removeAvailable(String templateKey, int amount, long gameTime) {
        if (amount <= 0) {
            return true;
        }
        int current = availableCount(templateKey);
        if (current < amount) {
            return false;
        }
        int next = current - amount;
        if (next == 0) {
            availableTroops.remove(templateKey);
        } else {
            availableTroops.put(templateKey, next);
        }
        touch(gameTime);
        return true;
    }

    /** Sets the training clock of one template at one site. */
    public void setTrainingSiteClock(String templateKey, String site, long gameTime) {
        // Blank keys are ignored. Otherwise the clock is floored at 0 and touch runs even if the
        // stored value was already the same.
        if (templateKey == null || templateKey.isBlank() || site == null || site.isBlank()) {
            return;
        }
        trainingSiteClocks.computeIfAbsent(templateKey, ignored -> new LinkedHashMap<>())
                .put(site, Math.max(0L, gameTime));
        touch(gameTime);
    }

    /**
     * Drops the pair and removes the template entry once it has no sites left. Unlike the public
     * setter, it does not call touch.
     */
    private void removeTrainingSiteClock(String templateKey, String site) {
        LinkedHashMap<String, Long> sites = trainingSiteClocks.get(templateKey);
        if (sites == null) {
            return;
        }
        sites.remove(site);
        if (sites.isEmpty()) {
            trainingSiteClocks.remove(templateKey);
        }
    }

    /**
     * Sets only the pact-wide clock; per-site clocks are unchanged.
     */
    public void setTrainingClock(long gameTime) {
        this.lastTrainingGameTime = Math.max(0L, gameTime);
        touch(gameTime);
    }

    /**
     * TrainingOrder mutators do not call touch, so this stamps the update time after changing an
     * order obtained from this state.
     */
    public void trainingChanged(long gameTime) {
        touch(gameTime);
    }

    /**
     * Tiers only rise. The request is capped per kind (melee 4, armor 2, ranged 3) and applied
     * only when above the current tier. Example: armor at 1 with a request of 5 is capped to 2 and
     * succeeds, and a second request of 5 then returns false.
     */
    public boolean upgradeEquipment(GOTMilitaryEquipmentUpgrade kind, int tier, long gameTime) {
        if (kind == null || tier <= 0) {
            return false;
        }
        int clamped = switch (kind) {
            case MELEE -> Math.min(4, tier);
            case ARMOR -> Math.min(2, tier);
            case RANGED -> Math.min(3, tier);
        };
        int current = switch (kind) {
            case MELEE -> meleeEquipmentTier;
            case ARMOR -> armorEquipmentTier;
            case RANGED -> rangedEquipmentTier;
        };
        if (clamped <= current) {
            return false;
        }
        switch (kind) {
            case MELEE -> meleeEquipmentTier = clamped;
            case ARMOR -> armorEquipmentTier = clamped;
            case RANGED -> rangedEquipmentTier = clamped;
        }
        touch(gameTime);
        return true;
    }

    /** Removes only completed orders beyond a bounded audit window; active obligations are never evicted. */
    public void pruneCompletedOrders(int keepMostRecent, long gameTime) {
        // Completed orders are ranked newest first by last progress time, and those past the keep
        // window are removed. Unfinished orders and all site clocks are left alone.
        List<TrainingOrder> completed = trainingOrders.stream()
                .filter(TrainingOrder::complete)
                .sorted(Comparator.comparingLong(TrainingOrder::lastProgressGameTime).reversed())
                .toList();
        if (completed.size() <= keepMostRecent) {
            return;
        }
        for (int i = keepMostRecent; i < completed.size(); i++) {
            trainingOrders.remove(completed.get(i));
        }
        touch(gameTime);
    }

    /**
     * The single stamp that every mutator uses; a negative time is stored as 0.
     */
    private void touch(long gameTime) {
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /**
     * Writes the scalars first, then each collection as a list of compound entries. The count
     * pools are flattened to one entry per site or captor and template, skipping non-positive
     * counts. Hired soldiers, knowledge, movements and orders each use their own save.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Pact", pactId);
        tag.m_128356_("TotalTrained", totalTrained);
        tag.m_128405_("CanonicalSeedVersion", canonicalSeedVersion);
        tag.m_128405_("CanonicalLocalizationVersion", canonicalLocalizationVersion);
        tag.m_128405_("MeleeEquipmentTier", meleeEquipmentTier);
        tag.m_128405_("ArmorEquipmentTier", armorEquipmentTier);
        tag.m_128405_("RangedEquipmentTier", rangedEquipmentTier);
        tag.m_128356_("LastTrainingGameTime", lastTrainingGameTime);
        // Written with a floor of -1, matching the -1 that load uses when the value is missing.
        tag.m_128356_("LastUpkeepGameTime", Math.max(-1L, lastUpkeepGameTime));
        tag.m_128405_("GarrisonSupplyDeficitDays", Math.max(0, garrisonSupplyDeficitDays));
        tag.m_128356_("LastUpdatedGameTime", lastUpdatedGameTime);

        ListTag hired = new ListTag();
        for (HiredSoldier soldier : hiredSoldiers.values()) {
            hired.add(soldier.save());
        }
        tag.m_128365_("HiredSoldiers", hired);

        ListTag knowledge = new ListTag();
        for (TrainingKnowledge entry : trainingKnowledge.values()) {
            knowledge.add(entry.save());
        }
        tag.m_128365_("TrainingKnowledge", knowledge);

        ListTag available = new ListTag();
        for (Map.Entry<String, Integer> entry : availableTroops.entrySet()) {
            if (entry.getValue() <= 0) {
                continue;
            }
            CompoundTag value = new CompoundTag();
            value.m_128359_("Template", entry.getKey());
            value.m_128405_("Count", entry.getValue());
            available.add(value);
        }
        tag.m_128365_("AvailableTroops", available);

        ListTag waiting = new ListTag();
        for (Map.Entry<String, LinkedHashMap<String, Integer>> siteEntry : waitingReinforcements.entrySet()) {
            for (Map.Entry<String, Integer> entry : siteEntry.getValue().entrySet()) {
                if (entry.getValue() <= 0) {
                    continue;
                }
                CompoundTag value = new CompoundTag();
                value.m_128359_("Site", siteEntry.getKey());
                value.m_128359_("Template", entry.getKey());
                value.m_128405_("Count", entry.getValue());
                waiting.add(value);
            }
        }
        tag.m_128365_("WaitingReinforcements", waiting);

        ListTag stationed = new ListTag();
        for (Map.Entry<String, LinkedHashMap<String, Integer>> siteEntry : stationedTroops.entrySet()) {
            for (Map.Entry<String, Integer> entry : siteEntry.getValue().entrySet()) {
                if (entry.getValue() <= 0) {
                    continue;
                }
                CompoundTag value = new CompoundTag();
                value.m_128359_("Site", siteEntry.getKey());
                value.m_128359_("Template", entry.getKey());
                value.m_128405_("Count", entry.getValue());
                stationed.add(value);
            }
        }
        tag.m_128365_("StationedTroops", stationed);

        ListTag captured = new ListTag();
        for (Map.Entry<UUID, LinkedHashMap<String, Integer>> captorEntry : capturedTroops.entrySet()) {
            for (Map.Entry<String, Integer> entry : captorEntry.getValue().entrySet()) {
                if (entry.getValue() <= 0) {
                    continue;
                }
                CompoundTag value = new CompoundTag();
                value.m_128362_("CaptorPact", captorEntry.getKey());
                value.m_128359_("Template", entry.getKey());
                value.m_128405_("Count", entry.getValue());
                captured.add(value);
            }
        }
        tag.m_128365_("CapturedTroops", captured);

        ListTag movements = new ListTag();
        for (MovementOrder order : movementOrders) {
            movements.add(order.save());
        }
        tag.m_128365_("MovementOrders", movements);

        // Clocks are written for every stored pair, including pairs that no unfinished order uses.
        ListTag clocks = new ListTag();
        for (Map.Entry<String, LinkedHashMap<String, Long>> templateEntry : trainingSiteClocks.entrySet()) {
            for (Map.Entry<String, Long> siteEntry : templateEntry.getValue().entrySet()) {
                CompoundTag value = new CompoundTag();
                value.m_128359_("Template", templateEntry.getKey());
                value.m_128359_("Site", siteEntry.getKey());
                value.m_128356_("Clock", Math.max(0L, siteEntry.getValue()));
                clocks.add(value);
            }
        }
        tag.m_128365_("TrainingSiteClocks", clocks);

        ListTag orders = new ListTag();
        for (TrainingOrder order : trainingOrders) {
            orders.add(order.save());
        }
        tag.m_128365_("TrainingOrders", orders);
        return tag;
    }

    /**
     * Returns null for a missing tag or one without a pact id. The order of steps matters:
     * knowledge is loaded and completed from hired soldiers before training orders are read,
     * because orders whose template lacks knowledge are dropped. Saved clocks are also read before
     * missing clocks are rebuilt from unfinished orders.
     */
    @Nullable
    public static GOTPactMilitaryState load(CompoundTag tag) {
        if (tag == null || !tag.m_128403_("Pact")) {
            return null;
        }
        GOTPactMilitaryState state = new GOTPactMilitaryState(
                tag.m_128342_("Pact"), tag.m_128454_("LastTrainingGameTime"));
        state.totalTrained = Math.max(0L, tag.m_128454_("TotalTrained"));
        state.canonicalSeedVersion = Math.max(0, tag.m_128451_("CanonicalSeedVersion"));
        state.canonicalLocalizationVersion = Math.max(0, tag.m_128451_("CanonicalLocalizationVersion"));
        state.meleeEquipmentTier = Math.max(0, Math.min(4, tag.m_128451_("MeleeEquipmentTier")));
        state.armorEquipmentTier = Math.max(0, Math.min(2, tag.m_128451_("ArmorEquipmentTier")));
        state.rangedEquipmentTier = Math.max(0, Math.min(3, tag.m_128451_("RangedEquipmentTier")));
        // A tag without this value gets -1, which the public constructor never produces.
        state.lastUpkeepGameTime = tag.m_128425_("LastUpkeepGameTime", 4)
                ? Math.max(-1L, tag.m_128454_("LastUpkeepGameTime")) : -1L;
        state.garrisonSupplyDeficitDays = Math.max(0, Math.min(30,
                tag.m_128451_("GarrisonSupplyDeficitDays")));
        state.lastUpdatedGameTime = Math.max(0L, tag.m_128454_("LastUpdatedGameTime"));

        // Entries that HiredSoldier.load rejects are skipped, and a repeated entity id keeps the
        // last entry.
        ListTag hired = tag.m_128437_("HiredSoldiers", 10);
        for (int i = 0; i < hired.size(); i++) {
            HiredSoldier soldier = HiredSoldier.load(hired.m_128728_(i));
            if (soldier != null) {
                state.hiredSoldiers.put(soldier.entityId(), soldier);
            }
        }

        ListTag knowledge = tag.m_128437_("TrainingKnowledge", 10);
        for (int i = 0; i < knowledge.size(); i++) {
            TrainingKnowledge entry = TrainingKnowledge.load(knowledge.m_128728_(i));
            if (entry != null) {
                state.trainingKnowledge.put(entry.template().key(), entry);
            }
        }
        // Every hired soldier's template gets knowledge, then all cadre counts are refreshed.
        for (HiredSoldier soldier : state.hiredSoldiers.values()) {
            state.trainingKnowledge.computeIfAbsent(
                    soldier.template().key(), key -> new TrainingKnowledge(soldier.template()));
        }
        // Stamps each entry with the saved update time and can unlock a trainable template whose
        // restored cadre already meets its requirement. peakCadre is never lowered.
        for (TrainingKnowledge entry : state.trainingKnowledge.values()) {
            entry.observeCadre(state.hiredCount(entry.template().key()), state.lastUpdatedGameTime);
        }

        // Blank templates and non-positive counts are dropped. A repeated template keeps the last
        // count rather than a sum, and the same holds for the site pools below.
        ListTag available = tag.m_128437_("AvailableTroops", 10);
        for (int i = 0; i < available.size(); i++) {
            CompoundTag value = available.m_128728_(i);
            String key = value.m_128461_("Template");
            int count = Math.max(0, value.m_128451_("Count"));
            if (!key.isBlank() && count > 0) {
                state.availableTroops.put(key, count);
            }
        }
        ListTag waiting = tag.m_128437_("WaitingReinforcements", 10);
        for (int i = 0; i < waiting.size(); i++) {
            CompoundTag value = waiting.m_128728_(i);
            String site = value.m_128461_("Site");
            String key = value.m_128461_("Template");
            int count = Math.max(0, value.m_128451_("Count"));
            if (!site.isBlank() && !key.isBlank() && count > 0) {
                state.waitingReinforcements.computeIfAbsent(site, ignored -> new LinkedHashMap<>()).put(key, count);
            }
        }
        ListTag stationed = tag.m_128437_("StationedTroops", 10);
        for (int i = 0; i < stationed.size(); i++) {
            CompoundTag value = stationed.m_128728_(i);
            String site = value.m_128461_("Site");
            String key = value.m_128461_("Template");
            int count = Math.max(0, value.m_128451_("Count"));
            if (!site.isBlank() && !key.isBlank() && count > 0) {
                state.stationedTroops.computeIfAbsent(site, ignored -> new LinkedHashMap<>()).put(key, count);
            }
        }
        ListTag captured = tag.m_128437_("CapturedTroops", 10);
        for (int i = 0; i < captured.size(); i++) {
            CompoundTag value = captured.m_128728_(i);
            // Entries without a captor id are skipped because they cannot be keyed.
            if (!value.m_128403_("CaptorPact")) {
                continue;
            }
            UUID captor = value.m_128342_("CaptorPact");
            String key = value.m_128461_("Template");
            int count = Math.max(0, value.m_128451_("Count"));
            if (!key.isBlank() && count > 0) {
                state.capturedTroops.computeIfAbsent(captor, ignored -> new LinkedHashMap<>()).put(key, count);
            }
        }
        ListTag movements = tag.m_128437_("MovementOrders", 10);
        for (int i = 0; i < movements.size(); i++) {
            MovementOrder order = MovementOrder.load(movements.m_128728_(i));
            if (order != null) {
                state.movementOrders.add(order);
            }
        }
        ListTag orders = tag.m_128437_("TrainingOrders", 10);
        for (int i = 0; i < orders.size(); i++) {
            TrainingOrder order = TrainingOrder.load(orders.m_128728_(i));
            // Orders whose template has no knowledge entry are dropped.
            if (order != null && state.trainingKnowledge.containsKey(order.templateKey())) {
                state.trainingOrders.add(order);
            }
        }

        ListTag clocks = tag.m_128437_("TrainingSiteClocks", 10);
        for (int i = 0; i < clocks.size(); i++) {
            CompoundTag value = clocks.m_128728_(i);
            String template = value.m_128461_("Template");
            String site = value.m_128461_("Site");
            long clock = Math.max(0L, value.m_128454_("Clock"));
            if (!template.isBlank() && !site.isBlank()) {
                state.trainingSiteClocks.computeIfAbsent(template, ignored -> new LinkedHashMap<>())
                        .put(site, clock);
            }
        }
        // An unfinished order with no saved clock gets one starting at the later of its creation
        // time and the pact training clock; putIfAbsent leaves saved clocks untouched. Example: an
        // order created at 500 with a training clock of 800 gets 800.
        for (TrainingOrder order : state.trainingOrders) {
            if (order.complete()) {
                continue;
            }
            LinkedHashMap<String, Long> sites = state.trainingSiteClocks
                    .computeIfAbsent(order.templateKey(), ignored -> new LinkedHashMap<>());
            sites.putIfAbsent(order.site(), Math.max(order.createdGameTime(), state.lastTrainingGameTime));
        }
        return state;
    }

    /**
     * Immutable record of one enrolled soldier. Both ids and the template are required, and a
     * negative enrollment time becomes 0. Record equality decides the changed flag that
     * enrollHired returns.
     */
    public record HiredSoldier(UUID entityId, UUID ownerId, GOTMilitaryUnitTemplate template, long enrolledGameTime) {
        public HiredSoldier {
            if (entityId == null || ownerId == null || template == null) {
                throw new IllegalArgumentException("Invalid hired soldier");
            }
            enrolledGameTime = Math.max(0L, enrolledGameTime);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Entity", entityId);
            tag.m_128362_("Owner", ownerId);
            tag.m_128365_("Template", template.save());
            tag.m_128356_("Enrolled", enrolledGameTime);
            return tag;
        }

        /**
         * Returns null when either id is missing or the template cannot be loaded.
         */
        @Nullable
        static HiredSoldier load(CompoundTag tag) {
            if (tag == null || !tag.m_128403_("Entity") || !tag.m_128403_("Owner")) {
                return null;
            }
            GOTMilitaryUnitTemplate template = GOTMilitaryUnitTemplate.load(tag.m_128469_("Template"));
            if (template == null) {
                return null;
            }
            return new HiredSoldier(tag.m_128342_("Entity"), tag.m_128342_("Owner"),
                    template, tag.m_128454_("Enrolled"));
        }
    }

    /**
     * Per-template training state: whether it is unlocked, the largest hired cadre seen, and when
     * it unlocked and last changed. Only trainable templates can become unlocked, whether by
     * seeding, by cadre or from a saved tag.
     */
    public static final class TrainingKnowledge {
        private final GOTMilitaryUnitTemplate template;
        private boolean unlocked;
        private int peakCadre;
        /**
         * Stays at -1 until the first unlock.
         */
        private long unlockedGameTime = -1L;
        private long lastChangedGameTime;

        TrainingKnowledge(GOTMilitaryUnitTemplate template) {
            this.template = template;
        }

        public GOTMilitaryUnitTemplate template() {
            return template;
        }

        public boolean unlocked() {
            return unlocked;
        }

        public int peakCadre() {
            return peakCadre;
        }

        public long unlockedGameTime() {
            return unlockedGameTime;
        }

        public long lastChangedGameTime() {
            return lastChangedGameTime;
        }

        /**
         * Unlocks a trainable template regardless of cadre and keeps any earlier unlock time. A
         * template that is not trainable stays locked, but its change time is still updated.
         */
        void forceUnlock(long gameTime) {
            if (template.trainable()) {
                unlocked = true;
                if (unlockedGameTime < 0L) {
                    unlockedGameTime = Math.max(0L, gameTime);
                }
            }
            lastChangedGameTime = Math.max(0L, gameTime);
        }

        /**
         * Raises peakCadre to the current count without ever lowering it, and unlocks once the
         * current cadre reaches the requirement. Example: with a requirement of 3, cadres of 2 and
         * then 3 unlock on the second call, and a later drop to 1 keeps both the unlock and a peak
         * of 3.
         */
        void observeCadre(int current, long gameTime) {
            peakCadre = Math.max(peakCadre, Math.max(0, current));
            if (!unlocked && template.trainable() && current >= template.unlockRequirement()) {
                unlocked = true;
                unlockedGameTime = Math.max(0L, gameTime);
            }
            lastChangedGameTime = Math.max(0L, gameTime);
        }

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Template", template.save());
            tag.m_128379_("Unlocked", unlocked);
            tag.m_128405_("PeakCadre", peakCadre);
            tag.m_128356_("UnlockedGameTime", unlockedGameTime);
            tag.m_128356_("LastChangedGameTime", lastChangedGameTime);
            return tag;
        }

        /**
         * A saved unlock flag counts only for trainable templates. The unlock time is read without
         * clamping, so -1 is preserved.
         */
        @Nullable
        static TrainingKnowledge load(CompoundTag tag) {
            GOTMilitaryUnitTemplate template = GOTMilitaryUnitTemplate.load(tag.m_128469_("Template"));
            if (template == null) {
                return null;
            }
            TrainingKnowledge knowledge = new TrainingKnowledge(template);
            knowledge.unlocked = tag.m_128471_("Unlocked") && template.trainable();
            knowledge.peakCadre = Math.max(0, tag.m_128451_("PeakCadre"));
            knowledge.unlockedGameTime = tag.m_128454_("UnlockedGameTime");
            knowledge.lastChangedGameTime = Math.max(0L, tag.m_128454_("LastChangedGameTime"));
            return knowledge;
        }
    }

    /**
     * Walks a route of waypoints one leg at a time. currentWaypointIndex is the last waypoint
     * reached, and the order counts as arrived once that is the final index. Only the index, the
     * current leg times, the arrival time and the delivered flag change after construction,
     * through advanceOne and markDelivered.
     */
    public static final class MovementOrder {
        private final UUID id;
        private final List<String> route;
        private final List<Long> legTicks;
        private final LinkedHashMap<String, Integer> composition;
        private int currentWaypointIndex;
        private long legStartedGameTime;
        private long legArrivalGameTime;
        private final long createdGameTime;
        private final long plannedArrivalGameTime;
        private long arrivedGameTime;
        private boolean delivered;

        /**
         * Requires one leg per pair of consecutive waypoints and drops blank keys and non-positive
         * counts from the composition. It also clamps the index into the route and keeps the
         * planned arrival no earlier than creation. arrivedGameTime is left unclamped so that -1
         * can mean not yet arrived.
         */
        MovementOrder(UUID id, List<String> route, List<Long> legTicks,
                      Map<String, Integer> composition, int currentWaypointIndex,
                      long legStartedGameTime, long legArrivalGameTime, long createdGameTime,
                      long plannedArrivalGameTime, long arrivedGameTime, boolean delivered) {
            if (id == null || route == null || route.size() < 2 || legTicks == null
                    || legTicks.size() != route.size() - 1) {
                throw new IllegalArgumentException("Invalid movement order");
            }
            this.id = id;
            this.route = List.copyOf(route);
            this.legTicks = List.copyOf(legTicks);
            this.composition = new LinkedHashMap<>();
            if (composition != null) {
                composition.forEach((key, count) -> {
                    if (key != null && !key.isBlank() && count != null && count > 0) {
                        this.composition.put(key, count);
                    }
                });
            }
            this.currentWaypointIndex = Math.max(0,
                    Math.min(route.size() - 1, currentWaypointIndex));
            this.legStartedGameTime = Math.max(0L, legStartedGameTime);
            this.legArrivalGameTime = Math.max(0L, legArrivalGameTime);
            this.createdGameTime = Math.max(0L, createdGameTime);
            this.plannedArrivalGameTime = Math.max(this.createdGameTime, plannedArrivalGameTime);
            this.arrivedGameTime = arrivedGameTime;
            this.delivered = delivered;
        }

        public UUID id() {
            return id;
        }

        public List<String> route() {
            return route;
        }

        public List<Long> legTicks() {
            return legTicks;
        }

        public Map<String, Integer> composition() {
            return Collections.unmodifiableMap(composition);
        }

        public int currentWaypointIndex() {
            return currentWaypointIndex;
        }

        public String origin() {
            return route.get(0);
        }

        public String destination() {
            return route.get(route.size() - 1);
        }

        public String currentWaypoint() {
            return route.get(currentWaypointIndex);
        }

        /**
         * Once arrived, returns the destination rather than indexing past the end of the route.
         */
        public String nextWaypoint() {
            return arrived() ? destination() : route.get(currentWaypointIndex + 1);
        }

        public long legStartedGameTime() {
            return legStartedGameTime;
        }

        public long legArrivalGameTime() {
            return legArrivalGameTime;
        }

        public long createdGameTime() {
            return createdGameTime;
        }

        public long plannedArrivalGameTime() {
            return plannedArrivalGameTime;
        }

        public long arrivedGameTime() {
            return arrivedGameTime;
        }

        public boolean arrived() {
            return currentWaypointIndex >= route.size() - 1;
        }

        public boolean delivered() {
            return delivered;
        }

        void markDelivered() {
            delivered = true;
        }

        public int totalTroops() {
            return composition.values().stream().mapToInt(Integer::intValue).sum();
        }

        public int completedLegs() {
            return currentWaypointIndex;
        }

        public int totalLegs() {
            return route.size() - 1;
        }

        /**
         * Steps to the next waypoint at the given time. Reaching the last waypoint records the
         * arrival and returns true; otherwise the next leg starts then and lasts its duration, at
         * least 1 tick. Example: route A, B, C with legs [20, 30] advanced at 120 is at B until
         * 150, and advancing at 150 arrives at C. An arrived order is left unchanged.
         */
        public boolean advanceOne(long scheduledArrivalGameTime) {
            if (arrived()) {
                return true;
            }
            currentWaypointIndex++;
            long arrival = Math.max(0L, scheduledArrivalGameTime);
            if (arrived()) {
                legStartedGameTime = arrival;
                legArrivalGameTime = arrival;
                arrivedGameTime = arrival;
                return true;
            }
            legStartedGameTime = arrival;
            long nextDuration = Math.max(1L, legTicks.get(currentWaypointIndex));
            legArrivalGameTime = saturatedAdd(arrival, nextDuration);
            return false;
        }

        /**
         * Waypoints, leg durations and the composition are written as lists of small compounds so
         * load can rebuild and recheck them.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            ListTag routeTag = new ListTag();
            for (String site : route) {
                CompoundTag node = new CompoundTag();
                node.m_128359_("Waypoint", site);
                routeTag.add(node);
            }
            tag.m_128365_("Route", routeTag);
            ListTag legTag = new ListTag();
            for (long ticks : legTicks) {
                CompoundTag leg = new CompoundTag();
                leg.m_128356_("Ticks", ticks);
                legTag.add(leg);
            }
            tag.m_128365_("LegTicks", legTag);
            ListTag troops = new ListTag();
            for (Map.Entry<String, Integer> entry : composition.entrySet()) {
                CompoundTag troop = new CompoundTag();
                troop.m_128359_("Template", entry.getKey());
                troop.m_128405_("Count", entry.getValue());
                troops.add(troop);
            }
            tag.m_128365_("Composition", troops);
            tag.m_128405_("CurrentWaypointIndex", currentWaypointIndex);
            tag.m_128356_("LegStartedGameTime", legStartedGameTime);
            tag.m_128356_("LegArrivalGameTime", legArrivalGameTime);
            tag.m_128356_("CreatedGameTime", createdGameTime);
            tag.m_128356_("PlannedArrivalGameTime", plannedArrivalGameTime);
            tag.m_128356_("ArrivedGameTime", arrivedGameTime);
            tag.m_128379_("Delivered", delivered);
            return tag;
        }

        /**
         * Skips blank waypoints and raises leg durations below 1 to 1. It returns null when route
         * and leg counts no longer match or the composition is empty, so a bad record is dropped
         * instead of throwing in the constructor.
         */
        @Nullable
        static MovementOrder load(CompoundTag tag) {
            if (tag == null || !tag.m_128403_("Id")) {
                return null;
            }
            ListTag routeTag = tag.m_128437_("Route", 10);
            ArrayList<String> route = new ArrayList<>();
            for (int i = 0; i < routeTag.size(); i++) {
                String node = routeTag.m_128728_(i).m_128461_("Waypoint");
                if (!node.isBlank()) {
                    route.add(node);
                }
            }
            ListTag legTag = tag.m_128437_("LegTicks", 10);
            ArrayList<Long> legs = new ArrayList<>();
            for (int i = 0; i < legTag.size(); i++) {
                legs.add(Math.max(1L, legTag.m_128728_(i).m_128454_("Ticks")));
            }
            if (route.size() < 2 || legs.size() != route.size() - 1) {
                return null;
            }
            LinkedHashMap<String, Integer> composition = new LinkedHashMap<>();
            ListTag troops = tag.m_128437_("Composition", 10);
            for (int i = 0; i < troops.size(); i++) {
                CompoundTag troop = troops.m_128728_(i);
                String key = troop.m_128461_("Template");
                int count = Math.max(0, troop.m_128451_("Count"));
                if (!key.isBlank() && count > 0) {
                    composition.put(key, count);
                }
            }
            if (composition.isEmpty()) {
                return null;
            }
            return new MovementOrder(tag.m_128342_("Id"), route, legs, composition,
                    tag.m_128451_("CurrentWaypointIndex"), tag.m_128454_("LegStartedGameTime"),
                    tag.m_128454_("LegArrivalGameTime"), tag.m_128454_("CreatedGameTime"),
                    tag.m_128454_("PlannedArrivalGameTime"), tag.m_128454_("ArrivedGameTime"),
                    tag.m_128471_("Delivered"));
        }
    }

    /**
     * One queued batch of a template at a site. completed counts finished units out of quantity,
     * and trainingWork builds up progress that consumeWork draws down. These mutators change only
     * the order, not the owning state's update time.
     */
    public static final class TrainingOrder {
        private final UUID id;
        private final String templateKey;
        private final int quantity;
        private int completed;
        private final String site;
        private long trainingWork;
        private final long createdGameTime;
        private String blockedReason;
        private long lastProgressGameTime;
        private boolean resourcesReserved;
        /** Dimension of the bound barracks; empty when the order has no barracks binding. */
        private final String barracksDimension;
        /** The bound barracks' packed block position; 0 when the order has no barracks binding. */
        private final long barracksPosLong;

        /**
         * Quantity is at least 1, completed is clamped to 0..quantity, and a blank site becomes
         * field_camp. The position is reset to 0 when the dimension is blank, so whether an order
         * is bound depends only on the dimension.
         */
        TrainingOrder(UUID id, String templateKey, int quantity, int completed, String site,
                      long trainingWork, long createdGameTime, String blockedReason,
                      long lastProgressGameTime, boolean resourcesReserved,
                      String barracksDimension, long barracksPosLong) {
            this.id = id;
            this.templateKey = templateKey;
            this.quantity = Math.max(1, quantity);
            this.completed = Math.max(0, Math.min(this.quantity, completed));
            this.site = site == null || site.isBlank() ? "field_camp" : site;
            this.trainingWork = Math.max(0L, trainingWork);
            this.createdGameTime = Math.max(0L, createdGameTime);
            this.blockedReason = blockedReason == null ? "" : blockedReason;
            this.lastProgressGameTime = Math.max(0L, lastProgressGameTime);
            this.resourcesReserved = resourcesReserved;
            // Trimmed, so a dimension made only of spaces means no binding.
            this.barracksDimension = barracksDimension == null ? "" : barracksDimension.trim();
            this.barracksPosLong = this.barracksDimension.isBlank() ? 0L : barracksPosLong;
        }

        public UUID id() {
            return id;
        }

        public String templateKey() {
            return templateKey;
        }

        public int quantity() {
            return quantity;
        }

        public int completed() {
            return completed;
        }

        public int remaining() {
            return quantity - completed;
        }

        public String site() {
            return site;
        }

        public long trainingWork() {
            return trainingWork;
        }

        public long createdGameTime() {
            return createdGameTime;
        }

        public String blockedReason() {
            return blockedReason;
        }

        public long lastProgressGameTime() {
            return lastProgressGameTime;
        }

        public boolean resourcesReserved() {
            return resourcesReserved;
        }

        public boolean hasBarracksBinding() {
            return !barracksDimension.isBlank();
        }

        public String barracksDimension() {
            return barracksDimension;
        }

        public long barracksPosLong() {
            return barracksPosLong;
        }

        @Nullable
        public BlockPos barracksPos() {
            return hasBarracksBinding() ? BlockPos.m_122022_(barracksPosLong) : null;
        }

        /**
         * Joins dimension and packed position into one string, empty when unbound. Example:
         * dimension d with packed position 42 gives d@42.
         */
        public String barracksKey() {
            return hasBarracksBinding() ? barracksDimension + "@" + barracksPosLong : "";
        }

        public boolean complete() {
            return completed >= quantity;
        }

        /**
         * Clears any blocked reason and counts as progress for lastProgressGameTime.
         */
        public void markResourcesReserved(long gameTime) {
            this.resourcesReserved = true;
            this.blockedReason = "";
            this.lastProgressGameTime = Math.max(0L, gameTime);
        }

        /**
         * Adds work only when positive, saturating at Long.MAX_VALUE. Even a zero amount clears
         * the blocked reason and stamps the progress time.
         */
        public void addWork(long amount, long gameTime) {
            if (amount > 0L) {
                trainingWork = saturatedAdd(trainingWork, amount);
            }
            this.blockedReason = "";
            this.lastProgressGameTime = Math.max(0L, gameTime);
        }

        /**
         * Floors at 0, and a negative amount consumes nothing. Example: work of 50 minus 80 leaves
         * 0.
         */
        public void consumeWork(long amount) {
            this.trainingWork = Math.max(0L, trainingWork - Math.max(0L, amount));
        }

        /**
         * Completion stops at quantity, so extra calls only refresh the reason and the time.
         */
        public void completeOne(long gameTime) {
            if (!complete()) {
                completed++;
            }
            this.blockedReason = "";
            this.lastProgressGameTime = Math.max(0L, gameTime);
        }

        /**
         * The stamped time is also what pruneCompletedOrders sorts by.
         */
        public void block(String reason, long gameTime) {
            this.blockedReason = reason == null ? "" : reason;
            this.lastProgressGameTime = Math.max(0L, gameTime);
        }

        /**
         * Barracks fields are written only for bound orders, so load reads their absence as
         * unbound.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Id", id);
            tag.m_128359_("Template", templateKey);
            tag.m_128405_("Quantity", quantity);
            tag.m_128405_("Completed", completed);
            tag.m_128359_("Site", site);
            tag.m_128356_("TrainingWork", trainingWork);
            tag.m_128356_("CreatedGameTime", createdGameTime);
            tag.m_128359_("BlockedReason", blockedReason);
            tag.m_128356_("LastProgressGameTime", lastProgressGameTime);
            tag.m_128379_("ResourcesReserved", resourcesReserved);
            if (hasBarracksBinding()) {
                tag.m_128359_("BarracksDimension", barracksDimension);
                tag.m_128356_("BarracksPos", barracksPosLong);
            }
            return tag;
        }

        /**
         * Null when the id or template key is missing. Every other field passes through the
         * constructor's clamps.
         */
        @Nullable
        static TrainingOrder load(CompoundTag tag) {
            if (tag == null || !tag.m_128403_("Id") || tag.m_128461_("Template").isBlank()) {
                return null;
            }
            return new TrainingOrder(tag.m_128342_("Id"), tag.m_128461_("Template"),
                    tag.m_128451_("Quantity"), tag.m_128451_("Completed"), tag.m_128461_("Site"),
                    tag.m_128454_("TrainingWork"), tag.m_128454_("CreatedGameTime"),
                    tag.m_128461_("BlockedReason"), tag.m_128454_("LastProgressGameTime"),
                    tag.m_128471_("ResourcesReserved"),
                    tag.m_128441_("BarracksDimension") ? tag.m_128461_("BarracksDimension") : "",
                    tag.m_128441_("BarracksPos") ? tag.m_128454_("BarracksPos") : 0L);
        }
    }

    /**
     * A non-positive right operand returns left floored at 0, and sums past Long.MAX_VALUE are
     * clamped there. Example: Long.MAX_VALUE minus 5, plus 10, gives Long.MAX_VALUE.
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
}
