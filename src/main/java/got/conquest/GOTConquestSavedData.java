/*
 * Keeps all of the server's conquest state in one saved file. Per-pact parts sit in
 * insertion-ordered maps keyed by pact id, waypoint control in an enum map, relations under an
 * unordered pact-pair key, and debts in a list. get loads the file through load, or on first use
 * builds a seeded store through create. Most per-pact parts have a looking accessor that returns
 * an Optional and never creates state, plus a creating accessor that takes a time. Mutators change
 * the live object and then mark the store dirty, often through the changed helpers, which do so
 * only when something really changed. m_7176_ writes every collection, and load reads them back,
 * skipping entries that fail.
 */
package got.conquest;

import got.common.world.map.GOTWaypoint;
import got.conquest.diplomacy.GOTDiplomaticRelationState;
import got.conquest.economy.GOTPactDebtState;
import got.conquest.economy.GOTPactStockpileState;
import got.conquest.economy.GOTPactWorkforceState;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryEquipmentUpgrade;
import got.conquest.military.GOTPactArmyState;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPactState;
import got.conquest.pact.GOTCanonicalPacts;
import got.conquest.war.GOTWarState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The one conquest store: per-pact stockpile, workforce, military, army and treasury state,
 * waypoint control, canonical pact state, diplomatic relations and debts. Every method returns the
 * live state objects and marks the store dirty after a change.
 */
public final class GOTConquestSavedData extends SavedData {
    /**
     * Name under which get finds and stores this data.
     */
    private static final String FILE_NAME = "got_conquest";

    /**
     * Insertion-ordered maps, so save writes entries in the order they were first added, and load
     * rebuilds them in that same order.
     */
    private final LinkedHashMap<UUID, GOTPactStockpileState> stockpiles = new LinkedHashMap<>();
    private final LinkedHashMap<UUID, GOTPactWorkforceState> workforces = new LinkedHashMap<>();
    private final LinkedHashMap<UUID, GOTPactMilitaryState> military = new LinkedHashMap<>();
    private final LinkedHashMap<UUID, GOTPactArmyState> armies = new LinkedHashMap<>();
    /**
     * Balances per pact. A pact without an entry reads as 0. Balances stay non-negative: spending
     * checks first, crediting adds only positive amounts, and load clamps stored values at 0.
     */
    private final LinkedHashMap<UUID, Long> treasuries = new LinkedHashMap<>();
    /**
     * Holds an entry for every constant from construction on, so state never returns null. A null
     * controller means the waypoint is uncontrolled.
     */
    private final EnumMap<GOTWaypoint, WaypointState> waypoints = new EnumMap<>(GOTWaypoint.class);
    private final LinkedHashMap<UUID, GOTCanonicalPactState> canonicalPacts = new LinkedHashMap<>();
    /** Keyed by the unordered pact pair, see pairKey. */
    private final LinkedHashMap<String, GOTDiplomaticRelationState> relations = new LinkedHashMap<>();
    /**
     * Kept as a list, so debt finds a pair by linear scan. Pairs are ordered, and addDebt never
     * adds a second entry for a debtor and creditor that already have one.
     */
    private final ArrayList<GOTPactDebtState> debts = new ArrayList<>();

    private GOTConquestSavedData() {
        // Every waypoint starts uncontrolled here. Both create and load build on this, and then
        // replace only the entries they know.
        for (GOTWaypoint waypoint : GOTWaypoint.values()) {
            waypoints.put(waypoint, new WaypointState(waypoint, null));
        }
    }

    public static GOTConquestSavedData get(MinecraftServer server) {
        // load is used when the file exists; otherwise create builds a fresh store, stamped with
        // the overworld's current time.
        return server.m_129783_().m_8895_().m_164861_(GOTConquestSavedData::load,
                () -> create(server.m_129783_().m_46467_()), FILE_NAME);
    }

    /**
     * A fresh store: every canonical pact is active, controls its faction's waypoints and is
     * seeded with its starting forces, garrisoned at its home waypoint. A loaded store is never
     * seeded again.
     */
    private static GOTConquestSavedData create(long now) {
        GOTConquestSavedData data = new GOTConquestSavedData();
        for (GOTCanonicalPacts.CanonicalPact pact : GOTCanonicalPacts.all()) {
            data.canonicalPacts.put(pact.id(), new GOTCanonicalPactState(pact.id(), true, now));
            for (GOTWaypoint waypoint : GOTWaypoint.values()) {
                // Waypoints whose faction id matches the pact's start under its control. If two
                // pacts share a faction, the later one in all() overwrites the earlier.
                if (waypoint.factionId().equals(pact.factionId())) {
                    data.waypoints.put(waypoint, new WaypointState(waypoint, pact.id()));
                }
            }
            // Goes through the creating accessor, then seeds the forces and localises them at the
            // seed sites in that order. Both steps are stamped with the same seed version.
            GOTPactMilitaryState state = data.military(pact.id(), now);
            state.seedCanonicalForces(GOTCanonicalMilitarySeeds.forPact(pact.id()), GOTCanonicalMilitarySeeds.VERSION, now);
            state.localizeCanonicalAvailable(GOTCanonicalMilitarySeeds.sites(pact.id()), GOTCanonicalMilitarySeeds.VERSION, now);
        }
        // Marked dirty so the freshly seeded store is written to disk even if nothing changes
        // afterwards.
        data.m_77762_();
        return data;
    }


    public Optional<GOTPactStockpileState> stockpile(UUID pactId) {
        // Only looks: a pact that never touched its stockpile gets an empty Optional, and no state
        // is created.
        return Optional.ofNullable(stockpiles.get(pactId));
    }

    private GOTPactStockpileState stockpile(UUID pactId, long now) {
        // Creates an empty stockpile on first use. Being private, it lets stockpiles come into
        // being only through the mutators below.
        return stockpiles.computeIfAbsent(pactId, id -> new GOTPactStockpileState(id, now));
    }

    public void depositStockpile(UUID pactId, ResourceLocation itemId, long amount, long now) {
        stockpile(pactId, now).deposit(itemId, amount, now);
        m_77762_();
    }

    public boolean withdrawStockpile(UUID pactId, ResourceLocation itemId, long amount, long now) {
        // Marks the store dirty only when the withdrawal reports a change.
        return changed(stockpile(pactId, now).withdraw(itemId, amount, now));
    }

    public void produceStockpile(UUID pactId, ResourceLocation itemId, long amount, long now) {
        stockpile(pactId, now).produce(itemId, amount, now);
        m_77762_();
    }

    public boolean consumeStockpile(UUID pactId, ResourceLocation itemId, long amount, long now) {
        return changed(stockpile(pactId, now).consume(itemId, amount, now));
    }

    /** Both stockpiles exist afterwards, whether or not the transfer succeeded. */
    public boolean transferStockpile(UUID fromPact, UUID toPact, ResourceLocation itemId, long amount, long now) {
        GOTPactStockpileState from = stockpile(fromPact, now);
        GOTPactStockpileState to = stockpile(toPact, now);
        // Dirty is marked before the attempt because either stockpile may have just been created,
        // even when the send then fails.
        m_77762_();
        // The receiver is credited only after the sender's side succeeds, so a failed send moves
        // nothing.
        if (!from.sendTransfer(itemId, amount, now)) {
            return false;
        }
        to.receiveTransfer(itemId, amount, now);
        return true;
    }

    public void replaceStockpileContents(UUID pactId, Map<ResourceLocation, Long> contents, long now) {
        stockpile(pactId, now).replaceContents(contents, now);
        m_77762_();
    }

    public void recordPhysicalStockpileConsumption(UUID pactId, long amount, long now) {
        stockpile(pactId, now).recordPhysicalConsumption(amount, now);
        m_77762_();
    }

    public void recordPhysicalStockpileWithdrawal(UUID pactId, long amount, long now) {
        stockpile(pactId, now).recordPhysicalWithdrawal(amount, now);
        m_77762_();
    }


    public Optional<GOTPactWorkforceState> workforce(UUID pactId) {
        return Optional.ofNullable(workforces.get(pactId));
    }

    public GOTPactWorkforceState workforce(UUID pactId, long now) {
        // A new state marks the store dirty from inside computeIfAbsent. A caller that only wanted
        // to read still has the new empty state saved.
        return workforces.computeIfAbsent(pactId, id -> {
            m_77762_();
            return new GOTPactWorkforceState(id, now);
        });
    }

    public void enrollHiredWorker(UUID pactId, GOTPactWorkforceState.HiredWorker worker, long now) {
        workforce(pactId, now).enroll(worker, now);
        m_77762_();
    }

    public int removeHiredWorkerEverywhere(UUID workerId, long now) {
        int removed = 0;
        // Searches every pact's workforce because the worker's pact is not given. The result
        // counts how many states held the worker.
        for (GOTPactWorkforceState state : workforces.values()) {
            removed += state.removeWorker(workerId, now) ? 1 : 0;
        }
        return changed(removed);
    }

    public int removeHiredWorkersOwnedBy(UUID pactId, UUID ownerId, long now) {
        // Uses the looking accessor, so a pact without a workforce yields 0 and creates nothing.
        return changed(workforce(pactId).map(state -> state.removeOwnedBy(ownerId, now)).orElse(0));
    }

    /** A copy, so callers may change clocks and stockpiles while iterating. */
    public Collection<GOTPactWorkforceState> allWorkforces() {
        return List.copyOf(workforces.values());
    }

    public void setWorkforceProductionClock(UUID pactId, long clock, long now) {
        workforce(pactId, now).setProductionClock(clock, now);
        m_77762_();
    }

    public void recordWorkforceProduction(UUID pactId, long periods, long newClock, long now) {
        workforce(pactId, now).recordProduction(periods, newClock, now);
        m_77762_();
    }

    /** Canonical pact ids are kept: they are never in the player pact data. */
    public int clearMissingPlayerPactWorkforces(Predicate<UUID> stillExists) {
        return changed(removeMissing(workforces, stillExists));
    }


    public Optional<GOTPactMilitaryState> military(UUID pactId) {
        return Optional.ofNullable(military.get(pactId));
    }

    public GOTPactMilitaryState military(UUID pactId, long now) {
        return military.computeIfAbsent(pactId, id -> {
            m_77762_();
            return new GOTPactMilitaryState(id, now);
        });
    }

    public Collection<GOTPactMilitaryState> allMilitaryStates() {
        return List.copyOf(military.values());
    }

    public boolean enrollHiredSoldier(UUID pactId, GOTPactMilitaryState.HiredSoldier soldier, long now) {
        // The store is marked dirty whatever the enrolment returns. The flag is still passed back
        // to the caller.
        boolean changed = military(pactId, now).enrollHired(soldier, now);
        m_77762_();
        return changed;
    }

    public int removeHiredSoldierEverywhere(UUID entityId, long now) {
        int removed = 0;
        for (GOTPactMilitaryState state : military.values()) {
            removed += state.removeHired(entityId, now) ? 1 : 0;
        }
        return changed(removed);
    }

    public int removeHiredSoldiersOwnedBy(UUID pactId, UUID ownerId, long now) {
        return changed(military(pactId).map(state -> state.removeHiredOwnedBy(ownerId, now)).orElse(0));
    }

    public GOTPactMilitaryState.TrainingOrder queueMilitaryTraining(UUID pactId, String templateKey, int quantity,
                                                                   String site, long now) {
        GOTPactMilitaryState.TrainingOrder order = military(pactId, now).queue(templateKey, quantity, site, now);
        m_77762_();
        return order;
    }

    public GOTPactMilitaryState.TrainingOrder queueMilitaryTrainingAtBarracks(UUID pactId, String templateKey, int quantity,
                                                                             String site, String dimension, BlockPos pos, long now) {
        GOTPactMilitaryState.TrainingOrder order = military(pactId, now)
                .queueAtBarracks(templateKey, quantity, site, dimension, pos, now);
        m_77762_();
        return order;
    }

    public boolean cancelMilitaryTraining(UUID pactId, UUID orderId, long now) {
        // Returns false for an unknown pact without creating military state, and also when cancel
        // reports no change.
        return changed(military(pactId).map(state -> state.cancel(orderId, now)).orElse(false));
    }

    public void blockMilitaryTraining(UUID pactId, UUID orderId, String reason, long now) {
        // Does nothing, not even a dirty mark, when the pact's state or the order is missing.
        trainingOrder(pactId, orderId).ifPresent(order -> {
            order.block(reason, now);
            trainingChanged(pactId, now);
        });
    }

    public void markMilitaryTrainingResourcesReserved(UUID pactId, UUID orderId, long now) {
        trainingOrder(pactId, orderId).ifPresent(order -> {
            order.markResourcesReserved(now);
            trainingChanged(pactId, now);
        });
    }

    /** One graduate of the order joins the reserves waiting at the order's site. */
    public void completeMilitaryRecruit(UUID pactId, UUID orderId, String templateKey, long work, long now) {
        trainingOrder(pactId, orderId).ifPresent(order -> {
            order.consumeWork(work);
            order.completeOne(now);
            // The order was found through this pact's military state, so this map lookup cannot be
            // null. The graduate counts toward the reserves at the order's own site.
            military.get(pactId).addWaitingReinforcement(order.site(), templateKey, 1, now);
            trainingChanged(pactId, now);
        });
    }

    public void setMilitaryTrainingClock(UUID pactId, long clock, long now) {
        // trainingChanged then bumps the state's change stamp and marks the store dirty.
        military(pactId, now).setTrainingClock(clock);
        trainingChanged(pactId, now);
    }

    public void setMilitaryTrainingSiteClock(UUID pactId, String templateKey, String site, long clock, long now) {
        military(pactId, now).setTrainingSiteClock(templateKey, site, clock);
        trainingChanged(pactId, now);
    }

    public void pruneMilitaryTrainingHistory(UUID pactId, int keep, long now) {
        // Does nothing, not even a dirty mark, when the pact has no military state.
        military(pactId).ifPresent(state -> {
            state.pruneCompletedOrders(keep, now);
            m_77762_();
        });
    }

    /** The troops are taken from the origin first; null when they are no longer there. */
    @Nullable
    public GOTPactMilitaryState.MovementOrder beginMilitaryMovement(UUID pactId, String origin, List<String> route,
                                                                   List<Long> legTicks, Map<String, Integer> composition, long now) {
        GOTPactMilitaryState state = military(pactId, now);
        // Removal is the only check. If it fails, no troops leave, no order is made and the store
        // is not marked dirty.
        if (!state.removeMovable(origin, composition, now)) {
            return null;
        }
        m_77762_();
        return state.beginMovement(route, legTicks, composition, now);
    }

    /** False when the order is missing, still on the road or already delivered. */
    public boolean deliverMilitaryMovement(UUID pactId, UUID orderId, long now) {
        // Looks up without creating, so an unknown pact simply returns false.
        GOTPactMilitaryState state = military.get(pactId);
        GOTPactMilitaryState.MovementOrder order = state == null ? null : state.movement(orderId).orElse(null);
        // A repeated delivery of the same order therefore returns false and changes nothing.
        if (order == null || !order.arrived() || order.delivered()) {
            return false;
        }
        state.arriveMovement(order, now);
        m_77762_();
        return true;
    }

    /** Moves the order one leg on; false when it is missing or has already arrived. */
    public boolean advanceMilitaryMovement(UUID pactId, UUID orderId, long scheduledArrival, long now) {
        GOTPactMilitaryState state = military.get(pactId);
        GOTPactMilitaryState.MovementOrder order = state == null ? null : state.movement(orderId).orElse(null);
        if (order == null || order.arrived()) {
            return false;
        }
        // The scheduled arrival is passed to the order as given.
        order.advanceOne(scheduledArrival);
        // Bumps the state's change stamp in the same way training changes do.
        state.trainingChanged(now);
        m_77762_();
        return true;
    }

    public void pruneMilitaryMovementHistory(UUID pactId, int keep, long now) {
        military(pactId).ifPresent(state -> {
            state.pruneCompletedMovements(keep, now);
            m_77762_();
        });
    }

    public void recordMilitaryUpkeep(UUID pactId, long newClock, boolean supplied, long now) {
        military(pactId, now).recordUpkeep(newClock, supplied, now);
        m_77762_();
    }

    public boolean upgradeMilitaryEquipment(UUID pactId, GOTMilitaryEquipmentUpgrade kind, int tier, long now) {
        return changed(military(pactId, now).upgradeEquipment(kind, tier, now));
    }

    public boolean removeMilitaryMovable(UUID pactId, String site, Map<String, Integer> composition, long now) {
        // A pact without military state returns false and gets none created.
        return changed(military(pactId).map(state -> state.removeMovable(site, composition, now)).orElse(false));
    }

    public void addStationedMilitaryTroops(UUID pactId, String site, Map<String, Integer> composition, long now) {
        GOTPactMilitaryState state = military(pactId, now);
        // Each template key in the composition is stationed at the site with its own count.
        composition.forEach((key, count) -> state.addStationed(site, key, count, now));
        m_77762_();
    }

    /** The troops are held in the captured pact's state, under the captor. */
    public void addCapturedMilitaryTroops(UUID capturedPactId, UUID captorPactId, Map<String, Integer> composition, long now) {
        military(capturedPactId, now).addCaptured(captorPactId, composition, now);
        m_77762_();
    }

    /** Drops the military and army state of player pacts that no longer exist. */
    public int clearMissingPlayerPactMilitary(Predicate<UUID> stillExists) {
        // The sum of entries removed from both maps. The store is marked dirty only when that sum
        // is above 0.
        return changed(removeMissing(military, stillExists) + removeMissing(armies, stillExists));
    }

    private Optional<GOTPactMilitaryState.TrainingOrder> trainingOrder(UUID pactId, UUID orderId) {
        // Empty when either the pact's military state or the order is missing.
        return military(pactId).flatMap(state -> state.order(orderId));
    }

    private void trainingChanged(UUID pactId, long now) {
        // Every caller reaches this only after the pact's military state was found or created, so
        // get is not null here.
        military.get(pactId).trainingChanged(now);
        m_77762_();
    }


    public Optional<GOTPactArmyState> armies(UUID pactId) {
        return Optional.ofNullable(armies.get(pactId));
    }

    public GOTPactArmyState armies(UUID pactId, long now) {
        return armies.computeIfAbsent(pactId, id -> {
            m_77762_();
            return new GOTPactArmyState(id, now);
        });
    }

    public Collection<GOTPactArmyState> allArmyStates() {
        return List.copyOf(armies.values());
    }

    public void armyChanged(UUID pactId, long now) {
        // Stamps the army state only if it exists, but marks the store dirty in every case.
        armies(pactId).ifPresent(state -> state.changed(now));
        m_77762_();
    }

    public boolean removeArmy(UUID pactId, UUID armyId, long now) {
        // A pact without army state returns false and gets none created.
        return changed(armies(pactId).map(state -> state.removeArmy(armyId, now)).orElse(false));
    }


    public long treasury(UUID pactId) {
        return treasuries.getOrDefault(pactId, 0L);
    }

    /** All or nothing: false, with no change, when the balance is short. */
    public boolean spendTreasury(UUID pactId, long amount) {
        // Zero or negative amounts succeed without touching the balance.
        if (amount <= 0L) {
            return true;
        }
        long balance = treasury(pactId);
        // For example, with a balance of 100, spending 40 leaves 60, while spending 150 returns
        // false and leaves 100.
        if (balance < amount) {
            return false;
        }
        treasuries.put(pactId, balance - amount);
        m_77762_();
        return true;
    }

    /** Saturates at Long.MAX_VALUE; non-positive amounts do nothing. */
    public void creditTreasury(UUID pactId, long amount) {
        if (amount <= 0L) {
            return;
        }
        long balance = treasury(pactId);
        // The check is written as MAX minus balance so the comparison itself cannot overflow. For
        // example, a balance of MAX−5 plus 10 gives 5 < 10, so the balance becomes Long.MAX_VALUE
        // instead of wrapping to a negative number.
        treasuries.put(pactId, Long.MAX_VALUE - balance < amount ? Long.MAX_VALUE : balance + amount);
        m_77762_();
    }

    /** Storage coins paid above a cost come back to the treasury as change. */
    public void creditTreasuryCoinChange(UUID pactId, long amount, long now) {
        creditTreasury(pactId, amount);
    }

    public void refundTreasurySpend(UUID pactId, long amount, long now) {
        creditTreasury(pactId, amount);
    }

    /** Drops treasury, stockpile and debt records of player pacts that no longer exist. */
    public int clearMissingPlayerPactEconomy(Predicate<UUID> stillExists) {
        int removed = removeMissing(treasuries, stillExists) + removeMissing(stockpiles, stillExists);
        int before = debts.size();
        // A debt is dropped when either its debtor or its creditor is missing, and canonical pacts
        // never count as missing.
        debts.removeIf(debt -> missing(debt.debtorPactId(), stillExists) || missing(debt.creditorPactId(), stillExists));
        // The total of removed treasury, stockpile and debt entries. For example, 1 treasury, 1
        // stockpile and 2 debts give 4.
        return changed(removed + before - debts.size());
    }


    public Optional<GOTCanonicalPactState> canonicalPact(UUID pactId) {
        return Optional.ofNullable(canonicalPacts.get(pactId));
    }

    public void setCanonicalIncomeClock(UUID pactId, long clock) {
        // Only canonical pacts have this state, so any other id changes nothing.
        canonicalPact(pactId).ifPresent(state -> {
            state.setIncomeClock(clock);
            m_77762_();
        });
    }

    public WaypointState state(GOTWaypoint waypoint) {
        // Never null for a GOTWaypoint, because every constant is filled at construction and
        // entries are only ever replaced.
        return waypoints.get(waypoint);
    }

    public Collection<WaypointState> allWaypoints() {
        return List.copyOf(waypoints.values());
    }

    public void setWaypointController(GOTWaypoint waypoint, @Nullable UUID pactId) {
        // WaypointState cannot be changed, so a change of control replaces the entry. A null pact
        // makes the waypoint uncontrolled, and save then leaves it out.
        waypoints.put(waypoint, new WaypointState(waypoint, pactId));
        m_77762_();
    }


    /**
     * Keyed by each object's own id. addBattle and addWar replace any entry that has the same id.
     */
    private final LinkedHashMap<UUID, GOTBattleState> battles = new LinkedHashMap<>();
    private final LinkedHashMap<UUID, GOTWarState> wars = new LinkedHashMap<>();

    /** Finished battles stay, so their results can still be read. */
    public Collection<GOTBattleState> allBattles() {
        return List.copyOf(battles.values());
    }

    public Optional<GOTBattleState> battle(UUID battleId) {
        return Optional.ofNullable(battles.get(battleId));
    }

    public void addBattle(GOTBattleState battle) {
        battles.put(battle.id(), battle);
        m_77762_();
    }

    public void battleChanged(UUID battleId) {
        // Only marks the store dirty; the battle itself is the live object the caller changed.
        m_77762_();
    }

    public Collection<GOTWarState> allWars() {
        return List.copyOf(wars.values());
    }

    public Optional<GOTWarState> war(UUID warId) {
        return Optional.ofNullable(wars.get(warId));
    }

    public void addWar(GOTWarState war) {
        wars.put(war.id(), war);
        m_77762_();
    }

    public void removeWar(UUID warId) {
        // Marks the store dirty only when a war was actually removed.
        changed(wars.remove(warId) != null);
    }

    public void warChanged(UUID warId) {
        m_77762_();
    }


    public Optional<GOTDiplomaticRelationState> diplomaticRelation(UUID first, UUID second) {
        // Goes through pairKey, so asking for (a, b) or (b, a) finds the same relation.
        return Optional.ofNullable(relations.get(pairKey(first, second)));
    }

    public GOTDiplomaticRelationState diplomaticRelationOrCreate(UUID first, UUID second) {
        // Creating a relation marks the store dirty. The pact order passed in is kept inside the
        // new relation.
        return relations.computeIfAbsent(pairKey(first, second), key -> {
            m_77762_();
            return new GOTDiplomaticRelationState(first, second);
        });
    }

    public Optional<GOTPactDebtState> debt(UUID debtorPactId, UUID creditorPactId) {
        // The lookup is ordered: a debt from A to B is not found when asking whether B owes A.
        return debts.stream().filter(debt -> debt.debtorPactId().equals(debtorPactId)
                && debt.creditorPactId().equals(creditorPactId)).findFirst();
    }

    public Collection<GOTPactDebtState> allDebts() {
        return List.copyOf(debts);
    }

    /** Adds to an existing debt between the same two pacts, else records a new one. */
    public GOTPactDebtState addDebt(UUID debtorPactId, UUID creditorPactId, long amount, long dailyInstalment,
                                    int garnishmentPercent, long now) {
        GOTPactDebtState debt = debt(debtorPactId, creditorPactId).orElse(null);
        if (debt == null) {
            // A new debt starts at 0 and receives the amount through add below, just as an
            // existing one does. The instalment and garnishment given here apply only to a new
            // debt; an existing debt keeps its own.
            debt = new GOTPactDebtState(debtorPactId, creditorPactId, 0L, dailyInstalment, garnishmentPercent, now);
            debts.add(debt);
        }
        debt.add(amount);
        m_77762_();
        return debt;
    }

    public void removeDebt(GOTPactDebtState debt) {
        // Removal goes by list equality, and the store is marked dirty even when the debt was not
        // in the list.
        debts.remove(debt);
        m_77762_();
    }


    private static String pairKey(UUID first, UUID second) {
        // Orders the two ids by UUID comparison, so both argument orders build the same key. Two
        // equal ids give "a|a".
        return first.compareTo(second) <= 0 ? first + "|" + second : second + "|" + first;
    }

    private static boolean missing(UUID pactId, Predicate<UUID> stillExists) {
        // A canonical pact id is never missing, whatever the predicate says; only other ids are
        // tested.
        return GOTCanonicalPacts.byId(pactId).isEmpty() && !stillExists.test(pactId);
    }

    private static int removeMissing(Map<UUID, ?> map, Predicate<UUID> stillExists) {
        int before = map.size();
        // Removing through keySet drops the whole map entry along with its key.
        map.keySet().removeIf(id -> missing(id, stillExists));
        return before - map.size();
    }

    private boolean changed(boolean changed) {
        // Marks the store dirty only on a real change and passes the flag back, so callers can
        // return it directly.
        if (changed) {
            m_77762_();
        }
        return changed;
    }

    private int changed(int count) {
        if (count > 0) {
            m_77762_();
        }
        return count;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Each collection becomes a list of its entries' own tags, in map or list order.
        tag.m_128365_("Stockpiles", list(stockpiles.values(), GOTPactStockpileState::save));
        tag.m_128365_("Workforces", list(workforces.values(), GOTPactWorkforceState::save));
        tag.m_128365_("Military", list(military.values(), GOTPactMilitaryState::save));
        tag.m_128365_("Armies", list(armies.values(), GOTPactArmyState::save));
        tag.m_128365_("CanonicalPacts", list(canonicalPacts.values(), GOTCanonicalPactState::save));
        tag.m_128365_("Relations", list(relations.values(), GOTDiplomaticRelationState::save));
        tag.m_128365_("Debts", list(debts, GOTPactDebtState::save));
        tag.m_128365_("Battles", list(battles.values(), GOTBattleState::save));
        tag.m_128365_("Wars", list(wars.values(), GOTWarState::save));
        ListTag treasuryList = new ListTag();
        treasuries.forEach((pact, balance) -> {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Pact", pact);
            entry.m_128356_("Balance", balance);
            treasuryList.add(entry);
        });
        tag.m_128365_("Treasuries", treasuryList);
        ListTag waypointList = new ListTag();
        // Only controlled waypoints are written. After load, the others keep the uncontrolled
        // default set by the constructor.
        for (WaypointState state : waypoints.values()) {
            if (state.controller != null) {
                CompoundTag entry = new CompoundTag();
                entry.m_128359_("Waypoint", state.waypoint.name());
                entry.m_128362_("Pact", state.controller);
                waypointList.add(entry);
            }
        }
        tag.m_128365_("Waypoints", waypointList);
        return tag;
    }

    /** Entries that fail to load are dropped. */
    public static GOTConquestSavedData load(CompoundTag tag) {
        // Built from the constructor rather than create, so a loaded store is never seeded again.
        GOTConquestSavedData data = new GOTConquestSavedData();
        read(tag, "Stockpiles", GOTPactStockpileState::load, state -> data.stockpiles.put(state.pactId(), state));
        read(tag, "Workforces", GOTPactWorkforceState::load, state -> data.workforces.put(state.pactId(), state));
        read(tag, "Military", GOTPactMilitaryState::load, state -> data.military.put(state.pactId(), state));
        read(tag, "Armies", GOTPactArmyState::load, state -> data.armies.put(state.pactId(), state));
        read(tag, "CanonicalPacts", GOTCanonicalPactState::load, state -> data.canonicalPacts.put(state.pactId(), state));
        // The key is rebuilt from the stored pact ids, so it matches what pairKey gives at run
        // time.
        read(tag, "Relations", GOTDiplomaticRelationState::load,
                state -> data.relations.put(pairKey(state.firstPactId(), state.secondPactId()), state));
        read(tag, "Debts", GOTPactDebtState::load, data.debts::add);
        read(tag, "Battles", GOTBattleState::load, battle -> data.battles.put(battle.id(), battle));
        read(tag, "Wars", GOTWarState::load, war -> data.wars.put(war.id(), war));
        // Entries that fail the Pact check load as null and are skipped. Negative stored balances
        // are raised to 0.
        read(tag, "Treasuries", entry -> entry.m_128403_("Pact") ? entry : null,
                entry -> data.treasuries.put(entry.m_128342_("Pact"), Math.max(0L, entry.m_128454_("Balance"))));
        read(tag, "Waypoints", entry -> entry.m_128403_("Pact") ? entry : null, entry -> {
            // A name that matches no constant is skipped, and that waypoint stays uncontrolled.
            GOTWaypoint waypoint = GOTWaypoint.waypointForName(entry.m_128461_("Waypoint"));
            if (waypoint != null) {
                data.waypoints.put(waypoint, new WaypointState(waypoint, entry.m_128342_("Pact")));
            }
        });
        return data;
    }

    private static <T> ListTag list(Collection<T> values, Function<T, CompoundTag> save) {
        ListTag list = new ListTag();
        values.forEach(value -> list.add(save.apply(value)));
        return list;
    }

    private static <T> void read(CompoundTag tag, String key, Function<CompoundTag, T> load, Consumer<T> sink) {
        ListTag list = tag.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) {
            T value = load.apply(list.m_128728_(i));
            // Loaders return null for entries they reject, and read skips those instead of storing
            // them.
            if (value != null) {
                sink.accept(value);
            }
        }
    }

    /** Which pact, if any, controls one waypoint. */
    public static final class WaypointState {
        /**
         * Fixed at construction; a change of control replaces the whole object instead.
         */
        private final GOTWaypoint waypoint;
        @Nullable
        private final UUID controller;

        private WaypointState(GOTWaypoint waypoint, @Nullable UUID controller) {
            this.waypoint = waypoint;
            this.controller = controller;
        }

        public GOTWaypoint waypoint() {
            return waypoint;
        }

        public Optional<UUID> controllingPact() {
            // Empty when no pact controls the waypoint.
            return Optional.ofNullable(controller);
        }
    }
}
