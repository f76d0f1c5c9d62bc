// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class GsonHelper {
    private GsonHelper() {}

    /** The string member key of json, or fallback when it is absent or null; throws when it is not a string. */
    public static String m_13851_(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        if (e == null || e.isJsonNull()) return fallback;
        if (!e.isJsonPrimitive()) throw new com.google.gson.JsonSyntaxException(key + " is not a string: " + e);
        return e.getAsString();
    }
}
