package got.npc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.conquest.economy.GOTWorkerProfession;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.pact.GOTCanonicalPacts;
import got.faction.GOTFaction;
import got.npc.hiring.GOTHireDefinition;
import got.npc.hiring.GOTHiredTask;
import got.npc.hiring.GOTHiringRoleResolver;
import got.npc.hiring.GOTHiringRuleService;

import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTNpcRoleTest {

    private static GOTNpcEntity npc(ServerLevel level, GOTFaction faction, String role) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(faction);
        npc.setRoleId(role);
        level.m_7967_(npc);
        return npc;
    }

    @Test
    void everyWorkerProfessionHasAHireableWorkerRole() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        for (GOTWorkerProfession profession : GOTWorkerProfession.values()) {
            GOTNpcRole role = GOTNpcRole.values()[0];
            for (GOTNpcRole candidate : GOTNpcRole.values()) {
                if (GOTWorkerProfession.forRoleId(candidate.id()).orElse(null) == profession) role = candidate;
            }
            GOTNpcEntity worker = npc(level, GOTFaction.REACH, role.id());
            assertEquals(profession, GOTWorkerProfession.forRoleId(GOTHiringRoleResolver.roleId(worker)).orElseThrow());
            assertEquals(GOTHiredTask.WORKER, GOTHiringRuleService.definitionFor(worker).task());
            assertTrue(worker.isCivilian());
            assertFalse(worker.isActiveCombatant());
        }
    }

    @Test
    void soldiersAreHiredAsTheTemplatesTheCanonicalPactsSeed() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        GOTCanonicalPacts.CanonicalPact north = GOTCanonicalPacts.all().stream()
                .filter(pact -> pact.factionId().equals("north")).findFirst().orElseThrow();
        for (GOTCanonicalMilitarySeeds.UnitSeed seed : GOTCanonicalMilitarySeeds.forPact(north.id())) {
            GOTNpcEntity soldier = npc(level, GOTFaction.NORTH, seed.template().roleId());
            GOTHireDefinition definition = GOTHiringRuleService.definitionFor(soldier);
            assertEquals(GOTHiredTask.WARRIOR, definition.task());
            assertTrue(soldier.isActiveCombatant());
            assertEquals(seed.template(), GOTMilitaryUnitTemplate.fromHiredEntity(soldier, definition));
        }
    }

    @Test
    void civiliansAndTradersCannotBeHiredAndFactionPrefixesAreDropped() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        GOTNpcEntity civilian = npc(level, GOTFaction.ARRYN, "");
        assertEquals("civilian", civilian.getRoleId());
        assertNull(GOTHiringRuleService.definitionFor(civilian));
        GOTNpcEntity trader = npc(level, GOTFaction.ARRYN, "trader");
        assertNull(GOTHiringRuleService.definitionFor(trader));
        assertTrue(GOTHiringRoleResolver.isTrader(trader));
        assertNull(GOTMilitaryUnitTemplate.fromHiredEntity(trader, null));

        // Battle spawns carry the faction in front of the role.
        GOTNpcEntity banner = npc(level, GOTFaction.ARRYN, "arryn_banner_bearer");
        assertEquals(GOTHiredTask.BANNER_BEARER, GOTHiringRuleService.definitionFor(banner).task());
        assertFalse(banner.isActiveCombatant());
        assertFalse(banner.isCivilian());
        assertTrue(npc(level, GOTFaction.ARRYN, "arryn_knight").isActiveCombatant());
        assertNotNull(GOTHiringRuleService.definitionFor(npc(level, GOTFaction.ARRYN, "arryn_knight")));
    }
}
