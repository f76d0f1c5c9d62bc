/*
 * A two-cell flat rug that pairs a FOOT cell with a HEAD cell one step ahead along its FACING
 * direction. Placement gives a FOOT state only when the cell ahead passes the context check and
 * lies inside the world border; once the rug is placed, a HEAD copy with the same FACING is
 * written there. Each half checks its partner on neighbor updates and turns into air once the
 * partner is gone, so removing one half removes the other. Its render shape is INVISIBLE, each
 * cell carries a GOTLegacyDecorBlockEntity, and both the outline and collision use a one-pixel
 * slab.
 */
package got;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GOTRugBlock
extends Block
implements EntityBlock {
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;
    public static final EnumProperty<BedPart> PART = BlockStateProperties.f_61391_;
    /**
     * Full cell width and one pixel high, on the usual 0 to 16 scale per block.
     */
    private static final VoxelShape SHAPE = m_49796_(0.0, 0.0, 0.0, 16.0, 1.0, 16.0);

    public GOTRugBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FOOT facing NORTH is only the default; placement always sets FACING from the context and
        // PART to FOOT.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH).m_61124_(PART, BedPart.FOOT));
    }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) {
        Direction dir = context.m_8125_();
        // The head cell is one step from the placement cell along dir; for example, a rug placed
        // at (0, 64, 0) facing NORTH puts its head at (0, 64, -1).
        BlockPos headPos = context.m_8083_().m_121945_(dir);
        // The head cell's state must pass m_60629_ for this context, and the head cell must be
        // inside the world border; otherwise null is returned and no half-rug is created.
        if (context.m_43725_().m_8055_(headPos).m_60629_(context) && context.m_43725_().m_6857_().m_61937_(headPos)) {
            return this.m_49966_().m_61124_(FACING, dir).m_61124_(PART, BedPart.FOOT);
        }
        return null;
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // The HEAD is written only when f_46443_ is false. It keeps the placed FACING, so both
        // halves agree on direction and each can locate the other.
        if (!level.f_46443_) {
            Direction dir = state.m_61143_(FACING);
            BlockPos headPos = pos.m_121945_(dir);
            level.m_7731_(headPos, state.m_61124_(PART, BedPart.HEAD), 3);
        }
    }

    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        // A FOOT finds its partner along FACING, and a HEAD finds it in the opposite direction;
        // for example, with FACING NORTH the FOOT looks north and the HEAD looks south.
        Direction toPartner;
        if (state.m_61143_(PART) == BedPart.FOOT) {
            toPartner = state.m_61143_(FACING);
        } else {
            toPartner = state.m_61143_(FACING).m_122424_();
        }
        if (facing == toPartner) {
            // The neighbor must be this same block with the other PART. A neighbor with the same
            // PART, such as two FOOTs side by side, counts as a missing partner.
            if (facingState.m_60713_(this) && facingState.m_61143_(PART) != state.m_61143_(PART)) {
                return state;
            }
            // Returning air removes this half, which in turn triggers the same check on whatever
            // now stands beside it.
            return Blocks.f_50016_.m_49966_();
        }
        // Updates from any side other than the partner's fall through to default handling.
        return super.m_7417_(state, facing, facingState, level, pos, facingPos);
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // When a HEAD is broken with f_46443_ false and m_7500_ true for the player, the FOOT
        // behind it is cleared directly before the default break logic runs.
        if (!level.f_46443_ && player.m_7500_() && state.m_61143_(PART) == BedPart.HEAD) {
            BlockPos footPos = pos.m_121945_(state.m_61143_(FACING).m_122424_());
            // The FOOT cell is cleared only if it still holds this block, so an unrelated block in
            // that cell is left alone.
            if (level.m_8055_(footPos).m_60713_(this)) {
                level.m_7731_(footPos, Blocks.f_50016_.m_49966_(), 35);
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GOTLegacyDecorBlockEntity(pos, state);
    }

    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    public BlockState m_6843_(BlockState state, Rotation rot) {
        // Rotation turns only FACING; PART is kept, so a FOOT stays a FOOT.
        return state.m_61124_(FACING, rot.m_55954_(state.m_61143_(FACING)));
    }

    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // The mirror is converted into a rotation based on the current facing, then applied
        // through the rotation method.
        return this.m_6843_(state, mirror.m_54846_(state.m_61143_(FACING)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Both properties must be registered here, because the constructor and placement set them
        // on the default state.
        builder.m_61104_(FACING, PART);
    }
}
