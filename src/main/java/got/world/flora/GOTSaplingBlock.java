/*
 * A sapling tied to one GOTTreeSpecies. When f_55973_ reads 0, m_222000_ only moves that property
 * on with update flag 2; otherwise it passes the position, random source and species to
 * LegacyTreeBridge.growSapling, so the GOTTreeGrower handed to the superclass is never reached on
 * this path.
 */
package got.world.flora;

import got.GOTTreeGrower;
import got.world.flora.legacy.LegacyTreeBridge;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class GOTSaplingBlock extends SaplingBlock {
    private final GOTTreeSpecies species;

    public GOTSaplingBlock(GOTTreeSpecies species, BlockBehaviour.Properties properties) {
        super(new GOTTreeGrower(), properties);
        this.species = species;
    }

    @Override
    public void m_222000_(ServerLevel level, BlockPos pos, BlockState state, RandomSource random) {
        if (state.m_61143_(f_55973_) == 0) {
            level.m_7731_(pos, state.m_61122_(f_55973_), 2);
        } else {
            LegacyTreeBridge.growSapling(level, pos, random, species);
        }
    }

    /**
     * Returns the species the constructor fixed; no method changes it.
     */
    public GOTTreeSpecies species() {
        return species;
    }
}
