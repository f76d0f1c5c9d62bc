// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A 27-slot vanilla container; the barrel and the shulker box share it. */
public class ChestBlockEntity extends RandomizableContainerBlockEntity {
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public ChestBlockEntity(BlockPos pos, BlockState state) { this(BlockEntityType.CHEST, pos, state); }
    protected ChestBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /**
     * Barrels and shulker boxes inherit this name and the chest menu here; in Minecraft they do
     * not extend the chest entity and have their own names.
     */
    @Override protected Component m_6820_() { return Component.m_237115_("container.chest"); }
    @Override protected AbstractContainerMenu m_6555_(int id, Inventory playerInventory) { return ChestMenu.m_39237_(id, playerInventory, this); }
    @Override public int m_6643_() { return 27; }
    @Override protected NonNullList<ItemStack> m_7086_() { return items; }
    @Override protected void m_6520_(NonNullList<ItemStack> items) { this.items = items; }
    @Override public boolean m_6542_(Player player) { return Container.m_272074_(this, player); }
    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
        if (!m_59631_(tag)) ContainerHelper.m_18980_(tag, items);
    }
    @Override protected void m_183515_(CompoundTag tag) { super.m_183515_(tag); if (!m_59634_(tag)) ContainerHelper.m_18973_(tag, items); }
}
