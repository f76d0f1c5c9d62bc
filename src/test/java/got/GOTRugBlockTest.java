/*
 * Places and breaks a two-cell rug on a freshly started host. place lays solid blocks under both
 * cells and uses a rug on the top of GROUND, which puts the foot at FOOT and the head one cell
 * south at HEAD. rugsDropped counts the rug item drops near FOOT and removes them, so each count
 * starts from zero. The tests check that breaking either half clears both halves and drops one rug
 * in survival and none in creative, and that a blocked head cell stops placement.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTRugBlockTest {
    private static final BlockPos GROUND = new BlockPos(0, 63, 3);
    private static final BlockPos FOOT = GROUND.m_7494_();
    private static final BlockPos HEAD = FOOT.m_121945_(Direction.SOUTH);

    private static void place(ServerLevel level, ServerPlayer player) {
        level.m_7731_(GROUND, Blocks.f_50752_.m_49966_(), 3);
        // The cell under HEAD also gets a block, so the head half has ground beneath it.
        level.m_7731_(GROUND.m_121945_(Direction.SOUTH), Blocks.f_50752_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTBlocks.RUG.get()));
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(GROUND, Direction.UP));
    }

    private static long rugsDropped(ServerLevel level) {
        // The search box is FOOT's cell grown by 3 in each direction, which covers drops from
        // either half.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(FOOT).m_82400_(3), e -> e.m_32055_().m_150930_(GOTBlocks.RUG.get().m_5456_()));
        // Removing the counted drops lets the next call count only the later break.
        drops.forEach(ItemEntity::m_146870_);
        return drops.size();
    }

    @Test
    void aPlacedRugTakesTwoCellsAndBreakingEitherHalfRemovesBoth() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Weaver");
        ServerLevel level = host.server().m_129783_();

        // The player faces south (yaw 0): foot at the click, head one cell south.
        place(level, player);
        assertEquals(BedPart.FOOT, level.m_8055_(FOOT).m_61143_(GOTRugBlock.PART));
        assertEquals(BedPart.HEAD, level.m_8055_(HEAD).m_61143_(GOTRugBlock.PART));
        assertEquals(Direction.SOUTH, level.m_8055_(HEAD).m_61143_(GOTRugBlock.FACING));
        // The block entity sits on the head half.
        assertInstanceOf(GOTLegacyDecorBlockEntity.class, level.m_7702_(HEAD));

        level.breakBlock(player, FOOT);
        assertTrue(level.m_8055_(HEAD).m_60795_());
        // Breaking one half removes the other, yet only one rug drops, not two.
        assertEquals(1, rugsDropped(level));

        place(level, player);
        level.breakBlock(player, HEAD);
        assertTrue(level.m_8055_(FOOT).m_60795_());
        assertEquals(1, rugsDropped(level));
    }

    @Test
    void creativeBreaksDropNothingAndABlockedHeadRefusesThePlacement() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Weaver");
        ServerLevel level = host.server().m_129783_();
        player.setCreative(true);

        place(level, player);
        level.breakBlock(player, FOOT);
        // The foot is broken before placing again, so the second place finds both cells free.
        place(level, player);
        level.breakBlock(player, HEAD);
        assertTrue(level.m_8055_(FOOT).m_60795_() && level.m_8055_(HEAD).m_60795_());
        assertEquals(0, rugsDropped(level));

        level.m_7731_(HEAD, Blocks.f_50752_.m_49966_(), 3);
        place(level, player);
        // With HEAD occupied the whole placement is refused, and not even the foot is set.
        assertTrue(level.m_8055_(FOOT).m_60795_());
    }
}
