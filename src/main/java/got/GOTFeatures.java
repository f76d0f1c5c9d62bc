/*
 * Registers the mod's one world-generation feature, the legacy tree feature, which takes no
 * configuration.
 */
package got;

import got.world.flora.GOTLegacyTreeFeature;

import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTFeatures {
    public static final DeferredRegister<Feature<?>> FEATURES = DeferredRegister.create(ForgeRegistries.FEATURES, "got");

    /**
     * The constructor reference is the supplier, so the feature is made only when the registry
     * runs.
     */
    public static final RegistryObject<Feature<NoneFeatureConfiguration>> LEGACY_TREES = FEATURES.register("legacy_trees", GOTLegacyTreeFeature::new);

    private GOTFeatures() {}
}
