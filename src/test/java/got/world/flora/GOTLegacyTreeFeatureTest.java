/*
 * Generates chunks for the got:north biome and for a biome id that has no tree palette, then scans
 * for log blocks. North chunks must grow at least one tree, and only trees from the palette. The
 * unknown biome must grow none.
 */
package got.world.flora;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTLegacyTreeFeatureTest {

    /**
     * Scans x from cx*16-6 to cx*16+21, y from 64 to 100 and z from -6 to 21. The box is 6 blocks
     * wider than the chunk on each side, so logs that spread past the edge still count; for cx 4
     * the x range is 58 to 85.
     */
    private static Set<Block> logsAround(ServerLevel level, int cx) {
        Set<Block> logs = new HashSet<>();
        for (BlockPos p : BlockPos.m_121940_(new BlockPos(cx * 16 - 6, 64, -6), new BlockPos(cx * 16 + 21, 100, 21)))
            if (level.m_8055_(p).m_204336_(BlockTags.f_13106_))
                logs.add(level.m_8055_(p).m_60734_());
        return logs;
    }

    @Test
    void generatedChunkGetsTreesFromItsBiomePaletteAndNoneWithoutOne() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        // got:north: PINE, FIR, SPRUCE (the vanilla feature) and WEIRWOOD
        Set<Block> palette = Set.of(GOTBlocks.PINE_LOG.get(), GOTBlocks.FIR_LOG.get(), Blocks.f_50000_, GOTBlocks.WEIRWOOD_LOG.get());
        // Chunks 0, 4 and 8 are 64 blocks apart, so their 28-block scan boxes never overlap.
        for (int cx = 0; cx < 3; cx++)
            level.generateChunk(cx * 4, 0, new ResourceLocation("got", "north"));
        Set<Block> grown = new HashSet<>();
        for (int cx = 0; cx < 3; cx++)
            grown.addAll(logsAround(level, cx * 4));
        assertFalse(grown.isEmpty());
        // Every log found must belong to the palette, and the set that was found is printed on
        // failure.
        assertTrue(palette.containsAll(grown), grown.toString());

        // a biome without a palette still gets an attempt, whose null choice places nothing
        for (int cx = 20; cx < 23; cx++) {
            level.generateChunk(cx * 4, 0, new ResourceLocation("got", "nowhere"));
            assertEquals(Set.of(), logsAround(level, cx * 4));
        }
    }
}
