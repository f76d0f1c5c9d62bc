package got;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.UseAnim;

/**
 * Smith's upgrades an item carries. Tiers of one family replace each other.
 */
public enum GOTSmithingModifier {
    STRONG_1(Family.DAMAGE),
    STRONG_2(Family.DAMAGE),
    STRONG_3(Family.DAMAGE),
    STRONG_4(Family.DAMAGE),
    PROTECT_1(Family.PROTECT),
    PROTECT_2(Family.PROTECT),
    RANGED_STRONG_1(Family.RANGED_DAMAGE),
    RANGED_STRONG_2(Family.RANGED_DAMAGE),
    RANGED_STRONG_3(Family.RANGED_DAMAGE);

    private final Family family;

    GOTSmithingModifier(Family family) {
        this.family = family;
    }

    public Family family() {
        return family;
    }

    public boolean canApply(ItemStack stack) {
        return !stack.m_41619_() && family.accepts(stack);
    }

    public enum Family {
        DAMAGE,
        RANGED_DAMAGE,
        PROTECT;

        // Melee damage goes on tiered weapons and tools, ranged damage on bows and crossbows,
        // protection on armor.
        boolean accepts(ItemStack stack) {
            Item item = stack.m_41720_();
            return switch (this) {
                case DAMAGE -> item instanceof TieredItem;
                case RANGED_DAMAGE -> item.m_6164_(stack) == UseAnim.BOW || item.m_6164_(stack) == UseAnim.CROSSBOW;
                case PROTECT -> item instanceof ArmorItem;
            };
        }
    }
}
