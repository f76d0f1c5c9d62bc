/*
 * Tracks one pact's hired workers, keyed by entity id, along with two clocks. One clock marks when
 * production was last accounted for; the other marks when the record last changed. enroll,
 * setProductionClock, and removals that actually remove something all move the update clock
 * through touch. productionGroups folds the workers into counts per profession and normalized
 * region. load rebuilds the state from save's NBT and drops worker entries it cannot read.
 */
package got.conquest.economy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * The hired workers of one pact, keyed by entity id, and the clock of their daily production.
 */
public final class GOTPactWorkforceState {
    private final UUID pactId;
    /**
     * Insertion order drives the order of productionGroups and save. Putting an existing key again
     * replaces the value but keeps its original position.
     */
    private final LinkedHashMap<UUID, HiredWorker> workers = new LinkedHashMap<>();
    private long lastProductionGameTime;
    private long lastUpdatedGameTime;

    public GOTPactWorkforceState(UUID pactId, long gameTime) {
        if (pactId == null) {
            throw new IllegalArgumentException("Pact id cannot be null");
        }
        this.pactId = pactId;
        this.lastProductionGameTime = Math.max(0L, gameTime);
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    public UUID pactId() {
        return pactId;
    }

    public int totalWorkers(GOTWorkerProfession profession) {
        // A linear scan over all workers, narrowed to int.
        return (int) workers.values().stream().filter(worker -> worker.profession() == profession).count();
    }

    public boolean containsWorker(UUID entityId) {
        return workers.containsKey(entityId);
    }

    public long lastProductionGameTime() {
        return lastProductionGameTime;
    }

    /** Workers grouped by profession and normalized region, in first-enrolled order. */
    public List<ProductionGroup> productionGroups() {
        LinkedHashMap<String, ProductionGroup> groups = new LinkedHashMap<>();
        for (HiredWorker worker : workers.values()) {
            // Regions are stored raw and normalized only here, so "Reach " and "reach" land in the
            // same group.
            String region = normalizeRegion(worker.region());
            // Example: farmers in "Reach " and "reach" plus a miner with a blank region give
            // FARMER|reach with 2 workers and MINER|generic with 1. merge inserts the first worker
            // with a count of 1 and bumps the count for each later one.
            groups.merge(worker.profession().name() + "|" + region, new ProductionGroup(worker.profession(), region, 1),
                    (a, b) -> new ProductionGroup(a.profession(), a.region(), a.workers() + 1));
        }
        // An unmodifiable snapshot; later enrolments do not change it.
        return List.copyOf(groups.values());
    }

    /** Enrolling the same entity again replaces its record. */
    public void enroll(HiredWorker worker, long gameTime) {
        workers.put(worker.entityId(), worker);
        touch(gameTime);
    }

    public boolean removeWorker(UUID entityId, long gameTime) {
        if (workers.remove(entityId) == null) {
            return false;
        }
        touch(gameTime);
        return true;
    }

    public int removeOwnedBy(UUID ownerId, long gameTime) {
        // The ids are collected into a list before removing anything, because removing from the
        // map while streaming its values would throw ConcurrentModificationException.
        List<UUID> ids = workers.values().stream().filter(worker -> worker.ownerId().equals(ownerId))
                .map(HiredWorker::entityId).toList();
        ids.forEach(workers::remove);
        // The update clock moves only when something was actually removed.
        if (!ids.isEmpty()) {
            touch(gameTime);
        }
        return ids.size();
    }

    public void setProductionClock(long clock, long gameTime) {
        // A negative clock is stored as 0.
        this.lastProductionGameTime = Math.max(0L, clock);
        touch(gameTime);
    }

    public void recordProduction(long periods, long newClock, long gameTime) {
        setProductionClock(newClock, gameTime);
    }

    private void touch(long gameTime) {
        this.lastUpdatedGameTime = Math.max(0L, gameTime);
    }

    /** Trimmed and lower-cased, so faction ids such as "reach" pass unchanged; blank becomes "generic". */
    public static String normalizeRegion(String region) {
        if (region == null || region.isBlank()) {
            return "generic";
        }
        // Locale.ROOT keeps case folding the same whatever the server's default locale is.
        return region.trim().toLowerCase(Locale.ROOT);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Pact", pactId);
        tag.m_128356_("LastProductionGameTime", lastProductionGameTime);
        tag.m_128356_("LastUpdatedGameTime", lastUpdatedGameTime);
        ListTag list = new ListTag();
        for (HiredWorker worker : workers.values()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Entity", worker.entityId());
            entry.m_128362_("Owner", worker.ownerId());
            entry.m_128359_("Profession", worker.profession().name());
            entry.m_128359_("Role", worker.roleId());
            // The region is written as given, not normalized.
            entry.m_128359_("Region", worker.region());
            list.add(entry);
        }
        tag.m_128365_("Workers", list);
        return tag;
    }

    public static GOTPactWorkforceState load(CompoundTag tag) {
        if (tag == null || !tag.m_128403_("Pact")) {
            return null;
        }
        // The constructor seeds both clocks from LastUpdatedGameTime, then the production clock is
        // overwritten on the next line.
        GOTPactWorkforceState state = new GOTPactWorkforceState(tag.m_128342_("Pact"), tag.m_128454_("LastUpdatedGameTime"));
        state.lastProductionGameTime = Math.max(0L, tag.m_128454_("LastProductionGameTime"));
        // Type 10 is the NBT compound tag type, so only compound entries are read.
        ListTag list = tag.m_128437_("Workers", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            GOTWorkerProfession profession = profession(entry.m_128461_("Profession"));
            // Entries with a missing id or an unknown profession are dropped.
            if (profession != null && entry.m_128403_("Entity") && entry.m_128403_("Owner")) {
                HiredWorker worker = new HiredWorker(entry.m_128342_("Entity"), entry.m_128342_("Owner"), profession,
                        entry.m_128461_("Role"), entry.m_128461_("Region"));
                // If two entries share an entity id, the later one wins.
                state.workers.put(worker.entityId(), worker);
            }
        }
        return state;
    }

    /**
     * A case-sensitive match against the enum constant names that save writes. Any other name
     * gives null, which makes load skip the entry.
     */
    private static GOTWorkerProfession profession(String name) {
        for (GOTWorkerProfession profession : GOTWorkerProfession.values()) {
            if (profession.name().equals(name)) {
                return profession;
            }
        }
        return null;
    }

    public record HiredWorker(UUID entityId, UUID ownerId, GOTWorkerProfession profession, String roleId, String region) {
    }

    public record ProductionGroup(GOTWorkerProfession profession, String region, int workers) {
    }
}
