// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.gui;

public class Font {
    /** Plumbing: width in pixels of a line of text, 6 per character (5 wide plus a 1-pixel gap). */
    public int width(String text) { return text.length() * 6; }
}
