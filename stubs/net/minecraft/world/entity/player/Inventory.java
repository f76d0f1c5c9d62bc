// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.player;

import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    public final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> offhand = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, offhand);
    public final Player player;
    public int selected;
    private int changes;

    public Inventory(Player player) { this.player = player; }

    public ItemStack getSelected() { return f_35974_.get(selected); }

    /** Merges into matching stacks first, then fills empty slots; the stack shrinks by what was taken. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Minecraft tries the selected slot and the offhand before the main slots; this stub
        // merges only into main slots, from index 0.
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            ItemStack slot = f_35974_.get(i);
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int move = Math.min(stack.m_41613_(), Math.min(slot.m_41741_(), m_6893_()) - slot.m_41613_());
                if (move > 0) { slot.m_41769_(move); stack.m_41774_(move); }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                int move = Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_()));
                ItemStack put = stack.m_41777_();
                put.m_41764_(move);
                f_35974_.set(i, put);
                stack.m_41774_(move);
            }
        }
        m_6596_();
        return stack.m_41619_();
    }

    private NonNullList<ItemStack> listFor(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) { if (slot[0] < list.size()) return list; slot[0] -= list.size(); }
        return null;
    }
    public int m_6643_() { return f_35974_.size() + armor.size() + offhand.size(); }
    public boolean m_7983_() { for (List<ItemStack> l : compartments) for (ItemStack s : l) if (!s.m_41619_()) return false; return true; }
    public ItemStack m_8020_(int index) { int[] i = {index}; NonNullList<ItemStack> l = listFor(i); return l == null ? ItemStack.f_41583_ : l.get(i[0]); }
    public ItemStack m_7407_(int index, int count) {
        int[] i = {index}; NonNullList<ItemStack> l = listFor(i);
        if (l == null || l.get(i[0]).m_41619_() || count <= 0) return ItemStack.f_41583_;
        ItemStack stack = l.get(i[0]), taken = stack.m_41777_();
        taken.m_41764_(Math.min(count, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) l.set(i[0], ItemStack.f_41583_);
        m_6596_();
        return taken;
    }
    public ItemStack m_8016_(int index) {
        int[] i = {index}; NonNullList<ItemStack> l = listFor(i);
        if (l == null) return ItemStack.f_41583_;
        ItemStack old = l.get(i[0]); l.set(i[0], ItemStack.f_41583_); return old;
    }
    public void m_6836_(int index, ItemStack stack) { int[] i = {index}; NonNullList<ItemStack> l = listFor(i); if (l != null) l.set(i[0], stack); m_6596_(); }
    public void m_6596_() { changes++; }
    /**
     * Only the owner passes here, while alive; Minecraft accepts any player within eight blocks of
     * an owner not removed.
     */
    public boolean m_6542_(Player player) { return player == this.player && this.player.m_6084_(); }
    public void m_6211_() { for (NonNullList<ItemStack> l : compartments) for (int i = 0; i < l.size(); i++) l.set(i, ItemStack.f_41583_); }
}
