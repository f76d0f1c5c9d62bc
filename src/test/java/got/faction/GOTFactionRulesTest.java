package got.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.npc.GOTNpcEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTFactionRulesTest {

    private static GOTNpcEntity npc(ServerLevel level, GOTFaction faction) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(faction);
        npc.setRoleId("soldier");
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void aPlayerPledgesByCommandToAPlayableFactionOnly() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Pledger");
        assertEquals(GOTFaction.UNALIGNED, GOTFactionPlayerData.get(player).membership());
        assertEquals(1, host.run(player, "conquest Pledge dorne"));
        assertEquals("You are pledged to dorne.", last(player));
        assertEquals("dorne", player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128461_("GOTFactionPledge"));
        for (String refused : List.of("valyria", "unaligned")) {
            assertEquals(0, host.run(player, "Conquest pledge " + refused));
            assertEquals("Unknown faction: " + refused + ". Pledge to one of: north, arryn, stormlands, riverlands, dorne, ironborn, wildling, westerlands, reach.", last(player));
        }
        assertEquals(GOTFaction.DORNE, GOTFactionPlayerData.get(player).membership());
        // An id no faction has reads as no pledge.
        player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG).m_128359_("GOTFactionPledge", "valyria");
        assertEquals(GOTFaction.UNALIGNED, GOTFactionPlayerData.get(player).membership());
    }

    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void onlyDifferentPlayableFactionsAreHostile() {
        assertEquals(GOTFaction.REACH, GOTFaction.byId("reach").orElseThrow());
        assertTrue(GOTFaction.byId("REACH").isEmpty());
        assertFalse(GOTFaction.UNALIGNED.isPlayable());
        assertTrue(GOTFactionRules.isHostile(GOTFaction.NORTH, GOTFaction.REACH));
        assertFalse(GOTFactionRules.isHostile(GOTFaction.NORTH, GOTFaction.NORTH));
        assertFalse(GOTFactionRules.isHostile(GOTFaction.UNALIGNED, GOTFaction.NORTH));
    }

    @Test
    void anNpcTargetsHostileNpcsAndPledgedEnemies() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        GOTNpcEntity north = npc(level, GOTFaction.NORTH);
        assertTrue(GOTFactionRules.shouldNpcTarget(north, npc(level, GOTFaction.REACH)));
        assertFalse(GOTFactionRules.shouldNpcTarget(north, npc(level, GOTFaction.NORTH)));
        assertFalse(GOTFactionRules.shouldNpcTarget(north, npc(level, GOTFaction.UNALIGNED)));
        assertFalse(GOTFactionRules.shouldNpcTarget(npc(level, GOTFaction.UNALIGNED), north));

        ServerPlayer player = host.login("Turncloak");
        assertFalse(GOTFactionRules.shouldNpcTarget(north, player));
        host.run(player, "conquest Pledge reach");
        assertTrue(GOTFactionRules.shouldNpcTarget(north, player));
        assertTrue(GOTFactionRules.isHostileToPlayer(GOTFaction.NORTH, player));
        host.run(player, "conquest Pledge north");
        assertFalse(GOTFactionRules.shouldNpcTarget(north, player));
    }
}
