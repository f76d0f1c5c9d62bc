// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity;

public enum MobCategory {
    CREATURE, MISC
}
