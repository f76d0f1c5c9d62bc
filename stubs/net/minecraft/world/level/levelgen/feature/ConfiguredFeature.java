// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.levelgen.feature;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/** A feature with its configuration, placed through a plain placer function. Static init registers the vanilla trees the mod and the oak sapling name. */
public class ConfiguredFeature<FC, F> {
    static {
        tree("oak", "oak", 4, 3); tree("birch", "birch", 5, 3); tree("spruce", "spruce", 6, 4);
        tree("jungle_tree", "jungle", 4, 9); tree("acacia", "acacia", 5, 3); tree("dark_oak", "dark_oak", 6, 3);
    }

    @FunctionalInterface
    public interface Placer {
        boolean place(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin);
    }

    private final Placer placer;

    /**
     * Takes a plain placer here. Minecraft's ConfiguredFeature pairs a Feature with its
     * configuration and places through that feature.
     */
    public ConfiguredFeature(Placer placer) { this.placer = placer; }

    /** place: true when the feature was placed. */
    public boolean m_224953_(WorldGenLevel level, ChunkGenerator generator, RandomSource random, BlockPos origin) { return placer.place(level, generator, random, origin); }

    /**
     * Every tree registered here grows as one straight trunk with a small crown, dark oak and
     * jungle included. Minecraft's tree features build trunks and foliage with their own placers,
     * such as dark oak's two-by-two trunk.
     */
    private static void tree(String id, String wood, int baseHeight, int extraHeight) {
        Block log = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(wood + "_log")), leaves = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(wood + "_leaves"));
        ForgeRegistry.of(Registries.f_256911_).register(new ResourceLocation(id), new ConfiguredFeature<>(
            (level, gen, random, origin) -> straightTree(level, random, origin, log, leaves, baseHeight + random.m_188503_(extraHeight))));
    }

    /** A straight trunk of height logs with a leaf crown around its top; fails when the trunk is blocked. */
    private static boolean straightTree(WorldGenLevel level, RandomSource random, BlockPos origin, Block log, Block leaves, int height) {
        if (origin.m_123342_() <= level.m_141937_() || origin.m_123342_() + height + 1 >= level.m_151558_()) return false;
        for (int y = 0; y <= height; y++) if (!free(level, origin.m_7918_(0, y, 0))) return false;
        BlockPos below = origin.m_7495_();
        if (level.m_8055_(below).m_60713_(Blocks.f_50440_) || level.m_8055_(below).m_60713_(Blocks.f_50093_)) level.m_7731_(below, Blocks.f_50493_.m_49966_(), 19);
        for (int y = 0; y < height; y++) level.m_7731_(origin.m_7918_(0, y, 0), log.m_49966_(), 19);
        for (int dy = -2; dy <= 1; dy++) {
            int r = dy >= 0 ? 1 : 2;
            for (int dx = -r; dx <= r; dx++)
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.abs(dx) == r && Math.abs(dz) == r && (dy == 1 || random.m_188503_(2) == 0)) continue;
                    BlockPos p = origin.m_7918_(dx, height - 1 + dy, dz);
                    if (!level.m_8055_(p).m_60795_() && !level.m_8055_(p).m_247087_()) continue;
                    int distance = Math.max(1, Math.abs(dx) + Math.abs(dz) + Math.max(0, dy));
                    BlockState state = leaves.m_49966_();
                    if (state.m_61138_(LeavesBlock.f_54418_)) state = state.m_61124_(LeavesBlock.f_54418_, Math.min(7, distance));
                    level.m_7731_(p, state, 19);
                }
        }
        return true;
    }

    private static boolean free(WorldGenLevel level, BlockPos p) {
        BlockState s = level.m_8055_(p);
        return s.m_60795_() || s.m_247087_() || s.m_60734_() instanceof LeavesBlock || s.m_60734_() instanceof net.minecraft.world.level.block.SaplingBlock;
    }
}
