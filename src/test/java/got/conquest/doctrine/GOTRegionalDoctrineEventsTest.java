/*
 * Checks that a Stormlands soldier hired by a player in a pact gets more health and deals more
 * damage, while an unhired soldier of the same faction does not. The npc helper spawns a soldier
 * of a given faction. Hiring happens when the player holds one gold coin and m_36157_ is called on
 * the soldier.
 */
package got.conquest.doctrine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import got.GOTEntities;
import got.GOTItems;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPactSavedData;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTRegionalDoctrineEventsTest {

    private static GOTNpcEntity npc(ServerLevel level, GOTFaction faction) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(faction);
        npc.setRoleId("soldier");
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void aHiredStormlandsSoldierGetsMoreHealthAndHitsHarder() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.login("Baratheon");
        GOTPactSavedData.get(host.server()).create(player.m_20148_(), "Storm's End");
        GOTNpcEntity soldier = npc(level, GOTFaction.STORMLANDS);
        float baseHealth = soldier.m_21233_();
        // Halved before hiring so the test can see that current health is scaled along with the
        // maximum, rather than left alone or refilled.
        soldier.m_21153_(baseHealth / 2);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get(), 1));
        player.m_36157_(soldier, InteractionHand.MAIN_HAND);
        // Health x1.10 keeps the half-health ratio.
        assertEquals(baseHealth * 1.1F, soldier.m_21233_(), 1e-3);
        // Half of 1.10 is 0.55 of the base maximum.
        assertEquals(baseHealth * 0.55F, soldier.m_21223_(), 1e-3);

        GOTNpcEntity victim = npc(level, GOTFaction.NORTH);
        float before = victim.m_21223_();
        victim.m_6469_(victim.m_269291_().mobAttack(soldier), 5.0F);
        // A 5-point hit becomes 5.5, the same factor of 1.10.
        assertEquals(5.5F, before - victim.m_21223_(), 1e-4);
        // An attacker without the doctrine tag deals the plain amount.
        before = victim.m_21223_();
        // This soldier is newly spawned and never hired.
        victim.m_6469_(victim.m_269291_().mobAttack(npc(level, GOTFaction.STORMLANDS)), 5.0F);
        assertEquals(5.0F, before - victim.m_21223_(), 1e-4);
    }
}
