package got.world.flora;

import got.world.flora.legacy.LegacyTreeBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;

/**
 * Plants a chunk's trees from its biome's legacy palette: the origin is the chunk's corner, each
 * attempt picks a surface spot in the chunk and a tree type.
 */
public final class GOTLegacyTreeFeature extends Feature<NoneFeatureConfiguration> {
    public GOTLegacyTreeFeature() {
        super(NoneFeatureConfiguration.f_67815_);
    }

    @Override
    public boolean m_142674_(FeaturePlaceContext<NoneFeatureConfiguration> context) {
        WorldGenLevel level = context.m_159774_();
        BlockPos origin = context.m_159777_();
        RandomSource random = context.m_225041_();
        String biome = level.m_204166_(origin).m_203543_().map(key -> key.m_135782_().toString()).orElse("");
        boolean placed = false;
        // a biome without a palette gets one attempt, whose null choice places nothing
        for (int i = LegacyBiomeTreeCatalog.attempts(biome, 1.0F, 1.0F, random); i > 0; i--) {
            int x = origin.m_123341_() + random.m_188503_(16);
            int z = origin.m_123343_() + random.m_188503_(16);
            BlockPos base = new BlockPos(x, level.m_6924_(Heightmap.Types.WORLD_SURFACE_WG, x, z), z);
            String type = LegacyBiomeTreeCatalog.choose(biome, random);
            if (type != null) {
                placed |= LegacyTreeBridge.generate(level, base, random, type);
            }
        }
        return placed;
    }
}
