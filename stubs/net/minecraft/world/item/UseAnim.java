// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

public enum UseAnim {
    NONE, DRINK, BOW, CROSSBOW
}
