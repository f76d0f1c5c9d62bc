package got.npc.hiring.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

/** A hired NPC's items, kept in its persistent data. */
public final class GOTHiredInventoryData {
    private static final String KEY = "GOTHiredInventory";

    private GOTHiredInventoryData() {
    }

    /** Always a list of exactly size slots; stored slots past it are ignored. */
    public static NonNullList<ItemStack> loadItems(Entity entity, int size) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(size, ItemStack.f_41583_);
        ContainerHelper.m_18980_(entity.getPersistentData().m_128469_(KEY), items);
        return items;
    }

    public static void saveItems(Entity entity, NonNullList<ItemStack> items) {
        entity.getPersistentData().m_128365_(KEY, ContainerHelper.m_18973_(new CompoundTag(), items));
    }
}
