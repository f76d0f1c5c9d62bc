// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** A block that bone meal makes grow. */
public interface BonemealableBlock {
    /** isBonemealSuccess. */
    boolean m_214167_(Level level, RandomSource random, BlockPos pos, BlockState state);
    /** performBonemeal. */
    void m_214148_(ServerLevel level, RandomSource random, BlockPos pos, BlockState state);
}
