/*
 * A stackable pile with 1 to 8 layers, each adding two pixels of height. Using the same item on a
 * pile raises LAYERS by one, up to 8. Breaking the pile drops one item for each layer.
 */
package got;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class GOTTreasurePileBlock extends Block {
    public static final IntegerProperty LAYERS = IntegerProperty.m_61631_("layers", 1, 8);
    /**
     * Indexed by layers minus one, with the height equal to two pixels per layer; for example, 4
     * layers use index 3, which is 8 pixels high.
     */
    private static final VoxelShape[] SHAPES = new VoxelShape[]{m_49796_(0.0, 0.0, 0.0, 16.0, 2.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 4.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 6.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 8.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 10.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 12.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 14.0, 16.0), m_49796_(0.0, 0.0, 0.0, 16.0, 16.0, 16.0)};

    public GOTTreasurePileBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LAYERS, 1));
    }

    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        CompoundTag stateTag = context.m_43722_().m_41737_("BlockStateTag");
        // An item whose BlockStateTag sets layers to any value other than "1" cannot stack onto an
        // existing pile.
        if (stateTag != null && stateTag.m_128441_("layers") && !stateTag.m_128461_("layers").equals("1")) {
            return false;
        }
        // Stacking requires the same item and fewer than 8 layers, and if m_7078_ holds for the
        // context, m_7058_ must hold too.
        return context.m_43722_().m_150930_(this.m_5456_()) && state.m_61143_(LAYERS) < 8 && (!context.m_7078_() || context.m_7058_());
    }

    public BlockState m_5573_(BlockPlaceContext context) {
        BlockState current = context.m_43725_().m_8055_(context.m_8083_());
        if (current.m_60713_(this)) {
            // The clamp keeps the value within 1 to 8; for example, 8 + 1 becomes 8, although
            // m_6864_ already refuses to stack a pile that has 8 layers.
            return current.m_61124_(LAYERS, Mth.m_14045_(current.m_61143_(LAYERS) + 1, 1, 8));
        }
        return this.m_49966_();
    }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.m_61143_(LAYERS) - 1];
    }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision sits one layer below the outline: 1 or 2 layers give index 0 (2 pixels), 3
        // layers give index 1 (4 pixels), and 8 layers give 14 pixels.
        return SHAPES[Math.max(0, state.m_61143_(LAYERS) - 2)];
    }

    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        // Drops one stack whose count equals the layer count, without consulting the builder; for
        // example, 5 layers drop 5 items.
        return List.of(new ItemStack(this.m_5456_(), state.m_61143_(LAYERS)));
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LAYERS);
    }
}
