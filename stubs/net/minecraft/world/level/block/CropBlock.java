// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraftforge.registries.ForgeRegistries;

/** A crop growing through ages 0..7. */
public class CropBlock extends BushBlock {
    public static final IntegerProperty f_52244_ = IntegerProperty.m_61631_("age", 0, 7);

    public CropBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(ageProperty(), 0));
    }

    @Override protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { builder.m_61104_(f_52244_); }
    public IntegerProperty ageProperty() { return f_52244_; }
    public int maxAge() { return 7; }
    /** isMaxAge. */
    public boolean m_52307_(BlockState state) { return state.m_61143_(ageProperty()) >= maxAge(); }
    /** getStateForAge. */
    public BlockState m_52289_(int age) { return m_49966_().m_61124_(ageProperty(), age); }
    /** The seed item that plants this crop (the block's own item). */
    public ItemLike seedItem() { return this; }
    /** getCloneItemStack: one seed. */
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(seedItem().m_5456_()); }
    /** The item a mature crop yields. */
    public ItemLike produceItem() { return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "wheat")); }
    /** Loot: a mature crop drops its produce and a seed, a younger one only the seed. */
    @Override public List<ItemStack> m_49635_(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = new ArrayList<>();
        if (m_52307_(state)) drops.add(new ItemStack(produceItem()));
        drops.add(new ItemStack(seedItem().m_5456_()));
        return drops;
    }
}
