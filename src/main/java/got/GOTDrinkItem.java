package got;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * A drink. The poison mark and the vessel it is served in live in the stack's NBT.
 */
public class GOTDrinkItem extends Item {
    private static final String POISONED = "GOTDrinkPoisoned";
    private static final String VESSEL = "DrinkVessel";

    public GOTDrinkItem(Item.Properties properties) {
        super(properties);
    }

    public static boolean isPoisoned(ItemStack stack) {
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(POISONED);
    }

    public static void setPoisoned(ItemStack stack, boolean poisoned) {
        stack.m_41784_().m_128379_(POISONED, poisoned);
    }

    /**
     * A drink with no vessel set is in a mug.
     */
    public static GOTDrinkVessel getVessel(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null && tag.m_128441_(VESSEL) ? GOTDrinkVessel.byName(tag.m_128461_(VESSEL)) : GOTDrinkVessel.MUG;
    }

    public static void setVessel(ItemStack stack, GOTDrinkVessel vessel) {
        stack.m_41784_().m_128359_(VESSEL, vessel.serializedName());
    }
}
