// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item.crafting;

import java.util.Locale;

public enum CraftingBookCategory {
    MISC;

    public String serializedName() { return name().toLowerCase(Locale.ROOT); }
    /** By serialized name; MISC for unknown or missing names. */
    public static CraftingBookCategory byName(String name) {
        for (CraftingBookCategory c : values()) if (c.serializedName().equals(name)) return c;
        return MISC;
    }
}
