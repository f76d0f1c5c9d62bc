// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this.effect = effect; this.duration = duration; this.amplifier = amplifier; }

    public MobEffect effect() { return effect; }
    public int amplifier() { return amplifier; }
    /** One tick passes; false once the effect has run out. */
    public boolean tick() { return --duration > 0; }
    public String toString() { return effect + " x " + (amplifier + 1) + ", duration " + duration; }
}
