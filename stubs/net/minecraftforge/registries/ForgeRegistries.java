// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.feature.Feature;

/** The registries in registry-phase order (blocks before items). Built-in entries come from each bootstrap class's static init. */
public class ForgeRegistries {
    private static final ResourceLocation AIR = new ResourceLocation("minecraft", "air");
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.of(Registries.f_256747_, AIR, "net.minecraft.world.level.block.Blocks");
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.of(Registries.f_256913_, AIR, "net.minecraft.world.item.Items");
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.of(Registries.f_256929_, null, "net.minecraft.world.effect.MobEffects");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.of(Registries.f_256939_, null, "net.minecraft.world.entity.EntityType");
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.of(Registries.f_256922_, null, "net.minecraft.world.level.block.entity.BlockEntityType");
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = ForgeRegistry.of(Registries.f_256764_, null, "net.minecraft.world.item.crafting.RecipeSerializer");
    public static final IForgeRegistry<Feature<?>> FEATURES = ForgeRegistry.of(net.minecraft.resources.ResourceKey.createRegistryKey(new ResourceLocation("worldgen/feature")), null, null);
    /** Not a Forge registry: the game's configured features (a level's registryAccess), built-ins from ConfiguredFeature's static init. */
    static final ForgeRegistry<ConfiguredFeature<?, ?>> CONFIGURED_FEATURES = ForgeRegistry.of(Registries.f_256911_, null, "net.minecraft.world.level.levelgen.feature.ConfiguredFeature");
}
