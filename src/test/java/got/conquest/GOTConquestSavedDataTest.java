package got.conquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.common.world.map.GOTWaypoint;
import got.conquest.economy.GOTDebtService;
import got.conquest.economy.GOTPactEconomyService;
import got.conquest.economy.GOTPactWorkforceState;
import got.conquest.economy.GOTWorkerProfession;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryEquipmentUpgrade;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.military.GOTPactArmyService;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTConquestSavedDataTest {

    private static GOTConquestSavedData saveAndLoad(MinecraftServer server) {
        GOTConquestSavedData before = GOTConquestSavedData.get(server);
        server.m_129783_().m_8895_().saveAll();
        server.m_129783_().m_8895_().reload();
        GOTConquestSavedData after = GOTConquestSavedData.get(server);
        assertNotSame(before, after);
        return after;
    }

    @Test
    void aFreshStoreSeedsEveryCanonicalPactOnceAndNotAgainAfterASaveAndLoad() {
        MinecraftServer server = StandInLauncher.start().server();
        for (int round = 0; round < 2; round++) {
            GOTConquestSavedData data = round == 0 ? GOTConquestSavedData.get(server) : saveAndLoad(server);
            for (GOTCanonicalPacts.CanonicalPact pact : GOTCanonicalPacts.all()) {
                assertTrue(data.canonicalPact(pact.id()).orElseThrow().active());
                GOTPactMilitaryState military = data.military(pact.id()).orElseThrow();
                assertEquals(GOTCanonicalMilitarySeeds.legacyV1Strength(pact.id()), military.totalPersonnelCount(), pact.name());
                // The seeded forces are garrisoned at a waypoint of the pact's own faction, which it controls.
                String home = military.stationedTroops().keySet().iterator().next();
                assertEquals(1, military.stationedTroops().size());
                assertEquals(pact.factionId(), GOTWaypoint.waypointForName(home).factionId());
                for (GOTWaypoint waypoint : GOTWaypoint.values()) {
                    boolean own = waypoint.factionId().equals(pact.factionId());
                    assertEquals(own, data.state(waypoint).controllingPact().filter(pact.id()::equals).isPresent());
                }
            }
            assertTrue(data.state(GOTWaypoint.WHISPERING_WOOD).controllingPact().isEmpty());
        }
    }

    @Test
    void theStoresStatesSurviveASaveAndLoad() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer owner = host.login("Steward");
        UUID pact = GOTPactSavedData.get(server).create(owner.m_20148_(), "Greenwood").id();
        UUID north = GOTCanonicalPacts.all().get(0).id();
        long now = 500L;
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        ResourceLocation wheat = new ResourceLocation("minecraft", "wheat");
        GOTMilitaryUnitTemplate spear = new GOTMilitaryUnitTemplate("reach", "spearman", "Reach Spearman", "reach_spearman",
                true, 3, 30, new ResourceLocation("got", "spearman"));
        UUID worker = UUID.randomUUID();

        data.depositStockpile(pact, wheat, 12, now);
        data.enrollHiredWorker(pact, new GOTPactWorkforceState.HiredWorker(worker, owner.m_20148_(),
                GOTWorkerProfession.FARMER, "farmer", "Reach"), now);
        data.enrollHiredSoldier(pact, new GOTPactMilitaryState.HiredSoldier(UUID.randomUUID(), owner.m_20148_(), spear, now), now);
        data.upgradeMilitaryEquipment(pact, GOTMilitaryEquipmentUpgrade.MELEE, 2, now);
        data.armies(pact, now).createArmy("Vanguard", GOTWaypoint.RIVERRUN.name(), Map.of(spear.key(), 5), now);
        data.creditTreasury(pact, 42L);
        data.diplomaticRelationOrCreate(pact, north).setTradeOfferFrom(pact);
        data.addDebt(pact, north, 300L, 50L, 10, now);

        data = saveAndLoad(server);
        assertEquals(12L, data.stockpile(pact).orElseThrow().count(wheat));
        GOTPactWorkforceState workforce = data.workforce(pact).orElseThrow();
        assertTrue(workforce.containsWorker(worker));
        assertEquals("reach", workforce.productionGroups().get(0).region());
        GOTPactMilitaryState military = data.military(pact).orElseThrow();
        assertEquals(spear, military.hiredSoldiers().iterator().next().template());
        assertEquals(2, military.meleeEquipmentTier());
        assertEquals(6, GOTPactArmyService.totalPersonnel(server, pact));
        assertEquals(42L, GOTPactEconomyService.balance(server, pact));
        assertEquals(pact, data.diplomaticRelation(north, pact).orElseThrow().tradeOfferFrom());
        assertEquals(300L, GOTDebtService.amountOwed(server, pact, north));
        assertTrue(data.canonicalPact(north).orElseThrow().active());
    }
}
