// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;

/** A block entity that is a container with a menu. */
public abstract class BaseContainerBlockEntity extends BlockEntity implements Container, MenuProvider {
    @Nullable private Component customName;

    protected BaseContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    /** getDefaultName. */
    protected abstract Component m_6820_();
    /** createMenu for the container itself. */
    protected abstract AbstractContainerMenu m_6555_(int id, Inventory playerInventory);

    @Override public Component m_5446_() { return customName != null ? customName : m_6820_(); }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory playerInventory, Player player) { return m_6555_(id, playerInventory); }
}
