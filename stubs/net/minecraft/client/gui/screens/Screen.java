// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    public int f_96543_;
    public int f_96544_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    private final List<AbstractWidget> renderables = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }

    /** Opens at a size: forgets the old widgets and lays the screen out again through m_7856_. */
    public void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        renderables.clear();
        m_7856_();
    }

    protected void m_7856_() { }
    public void m_86600_() { }
    public boolean m_7043_() { return true; }

    /** Closes this screen: the client shows no screen afterwards. */
    public void m_7379_() { (f_96541_ != null ? f_96541_ : Minecraft.m_91087_()).m_91152_(null); }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        renderables.add(widget);
        return widget;
    }

    public void m_280273_(GuiGraphics graphics) { graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xC0101010); }

    /** Draws the widgets in the order they were added. */
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : renderables) widget.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** Plumbing: the widgets added since the last layout, in order. */
    public List<AbstractWidget> widgets() { return renderables; }

    /** Plumbing: renders one frame (mouse off-screen) and returns the drawn texts, one a line. */
    public String renderText() {
        GuiGraphics graphics = new GuiGraphics();
        m_88315_(graphics, -1, -1, 0.0F);
        return String.join("\n", graphics.texts());
    }

    /** Plumbing: clicks the first visible button whose label is the text; false if none or it is inactive. */
    public boolean pressButton(String label) {
        for (AbstractWidget w : renderables) if (w instanceof Button b && b.f_93624_ && b.m_6035_().getString().equals(label)) return b.press();
        return false;
    }
}
