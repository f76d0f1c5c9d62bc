// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.state;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The overridable behaviour of a block; the defaults follow the block's Properties. */
public abstract class BlockBehaviour {
    public static final VoxelShape FULL_SHAPE = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1)), EMPTY_SHAPE = new VoxelShape(null);
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) { this.properties = properties; }

    public Properties properties() { return properties; }

    /** onPlace: the block was set where another state was. */
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    /** onRemove: the state is being replaced; drops the block entity when the block changes. */
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(replacement.m_60734_())) level.removeBlockEntity(pos);
    }
    /** use: a player right-clicked the block. */
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    /** getShape (outline). */
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return FULL_SHAPE; }
    /** getCollisionShape. */
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.hasCollision ? m_5940_(state, level, pos, context) : EMPTY_SHAPE; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /** updateShape: a neighbour in direction facing changed to facingState; returns this block's new state. */
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState, LevelAccessor level, BlockPos pos, BlockPos facingPos) { return state; }
    /** canBeReplaced by the placement in context: replaceable blocks, unless the held item places this very block. */
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        return properties.replaceable && (context.m_43722_().m_41619_() || !context.m_43722_().m_150930_(((Block) this).m_5456_()));
    }
    /** getDrops: the block's item once; nothing for air, blocks without drops and the head of a two-part block. */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        if (state.m_60795_() || !properties.drops) return List.of();
        // two-part blocks (the mod's rug) drop from their foot half only
        if (state.m_61138_(BlockStateProperties.f_61391_) && state.m_61143_(BlockStateProperties.f_61391_) != BedPart.FOOT) return List.of();
        ItemStack stack = new ItemStack(((Block) this).m_5456_());
        return stack.m_41619_() ? List.of() : List.of(stack);
    }

    /** Block settings; built with of() and chained setters. */
    public static class Properties {
        boolean hasCollision = true, replaceable, air, liquid, randomTicks, drops = true, occludes = true;
        float destroyTime, explosionResistance;

        public static Properties m_284310_() { return new Properties(); }
        /** A copy of another block's settings. */
        public static Properties m_60926_(BlockBehaviour block) {
            Properties p = new Properties(), o = block.properties;
            p.hasCollision = o.hasCollision; p.replaceable = o.replaceable; p.air = o.air; p.liquid = o.liquid;
            p.randomTicks = o.randomTicks; p.drops = o.drops; p.occludes = o.occludes;
            p.destroyTime = o.destroyTime; p.explosionResistance = o.explosionResistance;
            return p;
        }
        public Properties m_60913_(float destroyTime, float resistance) { this.destroyTime = destroyTime; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }
        public Properties m_60966_() { return m_60978_(0); }
        public Properties m_60910_() { hasCollision = false; occludes = false; return this; }
        public Properties m_60955_() { occludes = false; return this; }
        public Properties m_60977_() { randomTicks = true; return this; }
        public Properties m_280170_() { replaceable = true; return this; }
        public Properties m_222994_() { drops = false; return this; }
        public Properties air() { air = true; replaceable = true; hasCollision = false; occludes = false; drops = false; return this; }
        public Properties liquid() { liquid = true; replaceable = true; hasCollision = false; drops = false; return this; }

        public boolean isAir() { return air; }
        public boolean isReplaceable() { return replaceable; }
        public boolean isLiquid() { return liquid; }
        public boolean hasCollision() { return hasCollision; }
        public boolean isRandomlyTicking() { return randomTicks; }
        public float destroyTime() { return destroyTime; }
    }
}
