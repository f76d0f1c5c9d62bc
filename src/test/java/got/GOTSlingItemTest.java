/*
 * Fires the sling at a zebra and then at a wall, counting pebble entities in the level after each
 * shot. A survival player needs pebbles somewhere in the inventory and spends one per shot. A
 * creative player can shoot with none.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;

import got.mount.GOTZebraEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTSlingItemTest {

    private static long pebbles(ServerLevel level) {
        return level.entityList().stream().filter(GOTPebbleEntity.class::isInstance).count();
    }

    @Test
    void aSlingThrowsAPebbleThatDeals3DamageAndIsGoneAfterHittingAWall() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Slinger");
        ServerLevel level = host.server().m_129783_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.SLING.get()));
        // The pebbles sit in inventory slot 5, not in either hand, so the sling has to search the
        // inventory for ammo.
        player.m_150109_().m_6836_(5, new ItemStack(GOTItems.PEBBLE.get(), 2));
        GOTZebraEntity zebra = GOTEntities.ZEBRA.get().m_20615_(level);
        zebra.setPos(0.5, 64.0, 4.5);
        level.m_7967_(zebra);

        player.m_21205_().use(level, player, InteractionHand.MAIN_HAND);
        // The pebble entity exists as soon as the sling is used, and slot 5 drops from 2 to 1.
        assertEquals(1, pebbles(level));
        assertEquals(1, player.m_150109_().m_8020_(5).m_41613_());
        host.tick(5);
        // Five ticks let the pebble reach the zebra at z 4.5. It deals 3 damage and is gone after
        // the hit.
        assertEquals(zebra.m_21233_() - 3f, zebra.m_21223_(), 1e-4);
        assertEquals(0, pebbles(level));

        zebra.m_146870_();
        // A column of blocks at x 0, z 3, from y 60 to 69, blocks the path to where the zebra
        // stood, so the second pebble strikes the wall.
        for (int y = 60; y < 70; y++) {
            level.m_7731_(new BlockPos(0, y, 3), Blocks.f_50752_.m_49966_(), 3);
        }
        player.m_21205_().use(level, player, InteractionHand.MAIN_HAND);
        assertEquals(1, pebbles(level));
        host.tick(3);
        // Three ticks are enough for the pebble to reach the wall and vanish.
        assertEquals(0, pebbles(level));
    }

    @Test
    void onlyACreativePlayerShootsWithoutPebbles() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Slinger");
        ServerLevel level = host.server().m_129783_();
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.SLING.get()));

        // Without pebbles the use returns FAIL and no entity is created.
        assertEquals(InteractionResult.FAIL, player.m_21205_().use(level, player, InteractionHand.MAIN_HAND).result());
        assertEquals(0, pebbles(level));

        player.setCreative(true);
        player.m_21205_().use(level, player, InteractionHand.MAIN_HAND);
        assertEquals(1, pebbles(level));
    }
}
