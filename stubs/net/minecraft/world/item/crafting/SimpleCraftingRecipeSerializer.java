// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

/** Serializer for code-defined recipes: the JSON carries only an optional "category". */
public class SimpleCraftingRecipeSerializer<T extends CraftingRecipe> implements RecipeSerializer<T> {
    public interface Factory<T extends CraftingRecipe> { T create(ResourceLocation id, CraftingBookCategory category); }

    private final Factory<T> factory;

    public SimpleCraftingRecipeSerializer(Factory<T> factory) { this.factory = factory; }

    public T m_6729_(ResourceLocation id, JsonObject json) {
        return factory.create(id, CraftingBookCategory.byName(json.has("category") ? json.get("category").getAsString() : "misc"));
    }
    public T m_8005_(ResourceLocation id, FriendlyByteBuf buffer) { return factory.create(id, CraftingBookCategory.byName(buffer.m_130136_(32767))); }
    public void m_6178_(FriendlyByteBuf buffer, T recipe) { buffer.m_130072_(recipe.category().serializedName(), 32767); }
}
