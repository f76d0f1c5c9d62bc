// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.block.state.BlockState;

/** Read and write access to a level's blocks. */
public interface LevelAccessor extends BlockGetter {
    /** setBlock with update flags (1 neighbours, 2 clients, 16 no shape updates, 32 no drops on shape-update removal). */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
    /** isLoaded: every position inside the build height is loaded. */
    default boolean m_46805_(BlockPos pos) { return !isOutsideBuildHeight(pos); }
    /** isEmptyBlock. */
    default boolean m_46859_(BlockPos pos) { return m_8055_(pos).m_60795_(); }
    RegistryAccess m_9598_();
}
