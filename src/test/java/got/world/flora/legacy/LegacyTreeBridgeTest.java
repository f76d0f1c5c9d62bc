package got.world.flora.legacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class LegacyTreeBridgeTest {

    @Test
    void unknownOrMissingTypeNamesPlaceNothingWhileAKnownOneGrows() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        BlockPos base = new BlockPos(0, 64, 0);
        level.m_7731_(base.m_7495_(), Blocks.f_50493_.m_49966_(), 3);
        int before = level.blocks().size();
        assertFalse(LegacyTreeBridge.generate(level, base, RandomSource.m_216335_(1), "NOT_A_TREE"));
        assertFalse(LegacyTreeBridge.generate(level, base, RandomSource.m_216335_(1), (String) null));
        assertEquals(before, level.blocks().size());

        // a vanilla kind goes through its configured feature
        assertTrue(LegacyTreeBridge.generate(level, base, RandomSource.m_216335_(1), "BIRCH"));
        assertEquals(Blocks.f_50001_, level.m_8055_(base).m_60734_());
    }
}
