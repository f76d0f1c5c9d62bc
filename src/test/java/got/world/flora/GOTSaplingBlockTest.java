/*
 * Plants saplings directly in the level and grows them with bone meal applied as a block use. The
 * server, player and level are instance fields, so JUnit's new instance for each test gives every
 * test method a fresh server. Species are planted 40 blocks apart along x at height 64 so that
 * neighbouring trees stay out of each other's scan boxes. The tests cover one tree of each shape,
 * a sapling that cannot grow on stone, and the hanging blocks some species add.
 */
package got.world.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTSaplingBlockTest {
    // One species per shape; OAK is in no sapling group and grows through the oak fallback.
    private static final List<GOTTreeSpecies> ONE_PER_SHAPE = List.of(GOTTreeSpecies.OAK, GOTTreeSpecies.PINE,
            GOTTreeSpecies.CYPRESS, GOTTreeSpecies.OLIVE, GOTTreeSpecies.PALM, GOTTreeSpecies.WILLOW, GOTTreeSpecies.MANGROVE,
            GOTTreeSpecies.MAHOGANY, GOTTreeSpecies.WEIRWOOD, GOTTreeSpecies.REDWOOD, GOTTreeSpecies.BAOBAB, GOTTreeSpecies.CHARRED);

    private final StandInLauncher host = StandInLauncher.start();
    private final ServerPlayer player = host.login("Gardener");
    private final ServerLevel level = host.server().m_129783_();

    /** Bone meal on the sapling until it is one no more, at most 40 times. */
    private void boneMeal(BlockPos sapling) {
        // A stack of 64 is more than the 40 uses the loop allows, so the hand never runs empty.
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("bone_meal")), 64));
        // The loop stops once the block is no longer a sapling, so a grown tree gets no more bone
        // meal. A sapling that never grows stops after 40 uses.
        for (int i = 0; i < 40 && level.m_8055_(sapling).m_60734_() instanceof SaplingBlock; i++)
            level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(sapling, Direction.UP));
    }

    private BlockPos plant(GOTTreeSpecies species, int x, Block ground) {
        BlockPos pos = new BlockPos(x, 64, 0);
        // The ground goes in first so the sapling already has it below when it is placed.
        level.m_7731_(pos.m_7495_(), ground.m_49966_(), 3);
        level.m_7731_(pos, GOTBlocks.SAPLINGS.get(species).get().m_49966_(), 3);
        return pos;
    }

    @Test
    void boneMealGrowsASaplingOfEachShapeIntoItsSpeciesTree() {
        for (int i = 0; i < ONE_PER_SHAPE.size(); i++) {
            GOTTreeSpecies species = ONE_PER_SHAPE.get(i);
            // x = i * 40 keeps each tree's 17-block-wide scan box clear of the next one.
            BlockPos sapling = plant(species, i * 40, Blocks.f_50493_);
            boneMeal(sapling);
            // A grown tree leaves a log of its species where the sapling stood.
            assertEquals(species.log(), level.m_8055_(sapling).m_60734_(), species.name());
            int leaves = 0;
            // Scans a box 17 by 35 by 17 from the sapling's level upward. Every log and leaf must
            // be the species' own, and every leaf must read below 7 on the distance property,
            // meaning a log is within reach.
            for (BlockPos p : BlockPos.m_121940_(sapling.m_7918_(-8, 0, -8), sapling.m_7918_(8, 34, 8))) {
                BlockState state = level.m_8055_(p);
                if (state.m_204336_(BlockTags.f_13106_))
                    assertEquals(species.log(), state.m_60734_(), species + " log at " + p);
                if (state.m_204336_(BlockTags.f_13035_)) {
                    leaves++;
                    assertEquals(species.leaves(), state.m_60734_(), species + " leaves at " + p);
                    assertTrue(state.m_61143_(LeavesBlock.f_54418_) < 7, species + " leaves out of a log's reach at " + p);
                }
            }
            // Species without leaves must grow none at all, and every other species must grow at
            // least one leaf.
            assertEquals(species.hasLeaves(), leaves > 0, species.name());
        }
    }

    @Test
    void saplingOnStoneRipensButDoesNotGrow() {
        // An apple sapling is set on stone, which it cannot grow on.
        BlockPos sapling = plant(GOTTreeSpecies.APPLE, 0, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("stone")));
        boneMeal(sapling);
        BlockState state = level.m_8055_(sapling);
        assertEquals(GOTBlocks.SAPLINGS.get(GOTTreeSpecies.APPLE).get(), state.m_60734_());
        // The stage reaches 1, so bone meal advanced it, yet no tree was placed.
        assertEquals(1, state.m_61143_(SaplingBlock.f_55973_));
        assertFalse(level.m_8055_(sapling.m_7494_()).m_204336_(BlockTags.f_13106_));
    }

    @Test
    void willowsHangVinesAndBananaAndDatePalmsBearFruit() {
        List<GOTTreeSpecies> species = List.of(GOTTreeSpecies.WILLOW, GOTTreeSpecies.BANANA, GOTTreeSpecies.DATE_PALM);
        // Pairs with the species list by index: willow with vines, banana with bananas, date palm
        // with dates.
        List<Block> hung = List.of(GOTBlocks.WILLOW_VINES.get(), GOTBlocks.BANANA.get(), GOTBlocks.DATE.get());
        for (int i = 0; i < 3; i++) {
            BlockPos sapling = plant(species.get(i), i * 40, Blocks.f_50493_);
            boneMeal(sapling);
            int found = 0;
            // Checks an 11 by 17 by 11 box around the sapling, where one matching block is enough.
            for (BlockPos p : BlockPos.m_121940_(sapling.m_7918_(-5, 0, -5), sapling.m_7918_(5, 16, 5)))
                if (level.m_8055_(p).m_60713_(hung.get(i)))
                    found++;
            assertTrue(found > 0, species.get(i).name());
        }
    }
}
