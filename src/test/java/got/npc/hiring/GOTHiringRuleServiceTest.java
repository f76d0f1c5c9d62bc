package got.npc.hiring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.GOTItems;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTHiringRuleServiceTest {

    private static GOTNpcEntity soldier(ServerLevel level) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId("soldier");
        level.m_7967_(npc);
        return npc;
    }

    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_41720_() == item) n += stack.m_41613_();
        }
        return n;
    }

    @Test
    void hiringPaysTheCostGivesChangeAndRecordsTheOwner() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.login("Hirer");
        GOTNpcEntity npc = soldier(level);
        player.m_150109_().m_36054_(new ItemStack(GOTItems.GOLD_COIN.get(), 1));

        GOTHiringRuleService.HireResult result = GOTHiringRuleService.hire(player, npc);
        assertTrue(result.success(), result.message());
        // A soldier costs 20: the gold coin is paid and 80 comes back.
        assertEquals(0, count(player, GOTItems.GOLD_COIN.get()));
        assertEquals(8, count(player, GOTItems.SILVER_COIN.get()));
        assertTrue(GOTHiredData.isOwner(npc, player.m_20148_()));
        assertEquals(GOTHiredTask.WARRIOR, GOTHiredData.task(npc));
        // Once hired the NPC is no longer for hire, but keeps its definition.
        assertNull(GOTHiringRuleService.definitionFor(npc, true));
        assertNotNull(GOTHiringRuleService.definitionFor(npc));
        assertFalse(GOTHiringRuleService.hire(host.login("Poacher"), npc).success());
        assertTrue(GOTHiredData.isOwner(npc, player.m_20148_()));
    }

    @Test
    void tooFewCoinsHireNothingAndTakeNothing() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Pauper");
        GOTNpcEntity npc = soldier(host.server().m_129783_());
        player.m_150109_().m_36054_(new ItemStack(GOTItems.SILVER_COIN.get(), 1));
        player.m_150109_().m_36054_(new ItemStack(GOTItems.COPPER_COIN.get(), 9));

        GOTHiringRuleService.HireResult result = GOTHiringRuleService.hire(player, npc);
        assertFalse(result.success());
        assertEquals("Hiring this NPC costs 20 coins; you have 19.", result.message());
        assertEquals(1, count(player, GOTItems.SILVER_COIN.get()));
        assertEquals(9, count(player, GOTItems.COPPER_COIN.get()));
        assertFalse(GOTHiredData.isHired(npc));
        assertNull(GOTHiredData.task(npc));
    }
}
