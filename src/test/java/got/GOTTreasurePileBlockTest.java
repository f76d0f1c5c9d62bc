/*
 * Checks the treasure pile block through a player holding three gold treasure items. The first
 * use, on top of a bedrock block, puts a pile in the space above it. The second use, on that pile,
 * adds a layer instead of placing a new block. Breaking the pile is then expected to give back one
 * item per layer as a single stack.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTTreasurePileBlockTest {

    @Test
    void usingThePileItemAddsALayerAndBreakingDropsOnePerLayer() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Hoarder");
        ServerLevel level = host.server().m_129783_();
        Item gold = ForgeRegistries.ITEMS.getValue(new ResourceLocation("got", "treasure_gold"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(gold, 3));
        BlockPos ground = new BlockPos(5, 63, 5);
        // The pile is expected in the space above the ground block, the one the first use targets.
        BlockPos pile = ground.m_7494_();
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);

        // The first use aims at the ground's top face and places a one-layer pile; the second aims
        // at the pile itself and should grow it to two layers.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pile, Direction.UP));
        assertEquals(2, level.m_8055_(pile).m_61143_(GOTTreasurePileBlock.LAYERS));
        // Each use spends one item, so 3 - 2 = 1 is left in hand.
        assertEquals(1, player.m_21205_().m_41613_());

        level.breakBlock(player, pile);
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(pile).m_82400_(1), entity -> true);
        // A single entity holding 2 items means both layers come back merged into one stack, not
        // as one entity per layer.
        assertEquals(1, drops.size());
        assertEquals(gold, drops.get(0).m_32055_().m_41720_());
        assertEquals(2, drops.get(0).m_32055_().m_41613_());
    }
}
