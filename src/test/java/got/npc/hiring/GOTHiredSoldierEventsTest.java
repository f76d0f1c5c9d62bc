package got.npc.hiring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryEntityData;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPacts;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTHiredSoldierEventsTest {

    private static GOTNpcEntity hiredSoldier(ServerLevel level, UUID owner) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId("soldier");
        GOTHiredData.hire(npc, owner, GOTHiredTask.WARRIOR);
        return npc;
    }

    private static boolean holds(GOTConquestSavedData data, UUID pact, UUID entity) {
        return data.military(pact).map(m -> m.hiredSoldiers().stream().anyMatch(s -> s.entityId().equals(entity))).orElse(false);
    }

    @Test
    void aLoadedSoldierKeepsOneRecordInItsOwnersPactAndDeathOrNoPactDropsIt() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer lord = host.login("Lord");
        ServerPlayer drifter = host.login("Drifter");
        UUID pact = GOTPactSavedData.get(host.server()).create(lord.m_20148_(), "Bolton").id();
        UUID north = GOTCanonicalPacts.all().get(0).id();
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        var stale = GOTCanonicalMilitarySeeds.forPact(north).get(0).template();

        // A stale record in another pact is dropped; the soldier joins its owner's pact.
        GOTNpcEntity soldier = hiredSoldier(level, lord.m_20148_());
        data.enrollHiredSoldier(north, new GOTPactMilitaryState.HiredSoldier(soldier.m_20148_(), lord.m_20148_(), stale, 0L), 0L);
        level.m_7967_(soldier);
        assertTrue(holds(data, pact, soldier.m_20148_()));
        assertTrue(!holds(data, north, soldier.m_20148_()));
        assertNotNull(GOTMilitaryEntityData.template(soldier));
        assertEquals(1, data.military(pact).orElseThrow().hiredSoldiers().size());

        // An owner in no pact keeps no record anywhere.
        GOTNpcEntity stray = hiredSoldier(level, drifter.m_20148_());
        data.enrollHiredSoldier(pact, new GOTPactMilitaryState.HiredSoldier(stray.m_20148_(), drifter.m_20148_(), stale, 0L), 0L);
        level.m_7967_(stray);
        assertTrue(!holds(data, pact, stray.m_20148_()));

        soldier.m_6074_();
        assertTrue(data.military(pact).orElseThrow().hiredSoldiers().isEmpty());
    }
}
