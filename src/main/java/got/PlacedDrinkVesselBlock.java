package got;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A drink vessel set down on a surface; its block entity holds the drink.
 */
public class PlacedDrinkVesselBlock extends BaseEntityBlock {
    public PlacedDrinkVesselBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new PlacedDrinkVesselBlockEntity(pos, state);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * An empty hand takes the drink back, leaving the vessel empty; anything held passes on to the
     * item's own use.
     */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!player.m_21120_(hand).m_41619_() || !(level.m_7702_(pos) instanceof PlacedDrinkVesselBlockEntity vessel) || !vessel.isFilled()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            player.m_21008_(hand, vessel.getDrink());
            vessel.setDrink(ItemStack.f_41583_);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
