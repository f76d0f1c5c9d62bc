// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block;

import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.grower.AbstractTreeGrower;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla blocks the mod names, registered under their vanilla ids by static init. */
public class Blocks {
    public static final Block f_50016_ = register("air", new Block(Properties.m_284310_().air()));
    public static final Block f_50752_ = register("bedrock", new Block(Properties.m_284310_()));
    public static final Block f_50440_ = register("grass_block", new Block(Properties.m_284310_()));
    public static final Block f_50493_ = register("dirt", new Block(Properties.m_284310_()));
    public static final Block f_50093_ = register("farmland", new Block(Properties.m_284310_()));
    public static final Block f_220864_ = register("mud", new Block(Properties.m_284310_()));
    public static final Block f_50352_ = register("terracotta", new Block(Properties.m_284310_()));
    public static final Block f_50125_ = register("snow", new Block(Properties.m_284310_().m_280170_().m_60910_()));
    public static final Block f_50191_ = register("vine", new VineBlock(Properties.m_284310_().m_60910_().m_280170_()));
    public static final Block f_50000_ = log("spruce_log"), f_50001_ = log("birch_log"), f_50002_ = log("jungle_log"),
        f_50003_ = log("acacia_log"), f_50004_ = log("dark_oak_log");
    public static final Block f_50051_ = leaves("spruce_leaves"), f_50052_ = leaves("birch_leaves"), f_50053_ = leaves("jungle_leaves"),
        f_50054_ = leaves("acacia_leaves"), f_50055_ = leaves("dark_oak_leaves");

    static {
        register("stone", new Block(Properties.m_284310_()));
        register("sand", new Block(Properties.m_284310_()));
        register("gravel", new Block(Properties.m_284310_()));
        register("water", new Block(Properties.m_284310_().liquid()));
        log("oak_log");
        leaves("oak_leaves");
        // This grower always names the oak feature, unlike Minecraft's oak grower, which sometimes
        // picks a fancy oak and bee-nest variants.
        register("oak_sapling", new SaplingBlock(new AbstractTreeGrower() {
            @Override protected ResourceKey<ConfiguredFeature<?, ?>> m_213888_(RandomSource random, boolean flowers) { return ResourceKey.m_135785_(Registries.f_256911_, new ResourceLocation("oak")); }
        }, Properties.m_284310_().m_60910_()));
        register("dead_bush", new BushBlock(Properties.m_284310_().m_280170_().m_60910_()));
        register("wheat", new CropBlock(Properties.m_284310_().m_60910_()));
        // One property-less container block stands in for the chest, barrel and shulker box,
        // whereas Minecraft's blocks carry states such as facing.
        register("chest", new ContainerBlock(ChestBlockEntity::new, Properties.m_284310_()));
        register("barrel", new ContainerBlock(BarrelBlockEntity::new, Properties.m_284310_()));
        register("shulker_box", new ContainerBlock(ShulkerBoxBlockEntity::new, Properties.m_284310_()));
    }

    /** Forces the static init (ForgeRegistries calls it before answering). */
    public static void bootstrap() {}

    private static <B extends Block> B register(String id, B block) { return ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", id), block); }
    private static Block log(String id) { return register(id, new RotatedPillarBlock(Properties.m_284310_())); }
    private static Block leaves(String id) { return register(id, new LeavesBlock(Properties.m_284310_())); }

    /** A block holding a container block entity (chest, barrel, shulker box). */
    private static final class ContainerBlock extends BaseEntityBlock {
        private final BiFunction<BlockPos, BlockState, BlockEntity> factory;

        ContainerBlock(BiFunction<BlockPos, BlockState, BlockEntity> factory, Properties properties) { super(properties); this.factory = factory; }

        @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) { return factory.apply(pos, state); }
        @Override public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
        /** A removed container spills its contents. */
        @Override public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState replacement, boolean moving) {
            // Every container here spills its items when removed, shulker box included, while
            // Minecraft's broken shulker box keeps its contents inside the dropped item.
            if (!state.m_60713_(replacement.m_60734_()) && level.m_7702_(pos) instanceof Container c)
                for (int i = 0; i < c.m_6643_(); i++) m_49840_(level, pos, c.m_8016_(i));
            super.m_6810_(state, level, pos, replacement, moving);
        }
    }
}
