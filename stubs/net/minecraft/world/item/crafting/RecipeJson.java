// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.nbt.TagParser;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/** Shared JSON helpers of the stand-in's pattern recipes. */
final class RecipeJson {
    private RecipeJson() { }

    static String string(JsonObject json, String key, String fallback) { return json.has(key) ? json.get(key).getAsString() : fallback; }

    /** {"item": id, "count": n, "nbt": snbt-or-object} or a bare id string. */
    static ItemStack result(JsonElement json) {
        if (json == null) throw new JsonSyntaxException("Missing result");
        JsonObject o = json.isJsonObject() ? json.getAsJsonObject() : null;
        ResourceLocation id = new ResourceLocation(o == null ? json.getAsString() : string(o, "item", ""));
        Item item = ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        if (item == null || item == Items.f_41852_) throw new JsonSyntaxException("No item " + id);
        int count = o != null && o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("A result count below 1: " + count);
        ItemStack stack = new ItemStack(item, count);
        if (o != null && o.has("nbt")) {
            JsonElement nbt = o.get("nbt");
            try {
                stack.m_41751_(TagParser.m_129359_(nbt.isJsonPrimitive() ? nbt.getAsString() : nbt.toString()));
            } catch (CommandSyntaxException e) {
                throw new JsonSyntaxException("Invalid nbt tag: " + e.getMessage());
            }
        }
        return stack;
    }

    static void write(FriendlyByteBuf buffer, JsonObject json) { buffer.m_130072_(json.toString(), 32767); }
    static JsonObject read(FriendlyByteBuf buffer) { return JsonParser.parseString(buffer.m_130136_(32767)).getAsJsonObject(); }
}
