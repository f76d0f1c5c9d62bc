// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A container whose contents may still be a pending loot table; slots live in the subclass's item list. */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    @Nullable protected ResourceLocation f_59605_;
    protected long f_59606_;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** getItems. */
    protected abstract NonNullList<ItemStack> m_7086_();
    /** setItems. */
    protected abstract void m_6520_(NonNullList<ItemStack> items);

    /** tryLoadLootTable: reads a pending loot table; true when the tag had one (then the items are not read). */
    protected boolean m_59631_(CompoundTag tag) {
        if (!tag.m_128441_("LootTable")) return false;
        f_59605_ = new ResourceLocation(tag.m_128461_("LootTable"));
        f_59606_ = tag.m_128454_("LootTableSeed");
        return true;
    }
    /** trySaveLootTable: writes a pending loot table; true when there was one (then the items are not written). */
    protected boolean m_59634_(CompoundTag tag) {
        if (f_59605_ == null) return false;
        tag.m_128359_("LootTable", f_59605_.toString());
        if (f_59606_ != 0L) tag.m_128356_("LootTableSeed", f_59606_);
        return true;
    }
    /** Opening the container resolves a pending loot table; the stand-in has no loot tables, so it is just dropped. */
    public void unpackLootTable() { f_59605_ = null; }

    @Override public boolean m_7983_() { unpackLootTable(); for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { unpackLootTable(); return m_7086_().get(slot); }
    @Override public ItemStack m_7407_(int slot, int amount) {
        unpackLootTable();
        ItemStack out = ContainerHelper.m_18969_(m_7086_(), slot, amount);
        if (!out.m_41619_()) m_6596_();
        return out;
    }
    @Override public ItemStack m_8016_(int slot) { unpackLootTable(); return ContainerHelper.m_18966_(m_7086_(), slot); }
    @Override public void m_6836_(int slot, ItemStack stack) {
        unpackLootTable();
        m_7086_().set(slot, stack);
        if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }
    @Override public void m_6211_() { unpackLootTable(); NonNullList<ItemStack> items = m_7086_(); for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_); }
}
