// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;

/** A chest view: rows of nine slots over a container, plus the player's inventory. */
public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    public ChestMenu(int containerId, Inventory playerInventory, Container container, int rows) {
        if (container.m_6643_() < rows * 9) throw new IllegalArgumentException("A container of " + container.m_6643_() + " slots cannot fill " + rows + " rows");
        this.container = container; this.rows = rows;
    }

    public ChestMenu(MenuType<?> type, int containerId, Inventory playerInventory, Container container, int rows) { this(containerId, playerInventory, container, rows); }

    public static ChestMenu m_39237_(int containerId, Inventory playerInventory, Container container) { return new ChestMenu(containerId, playerInventory, container, 3); }

    public Container container() { return container; }
    public int rows() { return rows; }
}
