// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** One slot of a menu: an index into a container. */
public class Slot {
    public final Container f_40218_;
    private final int slot;

    public Slot(Container container, int slot) { this.f_40218_ = container; this.slot = slot; }

    public ItemStack m_7993_() { return f_40218_.m_8020_(slot); }
    public void m_5852_(ItemStack stack) { f_40218_.m_6836_(slot, stack); f_40218_.m_6596_(); }
}
