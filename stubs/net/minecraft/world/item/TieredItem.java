// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

public class TieredItem extends Item {
    public TieredItem(Tier tier, Properties properties) { super(properties.maxDamage == 0 && tier.uses() > 0 ? properties.durability(tier.uses()) : properties); }
}
