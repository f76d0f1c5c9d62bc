/*
 * Tests pact troop movement on a running server. Troops are seeded into pact military state
 * through GOTConquestSavedData, moved by a chat command or by a planned army route, and then read
 * back after the server has ticked. Both tests take their tick budgets from
 * GOTMilitaryRouteService.legTravelTicks for the RIVERRUN to HARRENHAL leg, so they follow
 * whatever leg time that service computes. Each test starts its own host and pact.
 */
package got.conquest.military;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPactMilitaryEventsTest {
    /**
     * Reads the newest chat line. Each command must have replied before this is called, because an
     * empty chat list makes the index -1 and the call throws.
     */
    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void dispatchedTroopsMarchOnServerTicksAndArePostedAtTheDestination() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer lord = host.login("Lord");
        UUID pact = GOTPactSavedData.get(host.server()).create(lord.m_20148_(), "Trident").id();
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        GOTMilitaryUnitTemplate template = GOTCanonicalMilitarySeeds.forPact(GOTCanonicalPacts.all().get(0).id()).get(0).template();
        data.enrollHiredSoldier(pact, new GOTPactMilitaryState.HiredSoldier(UUID.randomUUID(), lord.m_20148_(), template, 0L), 0L);
        // Ten troops at RIVERRUN set the counts traced below: a dispatch of 11 is refused, and a
        // dispatch of 4 leaves 6.
        data.addStationedMilitaryTroops(pact, "RIVERRUN", Map.of(template.key(), 10), 0L);
        GOTPactMilitaryState military = data.military(pact).orElseThrow();

        // The template key is quoted with spaces on both sides so it parses as one argument
        // between the destination and the count.
        String role = " \"" + template.key() + "\" ";
        // Command words are accepted in mixed case. A dispatch to the waypoint the troops already
        // hold returns 0.
        assertEquals(0, host.run(lord, "conquest Troops Dispatch RIVERRUN RIVERRUN" + role + "4"));
        assertEquals("Troops are already at that waypoint.", last(lord));
        host.run(lord, "Conquest troops Dispatch RIVERRUN HARRENHAL" + role + "11");
        assertEquals("RIVERRUN only has 10 movable " + template.displayName() + ".", last(lord));
        // A successful dispatch returns 1 and takes the four from RIVERRUN at once. HARRENHAL
        // stays at 0 until the march ends.
        assertEquals(1, host.run(lord, "conquest Troops Dispatch RIVERRUN HARRENHAL" + role + "4"));
        assertEquals("Dispatched 4 " + template.displayName() + " by RIVERRUN > HARRENHAL.", last(lord));
        assertEquals(6, military.movableCount("RIVERRUN", template.key()));
        assertEquals(0, military.movableCount("HARRENHAL", template.key()));

        long leg = GOTMilitaryRouteService.legTravelTicks(GOTWaypoint.RIVERRUN, GOTWaypoint.HARRENHAL);
        // Ticking 400 short of the leg time must not deliver yet. The further 1000 ticks overshoot
        // the leg by 600, so arrival falls inside that window.
        host.tick((int) leg - 400);
        assertEquals(0, military.movableCount("HARRENHAL", template.key()));
        host.tick(1000);
        assertEquals(4, military.movableCount("HARRENHAL", template.key()));
        assertEquals(6, military.movableCount("RIVERRUN", template.key()));
    }

    @Test
    void aHungryArmyMarchesItsPlannedRouteSlowerOnServerTicks() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer lord = host.login("Lord");
        UUID pact = GOTPactSavedData.get(host.server()).create(lord.m_20148_(), "Trident").id();
        GOTPactArmyState armies = GOTConquestSavedData.get(host.server()).armies(pact, 0L);
        // Three days short of supply stretch every leg by half.
        GOTPactArmyState.Army hungry = armies.createArmy("Hungry", "RIVERRUN", Map.of("north#soldier", 5), 0L);
        hungry.setSupplyDeficitDays(3, 0L);
        assertTrue(GOTPactArmyService.planRoute(lord, hungry.id(), List.of("HARRENHAL")).success());
        // After 200 ticks the planned route has started and the destination is its first entry.
        host.tick(200);
        assertEquals("HARRENHAL", hungry.destination());
        long leg = GOTMilitaryRouteService.legTravelTicks(GOTWaypoint.RIVERRUN, GOTWaypoint.HARRENHAL);
        // With leg time L, the army is still moving after 200 + L ticks and has arrived after 200
        // + 1.5L.
        host.tick((int) leg);
        assertTrue(hungry.moving());
        host.tick((int) leg / 2);
        assertFalse(hungry.moving());
        assertEquals("HARRENHAL", hungry.currentWaypoint());
        assertFalse(hungry.hasPlannedRoute());
    }
}
