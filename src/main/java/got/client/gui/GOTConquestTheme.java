/*
 * Shared palette and layout for the conquest screens. The left/right/top/bottom helpers centre a
 * frame of at most 740 by 410 pixels, keeping at least an 18-pixel side margin and a 16-pixel top
 * and bottom margin. The navigation and content columns are derived from that frame. renderShell
 * paints the whole chrome in a fixed back-to-front order, and renderSectionTitle places a heading
 * inside the content panel. outline is also reused by GOTConquestButton for its border.
 */
package got.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class GOTConquestTheme {
    public static final int BACKDROP = 0xE615100D;
    public static final int FRAME = 0xF026190F;
    public static final int PANEL = 0xF03A291B;
    public static final int PANEL_DARK = 0xF01A120D;
    public static final int GOLD = 0xFFE6C66F;
    public static final int GOLD_DARK = 0xFF806633;
    public static final int CREAM = 0xFFD8CCB5;
    public static final int MUTED = 0xFF918677;
    public static final int GREEN = 0xFF70CF78;
    public static final int RED = 0xFFE17B78;
    public static final int BLUE = 0xFF8CB9D8;

    private GOTConquestTheme() {
    }

    public static int left(Screen screen) {
        // With f_96543_ = 854 this is max(18, 427 - 370) = 57; on a 300-wide screen the 18-pixel
        // margin wins instead.
        return Math.max(18, screen.f_96543_ / 2 - 370);
    }

    public static int right(Screen screen) {
        // Mirror of left: with f_96543_ = 854 this is min(836, 797) = 797, so the frame is 740
        // wide.
        return Math.min(screen.f_96543_ - 18, screen.f_96543_ / 2 + 370);
    }

    public static int top(Screen screen) {
        // With f_96544_ = 480 this is max(16, 240 - 205) = 35, and bottom gives min(464, 445) =
        // 445.
        return Math.max(16, screen.f_96544_ / 2 - 205);
    }

    public static int bottom(Screen screen) {
        return Math.min(screen.f_96544_ - 16, screen.f_96544_ / 2 + 205);
    }

    public static int navigationWidth(Screen screen) {
        // Clamped to 112..170. In the 854-wide example (797 - 57) / 4 = 185, so 170 is used.
        return Math.min(170, Math.max(112, (right(screen) - left(screen)) / 4));
    }

    public static int contentLeft(Screen screen) {
        // Leaves a 24-pixel gap after the navigation column (57 + 170 + 24 = 251 in the example);
        // renderShell draws the column divider at +12..+14 inside this gap.
        return left(screen) + navigationWidth(screen) + 24;
    }

    public static int contentRight(Screen screen) {
        return right(screen) - 20;
    }

    public static void renderShell(Screen screen, GuiGraphics graphics, Component heading, Component subtitle, Component footer) {
        int l = left(screen);
        int r = right(screen);
        int t = top(screen);
        int b = bottom(screen);
        // Later fills paint over earlier ones, so the backdrop must come first. The two fills
        // after the header rule draw the centre ornament on top of it.
        graphics.m_280509_(0, 0, screen.f_96543_, screen.f_96544_, BACKDROP);
        graphics.m_280509_(l, t, r, b, FRAME);
        outline(graphics, l, t, r, b, GOLD_DARK);
        outline(graphics, l + 5, t + 5, r - 5, b - 5, 0xFFB08A43);
        corner(graphics, l + 8, t + 8, 1, 1);
        corner(graphics, r - 8, t + 8, -1, 1);
        corner(graphics, l + 8, b - 8, 1, -1);
        corner(graphics, r - 8, b - 8, -1, -1);

        int headerY = t + 17;
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, heading, screen.f_96543_ / 2, headerY, GOLD);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, subtitle, screen.f_96543_ / 2, headerY + 17, CREAM);
        graphics.m_280509_(l + 18, t + 48, r - 18, t + 50, GOLD_DARK);
        graphics.m_280509_(screen.f_96543_ / 2 - 18, t + 47, screen.f_96543_ / 2 + 18, t + 51, 0xFF4A3520);
        graphics.m_280509_(screen.f_96543_ / 2 - 3, t + 46, screen.f_96543_ / 2 + 3, t + 52, GOLD);

        int contentL = contentLeft(screen);
        int contentR = contentRight(screen);
        // The content panel spans t + 61 to b - 62, which leaves room above for the header and
        // below for the footer rule at b - 52.
        graphics.m_280509_(contentL, t + 61, contentR, b - 62, PANEL);
        outline(graphics, contentL, t + 61, contentR, b - 62, 0xFF5E472A);
        graphics.m_280509_(l + navigationWidth(screen) + 12, t + 61, l + navigationWidth(screen) + 14, b - 61, GOLD_DARK);

        graphics.m_280509_(l + 18, b - 52, r - 18, b - 50, 0xFF3D2A1A);
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, footer, l + 20, b - 37, CREAM, false);
    }

    public static void renderSectionTitle(Screen screen, GuiGraphics graphics, Component title) {
        int x = contentLeft(screen) + 14;
        int y = top(screen) + 74;
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, title, x, y, GOLD, false);
        // The underline ends 280 pixels after x, or 14 pixels short of the content edge if that
        // comes first.
        graphics.m_280509_(x, y + 13, Math.min(contentRight(screen) - 14, x + 280), y + 15, GOLD_DARK);
    }

    public static void outline(GuiGraphics graphics, int l, int t, int r, int b, int color) {
        // Each edge is one pixel drawn inside the rectangle, so r and b act as exclusive bounds
        // and the four corner pixels are painted twice.
        graphics.m_280509_(l, t, r, t + 1, color);
        graphics.m_280509_(l, b - 1, r, b, color);
        graphics.m_280509_(l, t, l + 1, b, color);
        graphics.m_280509_(r - 1, t, r, b, color);
    }

    private static void corner(GuiGraphics graphics, int x, int y, int dx, int dy) {
        // dx and dy are +1 or -1 and choose which way the 20-by-2 and 2-by-20 bars extend from (x,
        // y). For x = r - 8 with dx = -1, the horizontal bar spans r - 28 to r - 8 once min/max
        // restore ascending order.
        int hx = x + dx * 20;
        int hy = y + dy * 2;
        int vx = x + dx * 2;
        int vy = y + dy * 20;
        graphics.m_280509_(Math.min(x, hx), Math.min(y, hy), Math.max(x, hx), Math.max(y, hy), GOLD);
        graphics.m_280509_(Math.min(x, vx), Math.min(y, vy), Math.max(x, vx), Math.max(y, vy), GOLD);
    }
}
