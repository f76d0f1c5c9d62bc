// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.server.level.ServerLevel;

/** A level as seen by world generation. */
public interface WorldGenLevel extends LevelAccessor {
    /** getLevel. */
    ServerLevel m_6018_();
    /** ensureCanWrite. */
    default boolean m_180807_(BlockPos pos) { return m_46805_(pos); }
    /** getBiome. */
    Holder<Biome> m_204166_(BlockPos pos);
    /** getHeight: one above the highest block of the column counting for the heightmap type. */
    int m_6924_(Heightmap.Types type, int x, int z);
}
