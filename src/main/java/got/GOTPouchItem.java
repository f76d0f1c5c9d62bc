package got;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A dyeable pouch holding a fixed number of stacks, kept in the stack's NBT.
 */
public class GOTPouchItem extends Item implements DyeableLeatherItem {
    private static final String CONTENTS = "PouchContents";

    private final int capacity;

    public GOTPouchItem(int capacity, Item.Properties properties) {
        super(properties);
        this.capacity = capacity;
    }

    public int capacity() {
        return this.capacity;
    }

    public static SimpleContainer load(ItemStack pouch, int capacity) {
        SimpleContainer container = new SimpleContainer(capacity);
        CompoundTag tag = pouch.m_41737_(CONTENTS);
        if (tag != null) {
            NonNullList<ItemStack> items = NonNullList.m_122780_(capacity, ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag, items);
            for (int i = 0; i < capacity; i++) {
                container.m_6836_(i, items.get(i));
            }
        }
        return container;
    }

    public static void save(ItemStack pouch, SimpleContainer container) {
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            items.set(i, container.m_8020_(i));
        }
        pouch.m_41784_().m_128365_(CONTENTS, ContainerHelper.m_18973_(new CompoundTag(), items));
    }
}
