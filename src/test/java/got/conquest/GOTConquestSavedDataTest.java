/*
 * Checks that the pact store and the conquest store both come back intact after the server saves
 * and reloads its data, and that the canonical pacts are set up once, at first start. The test
 * builds a player pact with an owner, one accepted member and one pending invitation. It then
 * fills the conquest store for that pact with stock, a worker, a soldier, equipment, upkeep, an
 * army, coin, a trade offer and a debt. After the save and reload, every value is read back
 * through fresh store lookups and the service helpers, so a field that is written but never saved
 * or loaded fails here.
 */
package got.conquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTConquestSavedDataTest {

    @Test
    void theStoresSurviveASaveAndLoadAndCanonicalPactsAreSeededOnce() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer owner = host.login("Steward");
        ServerPlayer bob = host.login("Bob");
        ServerPlayer carol = host.login("Carol");
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        UUID pact = pacts.create(owner.m_20148_(), "Greenwood").id();
        pacts.invite(pact, bob.m_20148_());
        pacts.accept(bob.m_20148_(), pact);
        pacts.invite(pact, carol.m_20148_());
        // The first canonical pact serves only as the other side of the trade offer and the debt
        // below.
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
        // The false flag records an unsupplied upkeep, which the reloaded state is expected to
        // show as a one-day garrison deficit.
        data.recordMilitaryUpkeep(pact, 48_000L, false, now);
        data.armies(pact, now).createArmy("Vanguard", GOTWaypoint.RIVERRUN.name(), Map.of(spear.key(), 5), now)
                .setSupplyDeficitDays(3, now);
        data.creditTreasury(pact, 42L);
        data.diplomaticRelationOrCreate(pact, north).setTradeOfferFrom(pact);
        data.addDebt(pact, north, 300L, 50L, 10, now);

        // Every store is written and then reloaded, so each read below comes from the saved form
        // rather than from objects still in memory.
        server.m_129783_().m_8895_().saveAll();
        server.m_129783_().m_8895_().reload();
        GOTPact loaded = GOTPactSavedData.get(server).pact(pact).orElseThrow();
        assertEquals("Greenwood", loaded.name());
        assertEquals(owner.m_20148_(), loaded.owner());
        assertEquals(List.of(owner.m_20148_(), bob.m_20148_()), List.copyOf(loaded.members()));
        assertTrue(loaded.isAdmin(owner.m_20148_()) && !loaded.isAdmin(bob.m_20148_()));
        // Carol was invited but never accepted, so after the reload she is still only invited and
        // is not among the members.
        assertEquals(List.of(pact), GOTPactSavedData.get(server).invitations(carol.m_20148_()));
        // Fetched again after the reload; the reference taken before the save would still point at
        // the instance filled above.
        data = GOTConquestSavedData.get(server);
        assertEquals(12L, data.stockpile(pact).orElseThrow().count(wheat));
        GOTPactWorkforceState workforce = data.workforce(pact).orElseThrow();
        assertTrue(workforce.containsWorker(worker));
        // The worker was enrolled with the region "Reach", so this expects the production group to
        // report it in lower case.
        assertEquals("reach", workforce.productionGroups().get(0).region());
        GOTPactMilitaryState military = data.military(pact).orElseThrow();
        assertEquals(spear, military.hiredSoldiers().iterator().next().template());
        assertEquals(2, military.meleeEquipmentTier());
        assertEquals(48_000L, military.lastUpkeepGameTime());
        assertEquals(1, military.garrisonSupplyDeficitDays());
        assertEquals(3, data.armies(pact).orElseThrow().armies().iterator().next().supplyDeficitDays());
        // Six is the one hired soldier plus the five spearmen in the Vanguard army.
        assertEquals(6, GOTPactArmyService.totalPersonnel(server, pact));
        assertEquals(42L, GOTPactEconomyService.balance(server, pact));
        // The relation was created as (pact, north) and is looked up as (north, pact), so the
        // lookup is expected not to depend on argument order.
        assertEquals(pact, data.diplomaticRelation(north, pact).orElseThrow().tradeOfferFrom());
        assertEquals(300L, GOTDebtService.amountOwed(server, pact, north));

        // The canonical pacts were seeded on the first start only: active, each with its seeded forces garrisoned at
        // a waypoint of its own faction, and holding exactly its faction's waypoints.
        for (GOTCanonicalPacts.CanonicalPact canonical : GOTCanonicalPacts.all()) {
            assertTrue(data.canonicalPact(canonical.id()).orElseThrow().active());
            GOTPactMilitaryState forces = data.military(canonical.id()).orElseThrow();
            // Each canonical pact's personnel must equal its legacyV1Strength seed total; the pact
            // name labels any pact that fails.
            assertEquals(GOTCanonicalMilitarySeeds.legacyV1Strength(canonical.id()), forces.totalPersonnelCount(), canonical.name());
            assertEquals(1, forces.stationedTroops().size());
            String home = forces.stationedTroops().keySet().iterator().next();
            assertEquals(canonical.factionId(), GOTWaypoint.waypointForName(home).factionId());
            for (GOTWaypoint waypoint : GOTWaypoint.values()) {
                boolean own = waypoint.factionId().equals(canonical.factionId());
                // A waypoint counts as held by this pact exactly when its faction id matches the
                // pact's faction id; the filter keeps control by another pact from counting.
                assertEquals(own, data.state(waypoint).controllingPact().filter(canonical.id()::equals).isPresent());
            }
        }
        // Whispering Wood is expected to have no controller at all after the seeding.
        assertTrue(data.state(GOTWaypoint.WHISPERING_WOOD).controllingPact().isEmpty());
    }
}
