/*
 * Drives the command horn from end to end. A player hires a North soldier through
 * GOTHiringRuleService using one carried gold coin, takes the horn in the main hand, and presses
 * buttons on the screen the horn opens. The HOLD order is read back from the unit data and from
 * the chat report. After Charge the server is ticked so the soldier can reach a Reach soldier 9
 * blocks away, at x 12 against x 3, and fight it. Surrender comes last and is refused when no
 * commanded battle is active in horn range.
 */
package got.npc.hiring.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.GOTItems;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.npc.command.EdomaBattlefieldOrder;
import got.npc.command.EdomaBattlefieldUnitData;
import got.npc.hiring.GOTHiringRuleService;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCommandHornServiceTest {

    @Test
    void theHornScreenOrdersHiredUnitsInRangeWhoFightOnChargeAndSurrenderNeedsABattle() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.login("Bugler");
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId("soldier");
        npc.m_6034_(3, 64, 3);
        level.m_7967_(npc);
        // The coin is carried rather than held, because the horn takes the main hand next.
        player.m_150109_().m_36054_(new ItemStack(GOTItems.GOLD_COIN.get()));
        assertTrue(GOTHiringRuleService.hire(player, npc).success());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.COMMAND_HORN.get()));

        // Using the horn opens its picker on the client; each button sends its mode for the horn's hand.
        level.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Hold"));
        assertEquals(EdomaBattlefieldOrder.HOLD, EdomaBattlefieldUnitData.order(npc));
        assertEquals("1 hired unit(s) answer the horn: HOLD.", player.chat().get(player.chat().size() - 1).getString());

        // On Charge the soldier finds the enemy and hits it in melee; the enemy strikes back.
        GOTNpcEntity enemy = GOTEntities.NPC.get().m_20615_(level);
        enemy.setFaction(GOTFaction.REACH);
        enemy.setRoleId("soldier");
        enemy.m_6034_(12, 64, 3);
        level.m_7967_(enemy);
        level.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Charge"));
        // 100 ticks give the soldier time to cover the 9 blocks and trade blows, so both end below
        // full health.
        host.tick(100);
        assertTrue(enemy.m_21223_() < enemy.m_21233_());
        assertTrue(npc.m_21223_() < npc.m_21233_());

        level.useItem(player, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Surrender"));
        // Surrender needs an active commanded battle within horn range. The chat reports none, so
        // the order is refused.
        assertEquals("No active commanded battle is within horn range.", player.chat().get(player.chat().size() - 1).getString());
    }
}
