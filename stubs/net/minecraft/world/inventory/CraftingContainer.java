// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;

public interface CraftingContainer extends Container {
    int width();
    int height();

    /** A plain width x height crafting grid (slot = row * width + column). */
    class Grid extends SimpleContainer implements CraftingContainer {
        private final int width, height;

        public Grid(int width, int height) { super(width * height); this.width = width; this.height = height; }
        public int width() { return width; }
        public int height() { return height; }
    }
}
