// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Dye colour kept as the int "color" in the stack's "display" compound. */
public interface DyeableLeatherItem {
    int DEFAULT_COLOR = 0xA06540;

    default boolean m_41113_(ItemStack stack) { CompoundTag display = stack.m_41737_("display"); return display != null && display.m_128425_("color", Tag.ANY_NUMERIC); }
    default int m_41121_(ItemStack stack) { return m_41113_(stack) ? stack.m_41737_("display").m_128451_("color") : DEFAULT_COLOR; }
    default void m_41115_(ItemStack stack, int color) { stack.m_41698_("display").m_128405_("color", color); }

    /** A single copy of the stack with the averaged colour of its own colour (if dyed) and the dyes. */
    static ItemStack m_41118_(ItemStack stack, List<DyeItem> dyes) {
        if (!(stack.m_41720_() instanceof DyeableLeatherItem dyeable) || dyes.isEmpty()) return ItemStack.f_41583_;
        ItemStack out = stack.m_255036_(1);
        int red = 0, green = 0, blue = 0, brightness = 0, count = 0;
        if (dyeable.m_41113_(stack)) {
            int c = dyeable.m_41121_(stack);
            red += c >> 16 & 255; green += c >> 8 & 255; blue += c & 255;
            brightness += Math.max(c >> 16 & 255, Math.max(c >> 8 & 255, c & 255));
            count++;
        }
        for (DyeItem dye : dyes) {
            float[] rgb = dye.m_41089_().m_41068_();
            int r = (int) (rgb[0] * 255f), g = (int) (rgb[1] * 255f), b = (int) (rgb[2] * 255f);
            red += r; green += g; blue += b;
            brightness += Math.max(r, Math.max(g, b));
            count++;
        }
        red /= count; green /= count; blue /= count;
        float max = Math.max(red, Math.max(green, blue));
        float average = brightness / (float) count;
        if (max > 0f) { red = (int) (red * average / max); green = (int) (green * average / max); blue = (int) (blue * average / max); }
        dyeable.m_41115_(out, red << 16 | green << 8 | blue);
        return out;
    }
}
