// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/** A crafting recipe defined by code (matches/assemble) rather than a pattern. */
public abstract class CustomRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;

    public CustomRecipe(ResourceLocation id, CraftingBookCategory category) { this.id = id; this.category = category; }

    public ResourceLocation m_6423_() { return id; }
    public CraftingBookCategory category() { return category; }
    public boolean m_5598_() { return true; }
    public ItemStack m_8043_(RegistryAccess access) { return ItemStack.f_41583_; }
}
