// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35937_;
}
