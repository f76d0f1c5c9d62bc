// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.biome;

/** A biome; the stand-in's biomes are known by their key alone. */
public class Biome {
}
