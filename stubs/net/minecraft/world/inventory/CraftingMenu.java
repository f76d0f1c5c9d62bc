// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

/** A 3x3 crafting grid (slots 1 to 9) and its result (slot 0); the result follows every change of the grid. */
public class CraftingMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new CraftingContainer.Grid(3, 3) {
        @Override public void m_6836_(int slot, ItemStack stack) { super.m_6836_(slot, stack); m_6199_(this); }
        @Override public ItemStack m_7407_(int slot, int amount) { ItemStack out = super.m_7407_(slot, amount); m_6199_(this); return out; }
    };
    private final ResultContainer resultSlots = new ResultContainer();
    private final ContainerLevelAccess access;

    public CraftingMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        this.access = access;
        m_38897_(new Slot(resultSlots, 0));
        for (int i = 0; i < 9; i++) m_38897_(new Slot(craftSlots, i));
    }

    /** slotsChanged: on the server, the result slot shows what the first matching crafting recipe makes. */
    public void m_6199_(Container container) {
        access.m_39292_((level, pos) -> resultSlots.m_6836_(0, level.m_7465_().getRecipeFor(RecipeType.f_44107_, craftSlots, level)
                .map(recipe -> recipe.m_5874_(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_)));
    }

    /** stillValid: the host keeps a plain crafting menu open only at its own crafting table, which this stand-in has none of. */
    public boolean m_6875_(Player player) { return false; }
}
