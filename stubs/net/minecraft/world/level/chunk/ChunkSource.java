// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.Level;

/** Gives a level's chunks; every chunk is loaded. */
public class ChunkSource {
    protected final Level level;

    public ChunkSource(Level level) { this.level = level; }

    /** getChunkNow. */
    public LevelChunk m_7131_(int x, int z) { return level.m_6325_(x, z); }
}
