/*
 * A 27-slot container block entity that opens a ChestMenu over itself, with its title taken from
 * the translation key "container.got.storage". Its slot list is saved and loaded through
 * ContainerHelper, except when the parent class's loot-table tag check handles the tag instead.
 */
package got;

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
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class GOTStorageBlockEntity extends RandomizableContainerBlockEntity {
    /**
     * Holds 27 slots that start as empty stacks; the size must match the value returned by
     * m_6643_.
     */
    private NonNullList<ItemStack> items = NonNullList.m_122780_(27, ItemStack.f_41583_);

    public GOTStorageBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.STORAGE.get(), pos, state);
    }

    protected Component m_6820_() {
        return Component.m_237115_("container.got.storage");
    }

    protected AbstractContainerMenu m_6555_(int id, Inventory playerInventory) {
        return ChestMenu.m_39237_(id, playerInventory, this);
    }

    public int m_6643_() {
        return 27;
    }

    protected NonNullList<ItemStack> m_7086_() {
        return this.items;
    }

    protected void m_6520_(NonNullList<ItemStack> items) {
        this.items = items;
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The list is rebuilt empty before reading, so any slot missing from the tag ends up empty
        // instead of keeping a stale stack.
        this.items = NonNullList.m_122780_(this.m_6643_(), ItemStack.f_41583_);
        // When m_59631_ returns true, no items are read and every slot stays empty.
        if (!this.m_59631_(tag)) {
            ContainerHelper.m_18980_(tag, this.items);
        }
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Saving uses the same rule: the stacks are written only when m_59634_ returns false.
        if (!this.m_59634_(tag)) {
            ContainerHelper.m_18973_(tag, this.items);
        }
    }

    public boolean m_6542_(Player player) {
        // Defers to the Container interface's shared static check.
        return Container.m_272074_(this, player);
    }
}
