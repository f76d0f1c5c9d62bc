// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.world.inventory.CraftingContainer;

public interface CraftingRecipe extends Recipe<CraftingContainer> {
    default RecipeType<?> type() { return RecipeType.f_44107_; }
    default CraftingBookCategory category() { return CraftingBookCategory.MISC; }
}
