// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
