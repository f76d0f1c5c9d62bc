/*
 * A block that carries a GOTStorageBlockEntity and renders as an ordinary model. Using it on the
 * server opens that block entity's menu, and removing it drops the stored contents.
 */
package got;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class GOTStorageBlock extends BaseEntityBlock {
    public GOTStorageBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GOTStorageBlockEntity(pos, state);
    }

    /**
     * BaseEntityBlock defaults to an invisible render shape, so this brings back the block model.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The storage block entity itself serves as the menu provider.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof GOTStorageBlockEntity storage) {
            player.m_5893_(storage);
        }
        // Returns success on the client and consume on the server, so the hand swings only client
        // side.
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        // The contents spill out when the block goes, as a chest's do.
        if (!state.m_60713_(replacement.m_60734_()) && level.m_7702_(pos) instanceof GOTStorageBlockEntity storage) {
            Containers.m_19002_(level, pos, storage);
        }
        // Called after the items are spilled because the super call removes the block entity they
        // are read from.
        super.m_6810_(state, level, pos, replacement, moving);
    }
}
