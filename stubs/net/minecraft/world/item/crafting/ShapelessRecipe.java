// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Matches when the grid's non-empty stacks can be paired one to one with the ingredients, in any order. */
public class ShapelessRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;
    private final ItemStack result;
    private final NonNullList<Ingredient> ingredients;
    private final JsonObject source;

    public ShapelessRecipe(ResourceLocation id, CraftingBookCategory category, ItemStack result,
            NonNullList<Ingredient> ingredients, JsonObject source) {
        this.id = id; this.category = category; this.result = result; this.ingredients = ingredients; this.source = source;
    }

    public ResourceLocation m_6423_() { return id; }
    public CraftingBookCategory category() { return category; }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPELESS; }
    public ItemStack m_8043_(RegistryAccess access) { return result; }
    public NonNullList<Ingredient> m_7527_() { return ingredients; }
    public boolean m_8004_(int w, int h) { return w * h >= ingredients.size(); }
    public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }

    public boolean m_5818_(Container container, Level level) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < container.m_6643_(); i++) if (!container.m_8020_(i).m_41619_()) stacks.add(container.m_8020_(i));
        return stacks.size() == ingredients.size() && assign(stacks, 0, new boolean[ingredients.size()]);
    }

    private boolean assign(List<ItemStack> stacks, int index, boolean[] used) {
        if (index == stacks.size()) return true;
        for (int i = 0; i < ingredients.size(); i++) {
            if (used[i] || !ingredients.get(i).test(stacks.get(index))) continue;
            used[i] = true;
            if (assign(stacks, index + 1, used)) return true;
            used[i] = false;
        }
        return false;
    }

    public static class Serializer implements RecipeSerializer<ShapelessRecipe> {
        /** Reads "ingredients" (1 to 9 entries), "result", "category". */
        public ShapelessRecipe m_6729_(ResourceLocation id, JsonObject json) {
            JsonArray array = json.has("ingredients") ? json.getAsJsonArray("ingredients") : new JsonArray();
            List<Ingredient> list = new ArrayList<>();
            for (JsonElement e : array) { Ingredient i = Ingredient.fromJson(e); if (!i.isEmpty()) list.add(i); }
            if (list.isEmpty()) throw new JsonSyntaxException("Shapeless recipe has no ingredients");
            if (list.size() > 9) throw new JsonSyntaxException("Shapeless recipe has " + list.size() + " ingredients, over 9");
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(list.size(), Ingredient.EMPTY);
            for (int i = 0; i < list.size(); i++) ingredients.set(i, list.get(i));
            // Minecraft also reads an optional "group" string here; this stub ignores it.
            return new ShapelessRecipe(id, CraftingBookCategory.byName(RecipeJson.string(json, "category", "misc")),
                    RecipeJson.result(json.get("result")), ingredients, json.deepCopy());
        }

        /**
         * Minecraft's network form carries the category, ingredients and result in binary; this
         * stub sends the stored source JSON and parses it again, so the receiving side repeats the
         * loading checks.
         */
        public ShapelessRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) { return m_6729_(id, RecipeJson.read(buffer)); }
        public void m_6178_(FriendlyByteBuf buffer, ShapelessRecipe recipe) { RecipeJson.write(buffer, recipe.source); }
    }
}
