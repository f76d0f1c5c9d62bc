// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.ForgeRegistry;

/** The game's view of the same stores ForgeRegistries holds. */
public final class BuiltInRegistries {
    private BuiltInRegistries() {}
    public static final Registry<Block> f_256975_ = ForgeRegistry.of(Registries.f_256747_);
}
