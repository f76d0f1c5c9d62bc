// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.core;

import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0, -1), UP(0, 1, 0, -1), NORTH(0, 0, -1, 2), SOUTH(0, 0, 1, 0), WEST(-1, 0, 0, 1), EAST(1, 0, 0, 3);

    private static final Direction[] HORIZONTALS = {SOUTH, WEST, NORTH, EAST};
    private final int x, y, z, data2d;

    Direction(int x, int y, int z, int data2d) { this.x = x; this.y = y; this.z = z; this.data2d = data2d; }

    public int stepX() { return x; }
    public int stepY() { return y; }
    public int stepZ() { return z; }
    public boolean horizontal() { return y == 0; }

    public Direction m_122424_() { return switch (this) { case DOWN -> UP; case UP -> DOWN; case NORTH -> SOUTH; case SOUTH -> NORTH; case WEST -> EAST; case EAST -> WEST; }; }
    /**
     * Returns UP or DOWN unchanged, where Minecraft throws IllegalStateException for a vertical
     * direction; counterClockWise does the same.
     */
    public Direction clockWise() { return horizontal() ? HORIZONTALS[(data2d + 1) % 4] : this; }
    public Direction counterClockWise() { return horizontal() ? HORIZONTALS[(data2d + 3) % 4] : this; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    @Override public String toString() { return getName(); }

    public enum Axis {
        X, Y, Z;

        public String getName() { return name().toLowerCase(Locale.ROOT); }
        @Override public String toString() { return getName(); }
    }
}
