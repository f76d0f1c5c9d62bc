/*
 * Draws a themed button whose border, fill, side bar and label colour depend on f_93623_, on
 * m_198029_() and on a selected flag set through a chainable setter. Instances come only from
 * themedBuilder, whose Builder collects the message, press handler and bounds and passes them to
 * the private constructor.
 */
package got.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class GOTConquestButton extends Button {
    /**
     * Extra highlight state that only this class has. It changes only through selected(boolean)
     * and is read on every render.
     */
    private boolean selected;

    private GOTConquestButton(int x, int y, int width, int height, Component message, OnPress press) {
        super(x, y, width, height, message, press, f_252438_);
    }

    public GOTConquestButton selected(boolean value) {
        this.selected = value;
        return this;
    }

    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The f_93623_ test comes first, so a button with f_93623_ false keeps the dim palette
        // even when selected; otherwise selected or m_198029_() gives the GOLD border.
        int border = !f_93623_ ? 0xFF4A4033 : (selected || m_198029_() ? GOTConquestTheme.GOLD : 0xFF765E31);
        int fill = !f_93623_ ? 0xCC171411 : (selected ? 0xFF65491F : (m_198029_() ? 0xFF49351F : 0xEE20160F));
        graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, fill);
        GOTConquestTheme.outline(graphics, m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, border);
        // A GOLD bar 3 pixels wide, inset 2 pixels from the top and bottom, marks the selected or
        // m_198029_() state, but only while f_93623_ is true.
        if (f_93623_ && (selected || m_198029_())) {
            graphics.m_280509_(m_252754_() + 3, m_252907_() + 2, m_252754_() + 6, m_252907_() + f_93619_ - 2, GOTConquestTheme.GOLD);
        }

        int color = !f_93623_ ? GOTConquestTheme.MUTED : (selected ? 0xFFFFE6A3 : GOTConquestTheme.CREAM);
        // f_93625_ is scaled to 0–255 and shifted into the top byte, so at 1.0 this gives 255 <<
        // 24 = 0xFF000000.
        int textAlpha = Mth.m_14167_(f_93625_ * 255.0F) << 24;
        // The palette colour's own alpha is masked off and replaced by textAlpha. The label is
        // centred at half the width and (height - 8) / 2 down, which is 6 for a 20-pixel button.
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, m_6035_(), m_252754_() + f_93618_ / 2, m_252907_() + (f_93619_ - 8) / 2,
                (color & 0x00FFFFFF) | textAlpha);
    }

    public static Builder themedBuilder(Component message, OnPress press) {
        return new Builder(message, press);
    }

    public static final class Builder {
        private final Component message;
        private final OnPress press;
        /**
         * Position and size stay 0 unless bounds(...) is called before build().
         */
        private int x;
        private int y;
        private int width;
        private int height;

        private Builder(Component message, OnPress press) {
            this.message = message;
            this.press = press;
        }

        public Builder bounds(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public GOTConquestButton build() {
            return new GOTConquestButton(x, y, width, height, message, press);
        }
    }
}
