// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** C is the container kind a recipe reads; the methods take any Container (recipes cast). */
public interface Recipe<C extends Container> {
    boolean m_5818_(Container container, Level level);
    ItemStack m_5874_(Container container, RegistryAccess access);
    boolean m_8004_(int width, int height);
    ItemStack m_8043_(RegistryAccess access);
    ResourceLocation m_6423_();
    RecipeSerializer<?> m_7707_();
    RecipeType<?> type();

    /** What stays in each slot after crafting: the items' crafting remainders. */
    default NonNullList<ItemStack> m_7457_(Container container) {
        NonNullList<ItemStack> out = NonNullList.m_122780_(container.m_6643_(), ItemStack.f_41583_);
        for (int i = 0; i < out.size(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (stack.m_41720_().hasCraftingRemainingItem(stack)) out.set(i, stack.m_41720_().getCraftingRemainingItem(stack));
        }
        return out;
    }
    default NonNullList<Ingredient> m_7527_() { return NonNullList.m_122780_(0, Ingredient.EMPTY); }
    default boolean m_5598_() { return false; }
}
