// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.effect;

public class MobEffect {
    private final boolean harmful;
    private final int color;

    public MobEffect(boolean harmful, int color) { this.harmful = harmful; this.color = color; }
}
