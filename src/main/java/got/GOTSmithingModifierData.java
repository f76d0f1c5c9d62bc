/*
 * Stores an item's smithing modifiers as a list of compounds, each holding one Name, under a
 * single key in the stack's tag. getModifiers reads them back in list order, and set replaces the
 * whole list at once.
 */
package got;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;

/**
 * The smithing modifiers of an item, kept in its NBT.
 */
public final class GOTSmithingModifierData {
    private static final String KEY = "GOTSmithingModifiers";

    private GOTSmithingModifierData() {
    }

    public static List<GOTSmithingModifier> getModifiers(ItemStack stack) {
        List<GOTSmithingModifier> modifiers = new ArrayList<>();
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return modifiers;
        }
        // Type 10 asks for compound entries; a missing key or a list of another type comes back
        // empty, so the method returns no modifiers.
        ListTag list = tag.m_128437_(KEY, 10);
        for (int i = 0; i < list.size(); i++) {
            // Names no longer known are dropped.
            for (GOTSmithingModifier modifier : GOTSmithingModifier.values()) {
                if (modifier.name().equals(list.m_128728_(i).m_128461_("Name"))) {
                    // Duplicate names in the saved list each add the constant again.
                    modifiers.add(modifier);
                }
            }
        }
        return modifiers;
    }

    public static void set(ItemStack stack, List<GOTSmithingModifier> modifiers) {
        ListTag list = new ListTag();
        for (GOTSmithingModifier modifier : modifiers) {
            CompoundTag entry = new CompoundTag();
            entry.m_128359_("Name", modifier.name());
            list.add(entry);
        }
        // Creates the stack's tag if it has none; an empty input list writes an empty list rather
        // than removing the key.
        stack.m_41784_().m_128365_(KEY, list);
    }
}
