/*
 * Stores a civilian's labour assignment in one compound tag kept under ROOT inside the entity's
 * persistent data, and reads it back as an immutable Snapshot. Every mutator follows the same
 * pattern: fetch the ROOT tag, change a few keys, then hand the tag back under ROOT. get() applies
 * the same clamps and fallbacks the writers use (radius 4 to 64, foundation index 0 to 25,
 * non-negative ticks and cursor, at most eight distinct plots), so a missing or hand-edited tag
 * still yields values in range. The event handlers read a fresh Snapshot on each call instead of
 * keeping one.
 */
package got.conquest.workforce;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Persistent physical labour payload grafted onto a civilian entity. */
public final class GOTCivilianWorkData {
    /**
     * All work state sits under this single key, which lets clear() wipe it with one removal.
     */
    private static final String ROOT = "GOTCivilianWork";
    private static final int DEFAULT_RADIUS = 16;
    /**
     * Enforced in three places: readFieldPlots, addFieldPlot and writeFieldPlots, so the stored
     * list can never grow past eight entries.
     */
    private static final int MAX_FARM_PLOTS = 8;

    private GOTCivilianWorkData() {
    }

    /**
     * Builds the whole Snapshot in one pass; absent keys fall back to defaults rather than
     * failing, so this is usable on any entity, trained or not.
     */
    public static Snapshot get(Entity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        GOTCivilianProfession profession = GOTCivilianProfession.parse(root.m_128461_("Profession"));
        // Trainer and pact stay null unless the tag actually holds them, matching train(), which
        // removes the keys for null arguments.
        UUID trainer = root.m_128403_("Trainer") ? root.m_128342_("Trainer") : null;
        UUID pact = root.m_128403_("Pact") ? root.m_128342_("Pact") : null;
        ResourceLocation dimension = ResourceLocation.m_135820_(root.m_128461_("Dimension"));
        // The coordinates are read only when HasWorksite is set; clearWorksite sets it false and
        // removes them.
        BlockPos worksite = root.m_128471_("HasWorksite")
                ? new BlockPos(root.m_128451_("WorkX"), root.m_128451_("WorkY"), root.m_128451_("WorkZ"))
                : null;
        GOTWorksiteType worksiteType = parseWorksiteType(root.m_128461_("WorksiteType"));
        // An absent key gives 16; a stored value is clamped, so 100 reads as 64 and 2 reads as 4.
        int radius = Math.max(4, Math.min(64, root.m_128441_("Radius") ? root.m_128451_("Radius") : DEFAULT_RADIUS));
        ResourceLocation foundationMaterial = ResourceLocation.m_135820_(root.m_128461_("FoundationMaterial"));
        int foundationIndex = Math.max(0, Math.min(25, root.m_128451_("FoundationIndex")));
        // The order counts as active only with the flag set, a non-null material and unfinished
        // steps; an index of 25 reads as inactive even if the flag was left true.
        boolean foundationActive = root.m_128471_("FoundationActive")
                && foundationMaterial != null
                && foundationIndex < 25;
        int scanCursor = Math.max(0, root.m_128451_("ScanCursor"));
        GOTPhysicalProductionType productionType = GOTPhysicalProductionType.parse(root.m_128461_("ProductionType"));
        long lastProductionTick = Math.max(0L, root.m_128454_("LastProductionTick"));
        long lastServiceTick = Math.max(0L, root.m_128454_("LastServiceTick"));
        List<BlockPos> fieldPlots = readFieldPlots(root);
        return new Snapshot(profession, trainer, pact, dimension, worksite, worksiteType, radius,
                new FoundationOrder(foundationActive, foundationMaterial, foundationIndex), scanCursor, fieldPlots,
                productionType, lastProductionTick, lastServiceTick);
    }

    /**
     * Only Radius and ProductionType are seeded, and only when absent, so retraining a civilian
     * keeps its earlier radius and production choice; a null profession is stored as UNTRAINED.
     */
    public static void train(Entity entity, GOTCivilianProfession profession, UUID trainer, UUID pact) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128359_("Profession", (profession == null ? GOTCivilianProfession.UNTRAINED : profession).name());
        if (trainer == null) root.m_128473_("Trainer"); else root.m_128362_("Trainer", trainer);
        if (pact == null) root.m_128473_("Pact"); else root.m_128362_("Pact", pact);
        if (!root.m_128441_("Radius")) root.m_128405_("Radius", DEFAULT_RADIUS);
        if (!root.m_128441_("ProductionType")) root.m_128359_("ProductionType", GOTPhysicalProductionType.LUMBERJACK.name());
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static void assignWorksite(Entity entity, ResourceKey<Level> dimension, BlockPos worksite,
                                      GOTWorksiteType worksiteType, int radius) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        // Any null argument clears the worksite instead, which also drops field plots and resets
        // the scan cursor.
        if (dimension == null || worksite == null || worksiteType == null) {
            clearWorksite(root);
        } else {
            root.m_128379_("HasWorksite", true);
            root.m_128359_("Dimension", dimension.m_135782_().toString());
            root.m_128405_("WorkX", worksite.m_123341_());
            root.m_128405_("WorkY", worksite.m_123342_());
            root.m_128405_("WorkZ", worksite.m_123343_());
            root.m_128359_("WorksiteType", worksiteType.name());
            // Stored clamped, so a radius of 80 is saved as 64 and get() returns the same value.
            root.m_128405_("Radius", Math.max(4, Math.min(64, radius)));
        }
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    /** Adds a field plot to the civilian's assigned set. Idempotent. */
    public static boolean addFieldPlot(Entity entity, BlockPos plot) {
        // Returns false without writing when the plot is null, already listed, or the list already
        // holds eight.
        if (plot == null) return false;
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        List<BlockPos> plots = new ArrayList<>(readFieldPlots(root));
        if (plots.contains(plot)) return false;
        if (plots.size() >= MAX_FARM_PLOTS) return false;
        // The list is rebuilt from storage each call, so the eight-plot limit and duplicate check
        // always see the persisted state.
        plots.add(plot.m_7949_());
        writeFieldPlots(root, plots);
        entity.getPersistentData().m_128365_(ROOT, root);
        return true;
    }

    public static void clearFieldPlots(Entity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128473_("FieldPlots");
        // Resetting the cursor with the plots keeps it from pointing past an emptied list.
        root.m_128405_("ScanCursor", 0);
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static int maxFarmPlots() {
        return MAX_FARM_PLOTS;
    }

    public static void setProductionType(Entity entity, GOTPhysicalProductionType type) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        // A null type falls back to LUMBERJACK, the same default get() uses for an unreadable
        // value.
        root.m_128359_("ProductionType", (type == null ? GOTPhysicalProductionType.LUMBERJACK : type).name());
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static void setLastProductionTick(Entity entity, long tick) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128356_("LastProductionTick", Math.max(0L, tick));
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static void setLastServiceTick(Entity entity, long tick) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128356_("LastServiceTick", Math.max(0L, tick));
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    /**
     * Queuing always restarts at step 0; a null material turns the order off and removes the
     * stored material.
     */
    public static void queueFoundation(Entity entity, ResourceLocation material) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128379_("FoundationActive", material != null);
        if (material == null) root.m_128473_("FoundationMaterial");
        else root.m_128359_("FoundationMaterial", material.toString());
        root.m_128405_("FoundationIndex", 0);
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    /**
     * The index is clamped to 0..25; reaching 25 ends the order, so advanceFoundation(e, 30)
     * stores 25 and inactive.
     */
    public static void advanceFoundation(Entity entity, int nextIndex) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        int index = Math.max(0, Math.min(25, nextIndex));
        root.m_128405_("FoundationIndex", index);
        if (index >= 25) root.m_128379_("FoundationActive", false);
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    /**
     * Unlike queueFoundation(null), this removes all three keys rather than leaving an index of 0
     * behind.
     */
    public static void clearFoundation(Entity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128473_("FoundationActive");
        root.m_128473_("FoundationMaterial");
        root.m_128473_("FoundationIndex");
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static void setScanCursor(Entity entity, int cursor) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        root.m_128405_("ScanCursor", Math.max(0, cursor));
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    public static void clearWorksite(Entity entity) {
        CompoundTag root = entity.getPersistentData().m_128469_(ROOT);
        clearWorksite(root);
        entity.getPersistentData().m_128365_(ROOT, root);
    }

    /**
     * Drops the whole payload, returning the entity to the untrained defaults of get().
     */
    public static void clear(Entity entity) { entity.getPersistentData().m_128473_(ROOT); }

    /**
     * Shared by assignWorksite and clearWorksite; Radius is kept, so a later assignment without a
     * new value still has one.
     */
    private static void clearWorksite(CompoundTag root) {
        root.m_128379_("HasWorksite", false);
        root.m_128473_("Dimension");
        root.m_128473_("WorkX");
        root.m_128473_("WorkY");
        root.m_128473_("WorkZ");
        root.m_128473_("WorksiteType");
        root.m_128473_("FieldPlots");
        root.m_128405_("ScanCursor", 0);
    }

    /**
     * Exact-case lookup only, with null for blank or unknown names, which makes
     * Snapshot.hasWorksite() false.
     */
    private static GOTWorksiteType parseWorksiteType(String raw) {
        if (raw == null || raw.isBlank()) return null;
        try { return GOTWorksiteType.valueOf(raw); }
        catch (IllegalArgumentException ignored) { return null; }
    }

    /**
     * Decodes stored longs in order, skipping repeats and stopping at eight; for stored values a,
     * a, b this yields a, b.
     */
    private static List<BlockPos> readFieldPlots(CompoundTag root) {
        long[] encoded = root.m_128467_("FieldPlots");
        List<BlockPos> plots = new ArrayList<>(Math.min(encoded.length, MAX_FARM_PLOTS));
        for (int i = 0; i < encoded.length && plots.size() < MAX_FARM_PLOTS; i++) {
            BlockPos pos = BlockPos.m_122022_(encoded[i]);
            if (!plots.contains(pos)) plots.add(pos);
        }
        // The returned list is unmodifiable, so callers must copy it before changing it, as
        // addFieldPlot does.
        return List.copyOf(plots);
    }

    private static void writeFieldPlots(CompoundTag root, List<BlockPos> plots) {
        // limit guards the cap even if a caller passes more than eight positions.
        long[] encoded = plots.stream().limit(MAX_FARM_PLOTS).mapToLong(BlockPos::m_121878_).toArray();
        root.m_128388_("FieldPlots", encoded);
    }

    /**
     * A single pending foundation of 25 steps; {@code active} is false once all steps are done
     * or no material was queued.
     */
    public record FoundationOrder(boolean active, ResourceLocation material, int index) {
        public int remaining() {
            // An active order at index 10 has 15 steps left; an inactive one reports 0 whatever
            // its index.
            return active ? Math.max(0, 25 - index) : 0;
        }
    }

    public record Snapshot(GOTCivilianProfession profession,
                           UUID trainerId,
                           UUID pactId,
                           ResourceLocation dimension,
                           BlockPos worksite,
                           GOTWorksiteType worksiteType,
                           int radius,
                           FoundationOrder foundation,
                           int scanCursor,
                           List<BlockPos> fieldPlots,
                           GOTPhysicalProductionType productionType,
                           long lastProductionTick,
                           long lastServiceTick) {
        public boolean trained() { return profession != GOTCivilianProfession.UNTRAINED; }
        /**
         * All three parts are required, so an unknown stored type disables the worksite even when
         * coordinates exist.
         */
        public boolean hasWorksite() { return dimension != null && worksite != null && worksiteType != null; }
        public Optional<BlockPos> worksiteOptional() { return Optional.ofNullable(worksite); }
    }
}
