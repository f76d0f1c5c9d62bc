// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGH, NORMAL;
}
