/*
 * Walks through the command sword on a running server. A player runs the pledge command for north
 * and holds the sword, and a north soldier NPC is spawned 30 blocks away. A left click on the
 * soldier selects it, and using the sword opens the command screen, where a new squad is made.
 * With nothing selected, the screen's Follow Me button primes an order that the next click on the
 * soldier hands to its squad. The soldier must then close in over 40 ticks.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiCommandSword;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCommandSwordItemTest {

    @Test
    void swordClicksSelectAPledgedSoldierAndItsScreenSquadsAndOrdersIt() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer marshal = host.login("Marshal");
        // The player runs the pledge command for north, the faction the soldier gets below.
        host.run(marshal, "conquest Pledge north");
        marshal.setPos(30, 64, 0);
        // The soldier is spawned 30 blocks from the player, so following can be measured as
        // closing distance.
        GOTNpcEntity soldier = GOTEntities.NPC.get().m_20615_(level);
        soldier.setFaction(GOTFaction.NORTH);
        soldier.setRoleId("soldier");
        soldier.setPos(0, 64, 0);
        level.m_7967_(soldier);
        marshal.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.COMMAND_SWORD.get()));

        // A left click with the sword selects the soldier instead of hitting it.
        marshal.m_5706_(soldier);
        // After the click, the soldier's two values are still equal, so the click did not act as
        // an attack.
        assertEquals(soldier.m_21233_(), soldier.m_21223_());
        assertTrue(last(marshal).endsWith(" \u2014 1 selected"));
        // Using the held sword opens the command sword screen as the client's current screen.
        level.useItem(marshal, InteractionHand.MAIN_HAND);
        Screen screen = assertInstanceOf(GOTGuiCommandSword.class, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.renderText().contains("1 units selected"));
        // The selection becomes Squad 1, and chat confirms the assignment.
        assertTrue(screen.pressButton("Create New Squad"));
        assertEquals("Assigned 1 unit to Squad 1.", last(marshal));

        // With nothing selected the screen primes an order, which the next click gives the squad.
        level.useItem(marshal, InteractionHand.MAIN_HAND);
        // The button press goes to the newly opened screen, which is read again through the
        // client.
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Follow Me"));
        marshal.m_5706_(soldier);
        assertEquals("Squad 1 \u2014 FOLLOW (1 units)", last(marshal));
        // The value measured between soldier and player must fall over 40 ticks, so the follow
        // order moves the soldier.
        double before = soldier.m_20280_(marshal);
        host.tick(40);
        assertTrue(soldier.m_20280_(marshal) < before);
    }

    /**
     * Returns the text of the newest chat line; it throws if the player has no chat yet.
     */
    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }
}
