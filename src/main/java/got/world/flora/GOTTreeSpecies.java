/*
 * Defines the tree species that the flora code works with. Each constant has a lowercase id,
 * suppliers for its log and leaves blocks, a growth Shape and a minimum and maximum height. Most
 * constants take their blocks from GOTBlocks; the VANILLA_ ones, and the leaves of DEAD_OAK and
 * CHARRED, come from Blocks fields. LegacyBiomeTreeCatalog.species maps legacy type strings onto
 * these constants, partly by matching their name() as a prefix, and GOTSaplingBlock holds one of
 * them. Every field is final, and the accessors only read.
 */
package got.world.flora;

import got.GOTBlocks;

import java.util.function.Supplier;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public enum GOTTreeSpecies {
    /**
     * Arguments are id, log supplier, leaves supplier, shape, minimum height and maximum height.
     * In every constant below, the minimum is under the maximum, so the span that randomHeight
     * passes on is at least 4 (MANGROVE, BANANA and PLUM: 5 to 8).
     */
    APPLE("apple", () -> GOTBlocks.APPLE_LOG.get(), () -> GOTBlocks.APPLE_LEAVES.get(), Shape.DECIDUOUS, 4, 8),
    PEAR("pear", () -> GOTBlocks.PEAR_LOG.get(), () -> GOTBlocks.PEAR_LEAVES.get(), Shape.DECIDUOUS, 4, 8),
    CHERRY("cherry", () -> GOTBlocks.CHERRY_LOG.get(), () -> GOTBlocks.CHERRY_LEAVES.get(), Shape.DECIDUOUS, 4, 8),
    MANGO("mango", () -> GOTBlocks.MANGO_LOG.get(), () -> GOTBlocks.MANGO_LEAVES.get(), Shape.DECIDUOUS, 4, 8),
    CATALPA("catalpa", () -> GOTBlocks.CATALPA_LOG.get(), () -> GOTBlocks.CATALPA_LEAVES.get(), Shape.DECIDUOUS, 6, 10),
    IBBINIA("ibbinia", () -> GOTBlocks.IBBINIA_LOG.get(), () -> GOTBlocks.IBBINIA_LEAVES.get(), Shape.CONIFER, 10, 18),
    ULTHOS("ulthos", () -> GOTBlocks.ULTHOS_LOG.get(), () -> GOTBlocks.ULTHOS_LEAVES.get(), Shape.GIANT, 12, 19),
    ULTHOS_RED("ulthos_red", () -> GOTBlocks.ULTHOS_RED_LOG.get(), () -> GOTBlocks.ULTHOS_RED_LEAVES.get(), Shape.GIANT, 12, 20),
    ARAMANT("aramant", () -> GOTBlocks.ARAMANT_LOG.get(), () -> GOTBlocks.ARAMANT_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    BANANA("banana", () -> GOTBlocks.BANANA_LOG.get(), () -> GOTBlocks.BANANA_LEAVES.get(), Shape.PALM, 5, 8),
    BEECH("beech", () -> GOTBlocks.BEECH_LOG.get(), () -> GOTBlocks.BEECH_LEAVES.get(), Shape.DECIDUOUS, 6, 11),
    HOLLY("holly", () -> GOTBlocks.HOLLY_LOG.get(), () -> GOTBlocks.HOLLY_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    DATE_PALM("date_palm", () -> GOTBlocks.DATE_PALM_LOG.get(), () -> GOTBlocks.DATE_PALM_LEAVES.get(), Shape.PALM, 6, 10),
    LARCH("larch", () -> GOTBlocks.LARCH_LOG.get(), () -> GOTBlocks.LARCH_LEAVES.get(), Shape.CONIFER, 8, 15),
    MANGROVE("mangrove", () -> GOTBlocks.MANGROVE_LOG.get(), () -> GOTBlocks.MANGROVE_LEAVES.get(), Shape.MANGROVE, 5, 8),
    MAPLE("maple", () -> GOTBlocks.MAPLE_LOG.get(), () -> GOTBlocks.MAPLE_LEAVES.get(), Shape.DECIDUOUS, 5, 10),
    BAOBAB("baobab", () -> GOTBlocks.BAOBAB_LOG.get(), () -> GOTBlocks.BAOBAB_LEAVES.get(), Shape.BAOBAB, 8, 13),
    CEDAR("cedar", () -> GOTBlocks.CEDAR_LOG.get(), () -> GOTBlocks.CEDAR_LEAVES.get(), Shape.CONIFER, 9, 17),
    CHESTNUT("chestnut", () -> GOTBlocks.CHESTNUT_LOG.get(), () -> GOTBlocks.CHESTNUT_LEAVES.get(), Shape.DECIDUOUS, 6, 11),
    FIR("fir", () -> GOTBlocks.FIR_LOG.get(), () -> GOTBlocks.FIR_LEAVES.get(), Shape.CONIFER, 8, 16),
    LEMON("lemon", () -> GOTBlocks.LEMON_LOG.get(), () -> GOTBlocks.LEMON_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    LIME("lime", () -> GOTBlocks.LIME_LOG.get(), () -> GOTBlocks.LIME_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    ORANGE("orange", () -> GOTBlocks.ORANGE_LOG.get(), () -> GOTBlocks.ORANGE_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    PINE("pine", () -> GOTBlocks.PINE_LOG.get(), () -> GOTBlocks.PINE_LEAVES.get(), Shape.CONIFER, 9, 17),
    CYPRESS("cypress", () -> GOTBlocks.CYPRESS_LOG.get(), () -> GOTBlocks.CYPRESS_LEAVES.get(), Shape.CYPRESS, 9, 17),
    MAHOGANY("mahogany", () -> GOTBlocks.MAHOGANY_LOG.get(), () -> GOTBlocks.MAHOGANY_LEAVES.get(), Shape.TROPICAL, 9, 16),
    OLIVE("olive", () -> GOTBlocks.OLIVE_LOG.get(), () -> GOTBlocks.OLIVE_LEAVES.get(), Shape.SAVANNA, 5, 9),
    WILLOW("willow", () -> GOTBlocks.WILLOW_LOG.get(), () -> GOTBlocks.WILLOW_LEAVES.get(), Shape.WILLOW, 6, 10),
    ALMOND("almond", () -> GOTBlocks.ALMOND_LOG.get(), () -> GOTBlocks.ALMOND_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    ASPEN("aspen", () -> GOTBlocks.ASPEN_LOG.get(), () -> GOTBlocks.ASPEN_LEAVES.get(), Shape.DECIDUOUS, 8, 16),
    FOTINIA("fotinia", () -> GOTBlocks.FOTINIA_LOG.get(), () -> GOTBlocks.FOTINIA_LEAVES.get(), Shape.DECIDUOUS, 5, 9),
    /**
     * Legacy types starting ULTHOS_GREEN_OAK resolve to this constant, not to an ULTHOS one.
     */
    GREEN_OAK("green_oak", () -> GOTBlocks.GREEN_OAK_LOG.get(), () -> GOTBlocks.GREEN_OAK_LEAVES.get(), Shape.GIANT, 9, 16),
    PALM("palm", () -> GOTBlocks.PALM_LOG.get(), () -> GOTBlocks.PALM_LEAVES.get(), Shape.PALM, 7, 12),
    PLUM("plum", () -> GOTBlocks.PLUM_LOG.get(), () -> GOTBlocks.PLUM_LEAVES.get(), Shape.DECIDUOUS, 5, 8),
    POMEGRANATE("pomegranate", () -> GOTBlocks.POMEGRANATE_LOG.get(), () -> GOTBlocks.POMEGRANATE_LEAVES.get(), Shape.SAVANNA, 5, 9),
    REDWOOD("redwood", () -> GOTBlocks.REDWOOD_LOG.get(), () -> GOTBlocks.REDWOOD_LEAVES.get(), Shape.REDWOOD, 18, 30),
    DRAGON("dragon", () -> GOTBlocks.DRAGON_LOG.get(), () -> GOTBlocks.DRAGON_LEAVES.get(), Shape.SAVANNA, 6, 11),
    KANUKA("kanuka", () -> GOTBlocks.KANUKA_LOG.get(), () -> GOTBlocks.KANUKA_LEAVES.get(), Shape.SAVANNA, 5, 9),
    OAK("oak", () -> GOTBlocks.OAK_LOG.get(), () -> GOTBlocks.OAK_LEAVES.get(), Shape.DECIDUOUS, 5, 10),
    WEIRWOOD("weirwood", () -> GOTBlocks.WEIRWOOD_LOG.get(), () -> GOTBlocks.WEIRWOOD_LEAVES.get(), Shape.GIANT, 11, 18),
    /**
     * The VANILLA_ constants have plain ids such as "birch". A legacy type like BIRCH matches no
     * name() beginning VANILLA_, so the catalogue reaches these constants through its own BIRCH,
     * SPRUCE, JUNGLE, ACACIA and DARK_OAK prefixes.
     */
    VANILLA_BIRCH("birch", () -> Blocks.f_50001_, () -> Blocks.f_50052_, Shape.DECIDUOUS, 7, 13),
    VANILLA_SPRUCE("spruce", () -> Blocks.f_50000_, () -> Blocks.f_50051_, Shape.CONIFER, 8, 17),
    VANILLA_ACACIA("acacia", () -> Blocks.f_50003_, () -> Blocks.f_50054_, Shape.SAVANNA, 5, 9),
    VANILLA_JUNGLE("jungle", () -> Blocks.f_50002_, () -> Blocks.f_50053_, Shape.TROPICAL, 9, 17),
    VANILLA_DARK_OAK("dark_oak", () -> Blocks.f_50004_, () -> Blocks.f_50055_, Shape.GIANT, 7, 13),
    /**
     * DEAD_OAK reuses OAK's log and the id "oak". Its leaves supplier and CHARRED's both return
     * Blocks.f_50016_, which makes hasLeaves false for the two of them.
     */
    DEAD_OAK("oak", () -> GOTBlocks.OAK_LOG.get(), () -> Blocks.f_50016_, Shape.DEAD, 5, 10),
    CHARRED("charred", () -> GOTBlocks.CHARRED_LOG.get(), () -> Blocks.f_50016_, Shape.DEAD, 5, 11);

    /**
     * Labels the growth form only; DECIDUOUS covers many species, while CYPRESS, WILLOW, MANGROVE,
     * REDWOOD and BAOBAB each cover one, and nothing in this enum branches on it.
     */
    public enum Shape { DECIDUOUS, CONIFER, CYPRESS, SAVANNA, PALM, WILLOW, MANGROVE, TROPICAL, GIANT, REDWOOD, BAOBAB, DEAD }

    private final String id;
    /**
     * Stored as suppliers, so each log() or leaves() call runs the lambda again and looks up the
     * GOTBlocks entry then, not when the enum is built.
     */
    private final Supplier<Block> log;
    private final Supplier<Block> leaves;
    private final Shape shape;
    /**
     * Read only by randomHeight; neither bound has a getter.
     */
    private final int minimumHeight;
    private final int maximumHeight;

    GOTTreeSpecies(String id, Supplier<Block> log, Supplier<Block> leaves, Shape shape, int minimumHeight, int maximumHeight) {
        this.id = id;
        this.log = log;
        this.leaves = leaves;
        this.shape = shape;
        this.minimumHeight = minimumHeight;
        this.maximumHeight = maximumHeight;
    }

    /**
     * Can differ from name(): VANILLA_BIRCH has "birch" and DEAD_OAK has "oak".
     */
    public String id() {
        return this.id;
    }

    public Block log() {
        return this.log.get();
    }

    public Block leaves() {
        return this.leaves.get();
    }

    public Shape shape() {
        return this.shape;
    }

    /**
     * Adds minimumHeight to what m_188503_ returns for the span maximumHeight - minimumHeight + 1.
     * For APPLE (4, 8) that span is 5; for REDWOOD (18, 30) it is 13.
     */
    public int randomHeight(RandomSource random) {
        return this.minimumHeight + random.m_188503_(this.maximumHeight - this.minimumHeight + 1);
    }

    /**
     * Compares the resolved leaves block by identity, so it calls the supplier each time.
     */
    public boolean hasLeaves() {
        return this.leaves() != Blocks.f_50016_;
    }

    /**
     * Built from id, not name(): VANILLA_BIRCH gives "birch_fallen_leaves", and both OAK and
     * DEAD_OAK give "oak_fallen_leaves".
     */
    public String fallenLeavesId() {
        return this.id + "_fallen_leaves";
    }
}
