/*
 * Checks the price and payment rules for hiring by having players use a North soldier while
 * holding one coin and carrying others. Coin values follow from the assertions: 1 silver plus 9
 * copper is reported as 19, so a silver is worth 10, and the change arithmetic makes a gold worth
 * 100. Payment uses the smallest coins first and returns change in larger coins. A shortfall takes
 * nothing, and an NPC that is already hired cannot be hired again.
 */
package got.npc.hiring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.GOTItems;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTHiringRuleServiceTest {

    private static int count(ServerPlayer player, Item item) {
        // Adds up stack sizes across the whole inventory list, so coins split over several stacks
        // are still counted.
        return player.m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == item).mapToInt(ItemStack::m_41613_).sum();
    }

    /** The player holds a coin of the first kind and carries the second. */
    private static void offer(ServerPlayer player, GOTNpcEntity npc, Item held, Item carried, int count) {
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(held));
        player.m_150109_().m_36054_(new ItemStack(carried, count));
        player.m_36157_(npc, InteractionHand.MAIN_HAND);
    }

    @Test
    void hiringPaysSmallestCoinsFirstWithChangeAndTooFewCoinsTakeNothing() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId("soldier");
        level.m_7967_(npc);
        // A soldier costs 20.
        ServerPlayer pauper = host.login("Pauper");
        // One silver held (10) plus 9 copper carried makes 19, one short of the price of 20.
        offer(pauper, npc, GOTItems.SILVER_COIN.get(), GOTItems.COPPER_COIN.get(), 9);
        assertEquals("Hiring this NPC costs 20 coins; you have 19.", pauper.chat().get(pauper.chat().size() - 1).getString());
        assertEquals(1, count(pauper, GOTItems.SILVER_COIN.get()));
        assertEquals(9, count(pauper, GOTItems.COPPER_COIN.get()));
        assertFalse(GOTHiredData.isHired(npc));

        // All 15 copper go first, then the gold coin, and 95 comes back.
        ServerPlayer hirer = host.login("Hirer");
        // The 15 copper go first, then the gold: 115 minus 20 leaves 95, returned as 9 silver and
        // 5 copper. The 5 copper counted below are all change.
        offer(hirer, npc, GOTItems.GOLD_COIN.get(), GOTItems.COPPER_COIN.get(), 15);
        assertEquals(0, count(hirer, GOTItems.GOLD_COIN.get()));
        assertEquals(9, count(hirer, GOTItems.SILVER_COIN.get()));
        assertEquals(5, count(hirer, GOTItems.COPPER_COIN.get()));
        assertTrue(GOTHiredData.isOwner(npc, hirer.m_20148_()));

        // A hired NPC is no longer for hire.
        offer(pauper, npc, GOTItems.GOLD_COIN.get(), GOTItems.COPPER_COIN.get(), 1);
        assertEquals(1, count(pauper, GOTItems.GOLD_COIN.get()));
        assertTrue(GOTHiredData.isOwner(npc, hirer.m_20148_()));
    }
}
