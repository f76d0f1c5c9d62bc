// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> f_13182_ = create("logs");

    private ItemTags() {}

    private static TagKey<Item> create(String name) { return TagKey.m_203882_(ResourceKey.<Item>createRegistryKey(new ResourceLocation("minecraft", "item")), new ResourceLocation("minecraft", name)); }
}
