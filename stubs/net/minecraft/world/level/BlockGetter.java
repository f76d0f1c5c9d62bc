// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** Read access to blocks (absent = air) and block entities, within a build height. */
public interface BlockGetter {
    BlockState m_8055_(BlockPos pos);
    /** getMinBuildHeight. */
    default int m_141937_() { return -64; }
    /** getMaxBuildHeight (exclusive). */
    default int m_151558_() { return 320; }
    default boolean isOutsideBuildHeight(BlockPos pos) { return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_(); }
}
