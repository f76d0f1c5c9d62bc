// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.chunk;

/** The level's generator; the stand-in generates nothing (an empty world). */
public class ChunkGenerator {
}
