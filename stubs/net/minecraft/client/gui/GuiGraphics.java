// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** Draws nothing; keeps the text drawn into it, in drawing order. */
public class GuiGraphics {
    private final List<String> texts = new ArrayList<>();

    /** Plumbing: the texts drawn so far. */
    public List<String> texts() { return texts; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) { }
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) { return drawn(font, text.getString(), x); }
    public void m_280137_(Font font, String text, int centerX, int y, int color) { texts.add(text); }
    public void m_280653_(Font font, Component text, int centerX, int y, int color) { texts.add(text.getString()); }

    private int drawn(Font font, String text, int x) {
        texts.add(text);
        return x + font.width(text);
    }
}
