// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.tags;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/**
 * Only four block tags exist here; the real class declares many more.
 */
public final class BlockTags {
    public static final TagKey<Block> f_13106_ = create("logs");
    public static final TagKey<Block> f_13035_ = create("leaves");
    public static final TagKey<Block> f_144274_ = create("dirt");
    public static final TagKey<Block> f_13029_ = create("sand");

    private BlockTags() {}

    private static TagKey<Block> create(String name) { return TagKey.m_203882_(ResourceKey.<Block>createRegistryKey(new ResourceLocation("minecraft", "block")), new ResourceLocation("minecraft", name)); }
}
