package got;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no data: it marks an invisible decor block (the rug) for the renderer that draws it.
 */
public class GOTLegacyDecorBlockEntity extends BlockEntity {
    public GOTLegacyDecorBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.LEGACY_DECOR.get(), pos, state);
    }
}
