/*
 * Checks the starter guide book. A first login gives one copy, and later logins give none. A death
 * and respawn remove the book but not the record that it was given. The gotguide command delivers
 * a new copy. The guides helper adds up the item counts of inventory stacks tagged
 * GOTStarterGuide, so a second copy would show in the total.
 */
package got.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTStarterGuideEventsTest {

    private static int guides(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (stack.m_41783_() != null && stack.m_41783_().m_128471_("GOTStarterGuide")) count += stack.m_41613_();
        }
        return count;
    }

    @Test
    void loginGivesTheGuideOnceAndTheCommandReplacesIt() {
        StandInLauncher host = StandInLauncher.start();
        PlayerList players = host.server().m_6846_();
        ServerPlayer reader = host.login("Reader");
        assertEquals(1, guides(reader));
        assertEquals("Starter Guide", reader.m_150109_().f_35974_.get(0).m_41783_().m_128461_("title"));

        players.logout(reader);
        // Logging out and back in keeps the count at one, so the guide is handed out only once.
        reader = host.login("Reader");
        assertEquals(1, guides(reader));

        // Death loses the book, but the flag goes with the respawned player, so the next login gives none.
        players.logout(players.respawn(reader, true));
        reader = host.login("Reader");
        assertEquals(0, guides(reader));

        // The command returns 1 and delivers a book even though this login gave none.
        assertEquals(1, host.run(reader, "gotguide"));
        assertEquals(1, guides(reader));
        assertTrue(reader.chat().get(reader.chat().size() - 1).getString().startsWith("Starting guide delivered."));
    }
}
