/*
 * Implements a dyeable item that stores a fixed number of item stacks in its own NBT and shows
 * them through a vanilla chest menu. Using it on the server builds a container from the stack's
 * tag and adds a listener that writes every change back. It then opens a menu over that container.
 * The load and save helpers are static, so other code can read or write a pouch's contents given
 * only the stack and a capacity.
 */
package got;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * A dyeable pouch holding a fixed number of stacks, kept in the stack's NBT.
 */
public class GOTPouchItem extends Item implements DyeableLeatherItem {
    private static final String CONTENTS = "PouchContents";

    /**
     * Slot count; it sizes the container and, divided by nine, the menu's row count.
     */
    private final int capacity;

    public GOTPouchItem(int capacity, Item.Properties properties) {
        super(properties);
        this.capacity = capacity;
    }

    public int capacity() {
        return this.capacity;
    }

    /**
     * Opens a chest menu of one row per nine slots over the contents; every change in it is written
     * back to the pouch.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack pouch = player.m_21120_(hand);
        if (!level.f_46443_) {
            SimpleContainer contents = load(pouch, this.capacity);
            // The container is a separate copy built from NBT, so without this listener edits made
            // in the menu would never reach the pouch stack.
            contents.m_19164_(changed -> save(pouch, contents));
            // Integer division by nine: a capacity of 27 gives 3 rows and 18 gives 2. One and two
            // rows pick their own menu types, and any other count uses the third.
            int rows = this.capacity / 9;
            MenuType<?> type = rows == 1 ? MenuType.f_39957_ : rows == 2 ? MenuType.f_39958_ : MenuType.f_39959_;
            player.m_5893_(new MenuProvider() {
                public Component m_5446_() {
                    return pouch.m_41786_();
                }

                public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player user) {
                    return new ChestMenu(type, id, inventory, contents, rows);
                }
            });
        }
        return InteractionResultHolder.m_19092_(pouch, level.f_46443_);
    }

    public static SimpleContainer load(ItemStack pouch, int capacity) {
        SimpleContainer container = new SimpleContainer(capacity);
        // A pouch with no saved contents yields an empty container of full capacity.
        CompoundTag tag = pouch.m_41737_(CONTENTS);
        if (tag != null) {
            // The list is sized to the capacity, so saved slots at or past it are skipped when
            // read, and each read stack is then copied into its slot.
            NonNullList<ItemStack> items = NonNullList.m_122780_(capacity, ItemStack.f_41583_);
            ContainerHelper.m_18980_(tag, items);
            for (int i = 0; i < capacity; i++) {
                container.m_6836_(i, items.get(i));
            }
        }
        return container;
    }

    public static void save(ItemStack pouch, SimpleContainer container) {
        // Every slot is gathered in order, and the result replaces the whole saved contents tag
        // rather than merging with it.
        NonNullList<ItemStack> items = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < container.m_6643_(); i++) {
            items.set(i, container.m_8020_(i));
        }
        pouch.m_41784_().m_128365_(CONTENTS, ContainerHelper.m_18973_(new CompoundTag(), items));
    }
}
