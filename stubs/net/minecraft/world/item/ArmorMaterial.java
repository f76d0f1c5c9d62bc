// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

/** What a piece of armor is made of. */
public interface ArmorMaterial {
}
