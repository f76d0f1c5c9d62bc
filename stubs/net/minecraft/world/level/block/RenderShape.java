// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block;

public enum RenderShape {
    INVISIBLE, MODEL;
}
