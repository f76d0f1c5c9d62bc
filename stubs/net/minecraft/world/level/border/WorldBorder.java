// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

/** A square border around a centre. */
public class WorldBorder {
    private double centerX, centerZ, size = 5.9999968E7;

    /** isWithinBounds. */
    public boolean m_61937_(BlockPos pos) {
        double half = size / 2;
        return pos.m_123341_() >= centerX - half && pos.m_123341_() < centerX + half && pos.m_123343_() >= centerZ - half && pos.m_123343_() < centerZ + half;
    }
}
