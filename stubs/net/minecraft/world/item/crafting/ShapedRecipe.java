// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A width x height pattern of ingredients that may sit anywhere in the grid, also mirrored left-right. */
public class ShapedRecipe implements CraftingRecipe {
    private final ResourceLocation id;
    private final CraftingBookCategory category;
    private final int width, height;
    private final NonNullList<Ingredient> ingredients;
    private final ItemStack result;
    private final JsonObject source;

    public ShapedRecipe(ResourceLocation id, CraftingBookCategory category, int width, int height,
            NonNullList<Ingredient> ingredients, ItemStack result, JsonObject source) {
        this.id = id; this.category = category; this.width = width; this.height = height;
        this.ingredients = ingredients; this.result = result; this.source = source;
    }

    public ResourceLocation m_6423_() { return id; }
    public CraftingBookCategory category() { return category; }
    public RecipeSerializer<?> m_7707_() { return RecipeSerializer.SHAPED; }
    public ItemStack m_8043_(RegistryAccess access) { return result; }
    public NonNullList<Ingredient> m_7527_() { return ingredients; }
    public boolean m_8004_(int w, int h) { return w >= width && h >= height; }
    public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }

    public boolean m_5818_(Container container, Level level) {
        // Minecraft's matches accepts only a crafting grid; for any other container this stub
        // assumes a square grid whose side is the rounded square root of the slot count, so 9
        // slots give 3 by 3.
        int gw = container instanceof CraftingContainer c ? c.width() : (int) Math.round(Math.sqrt(container.m_6643_()));
        int gh = container instanceof CraftingContainer c ? c.height() : gw;
        for (int x = 0; x <= gw - width; x++)
            for (int y = 0; y <= gh - height; y++)
                if (matches(container, gw, gh, x, y, false) || matches(container, gw, gh, x, y, true)) return true;
        return false;
    }

    private boolean matches(Container container, int gw, int gh, int ox, int oy, boolean mirrored) {
        for (int x = 0; x < gw; x++) {
            for (int y = 0; y < gh; y++) {
                int px = x - ox, py = y - oy;
                Ingredient want = Ingredient.EMPTY;
                if (px >= 0 && py >= 0 && px < width && py < height) want = ingredients.get(mirrored ? width - px - 1 + py * width : px + py * width);
                if (!want.test(container.m_8020_(x + y * gw))) return false;
            }
        }
        return true;
    }

    public static class Serializer implements RecipeSerializer<ShapedRecipe> {
        /** Reads "pattern" (rows of key characters, space = empty), "key", "result", "category". */
        public ShapedRecipe m_6729_(ResourceLocation id, JsonObject json) {
            Map<Character, Ingredient> keys = new HashMap<>();
            JsonObject key = json.has("key") ? json.getAsJsonObject("key") : new JsonObject();
            for (Map.Entry<String, JsonElement> e : key.entrySet()) {
                if (e.getKey().length() != 1) throw new JsonSyntaxException("Recipe key '" + e.getKey() + "' is not one character");
                if (" ".equals(e.getKey())) throw new JsonSyntaxException("Recipe key ' ' is not allowed: a space is an empty slot");
                keys.put(e.getKey().charAt(0), Ingredient.fromJson(e.getValue()));
            }
            JsonArray rows = json.has("pattern") ? json.getAsJsonArray("pattern") : new JsonArray();
            if (rows.isEmpty()) throw new JsonSyntaxException("Recipe pattern is empty");
            // Minecraft rejects a pattern with more than three rows or a row longer than three
            // characters; this stub takes any size, and such a recipe can only match in a grid at
            // least that large.
            String[] pattern = new String[rows.size()];
            for (int i = 0; i < pattern.length; i++) {
                pattern[i] = rows.get(i).getAsString();
                if (i > 0 && pattern[i].length() != pattern[0].length()) throw new JsonSyntaxException("Recipe pattern rows differ in width");
            }
            // Trim empty rows and columns at the edges.
            int top = 0, bottom = pattern.length - 1, left = Integer.MAX_VALUE, right = -1;
            while (top <= bottom && pattern[top].isBlank()) top++;
            while (bottom >= top && pattern[bottom].isBlank()) bottom--;
            for (int r = top; r <= bottom; r++) {
                for (int c = 0; c < pattern[r].length(); c++) if (pattern[r].charAt(c) != ' ') { left = Math.min(left, c); right = Math.max(right, c); }
            }
            if (right < 0) throw new JsonSyntaxException("Recipe pattern is empty");
            int w = right - left + 1, h = bottom - top + 1;
            NonNullList<Ingredient> ingredients = NonNullList.m_122780_(w * h, Ingredient.EMPTY);
            // Minecraft also rejects a key whose character the pattern never uses; this stub
            // accepts such a key and ignores it.
            for (int r = 0; r < h; r++) {
                for (int c = 0; c < w; c++) {
                    char ch = pattern[top + r].charAt(left + c);
                    if (ch == ' ') continue;
                    Ingredient ing = keys.get(ch);
                    if (ing == null) throw new JsonSyntaxException("Recipe pattern uses '" + ch + "', which the key does not define");
                    ingredients.set(c + r * w, ing);
                }
            }
            // Minecraft also reads an optional "group" string here; this stub ignores it.
            return new ShapedRecipe(id, CraftingBookCategory.byName(RecipeJson.string(json, "category", "misc")),
                    w, h, ingredients, RecipeJson.result(json.get("result")), json.deepCopy());
        }

        /**
         * Minecraft's network form carries the recipe's fields in binary; this stub sends the
         * stored source JSON and parses it again, so the receiving side runs every loading check a
         * second time.
         */
        public ShapedRecipe m_8005_(ResourceLocation id, FriendlyByteBuf buffer) { return m_6729_(id, RecipeJson.read(buffer)); }
        public void m_6178_(FriendlyByteBuf buffer, ShapedRecipe recipe) { RecipeJson.write(buffer, recipe.source); }
    }
}
