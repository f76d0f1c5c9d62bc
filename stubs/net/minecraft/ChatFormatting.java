// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft;

import java.util.Locale;

public enum ChatFormatting {
    DARK_RED('4'), RED('c');

    private final char code;

    ChatFormatting(char code) { this.code = code; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    public static ChatFormatting byName(String name) { for (ChatFormatting f : values()) if (f.getName().equals(name)) return f; return null; }
    @Override public String toString() { return "\u00a7" + code; }
}
