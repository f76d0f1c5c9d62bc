// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity causing;

    public DamageSource(String type, Entity causing) { this.type = type; this.causing = causing; }

    /** The entity responsible (the thrower of a projectile, the attacker). */
    public Entity m_7639_() { return causing; }
    public String toString() { return "DamageSource(" + type + ")"; }
}
