// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

/** The vanilla armor materials. */
public enum ArmorMaterials implements ArmorMaterial {
    LEATHER
}
