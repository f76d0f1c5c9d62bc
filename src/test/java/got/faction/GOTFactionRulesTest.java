/*
 * Checks the faction pledge command and the rule for hostility between factions. The pledge test
 * logs a player in unaligned, then runs the command. It judges each outcome from the command's
 * return value, the last chat line and the pledge saved in the player's persisted NBT.
 */
package got.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTFactionRulesTest {

    @Test
    void aPlayerPledgesByCommandToAPlayableFactionOnly() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Pledger");
        assertEquals(GOTFaction.UNALIGNED, GOTFactionPlayerData.get(player).membership());
        // The command and faction words match despite their mixed case, and a successful pledge
        // returns 1.
        assertEquals(1, host.run(player, "conquest Pledge dorne"));
        assertEquals("You are pledged to dorne.", last(player));
        assertEquals("dorne", player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128461_("GOTFactionPledge"));
        // valyria is not a faction and unaligned is not playable, so both return 0, list the nine
        // playable factions and leave the earlier dorne pledge in place.
        for (String refused : List.of("valyria", "unaligned")) {
            assertEquals(0, host.run(player, "Conquest pledge " + refused));
            assertEquals("Unknown faction: " + refused + ". Pledge to one of: north, arryn, stormlands, riverlands, dorne, ironborn, wildling, westerlands, reach.", last(player));
        }
        assertEquals(GOTFaction.DORNE, GOTFactionPlayerData.get(player).membership());
    }

    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void aFactionIsNotHostileToItselfNorToTheUnaligned() {
        assertFalse(GOTFactionRules.isHostile(GOTFaction.NORTH, GOTFaction.NORTH));
        assertFalse(GOTFactionRules.isHostile(GOTFaction.UNALIGNED, GOTFaction.NORTH));
    }
}
