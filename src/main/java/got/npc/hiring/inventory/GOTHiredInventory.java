/*
 * Exposes an entity's items as a Container, backed by a list that GOTHiredInventoryData loads for
 * that entity at construction. Each mutation ends in m_6596_, which writes the whole list back
 * through saveItems, so the stored data follows every change.
 */
package got.npc.hiring.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Container for an entity's items, persisted through GOTHiredInventoryData on every change. */
public final class GOTHiredInventory implements Container {
    private final Entity entity;
    private final NonNullList<ItemStack> items;

    public GOTHiredInventory(Entity entity, int size) {
        this.entity = entity;
        this.items = GOTHiredInventoryData.loadItems(entity, size);
    }

    @Override public int m_6643_() { return items.size(); }
    @Override public boolean m_7983_() { for (ItemStack s : items) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }
    /**
     * Saves only when something was actually removed; an empty slot or a zero amount writes
     * nothing.
     */
    @Override public ItemStack m_7407_(int slot, int amount) { ItemStack out = ContainerHelper.m_18969_(items, slot, amount); if (!out.m_41619_()) m_6596_(); return out; }
    @Override public ItemStack m_8016_(int slot) { ItemStack out = ContainerHelper.m_18966_(items, slot); if (!out.m_41619_()) m_6596_(); return out; }
    /**
     * A stack above the container's maximum stack size is trimmed in place after it is stored, and
     * the change is always saved.
     */
    @Override public void m_6836_(int slot, ItemStack stack) { items.set(slot, stack); if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_()); m_6596_(); }
    @Override public void m_6596_() { GOTHiredInventoryData.saveItems(entity, items); }
    /**
     * Usable only while the entity is alive and within 8 blocks, since 64 is a squared distance.
     */
    @Override public boolean m_6542_(Player player) { return entity.m_6084_() && player.m_20280_(entity) <= 64.0D; }
    /**
     * The save after clearing makes the emptied list persist.
     */
    @Override public void m_6211_() { items.clear(); m_6596_(); }
}
