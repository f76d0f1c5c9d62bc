// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractContainerMenu {
    private final int containerId;

    protected AbstractContainerMenu(int containerId) { this.containerId = containerId; }
    public int containerId() { return containerId; }
    public abstract boolean stillValid(Player player);
}
