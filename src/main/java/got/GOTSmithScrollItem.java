/*
 * Defines an item whose stack names one smithing modifier in its NBT; getModifier reads that name
 * back and matches it against the enum's constants.
 */
package got;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A Smith's Scroll: one smithing modifier, named in the stack's NBT.
 */
public final class GOTSmithScrollItem extends Item {
    private static final String KEY = "SmithingModifier";

    public GOTSmithScrollItem(Item.Properties properties) {
        super(properties);
    }

    public static Optional<GOTSmithingModifier> getModifier(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) {
            return Optional.empty();
        }
        // A missing key or a name matching no constant falls through the loop, so the result is
        // empty.
        String name = tag.m_128461_(KEY);
        for (GOTSmithingModifier modifier : GOTSmithingModifier.values()) {
            if (modifier.name().equals(name)) {
                return Optional.of(modifier);
            }
        }
        return Optional.empty();
    }
}
