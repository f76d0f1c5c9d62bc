// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

public enum Tiers implements Tier {
    IRON(250, 2f);

    private final int uses;
    private final float damage;

    Tiers(int uses, float damage) { this.uses = uses; this.damage = damage; }
    public float m_6631_() { return damage; }
    public int uses() { return uses; }
}
