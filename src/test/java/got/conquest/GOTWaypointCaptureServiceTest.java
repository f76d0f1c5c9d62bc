/*
 * Checks how a finished battle changes waypoint control and war score. The finish helper builds a
 * five-against-five battle at a waypoint, closes it with a given status and passes it to
 * onBattleFinished. The test walks a Raiders-against-North war through a loss, a draw, a win, a
 * surrender and a recapture.
 */
package got.conquest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.common.world.map.GOTWaypoint;
import got.conquest.military.GOTBattleState;
import got.conquest.pact.GOTCanonicalPacts;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.conquest.war.GOTWarState;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTWaypointCaptureServiceTest {

    /**
     * The troop maps, the extra ids and the side names are filler; only the two pact ids, the
     * waypoint and the status drive the outcome.
     */
    private static void finish(MinecraftServer server, UUID attacker, UUID defender, GOTWaypoint at, GOTBattleState.Status status) {
        GOTBattleState battle = new GOTBattleState(UUID.randomUUID(), attacker, defender, UUID.randomUUID(),
                UUID.randomUUID(), "A", "D", at.name(), Map.of("k", 5), Map.of("k", 5), 0L);
        battle.finish(status, 0L);
        GOTWaypointCaptureService.onBattleFinished(server, battle, status, 0L);
    }

    @Test
    void onlyAWinOverTheControllingPactCapturesAndScoresTheWaypoint() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer raider = host.login("Raider");
        UUID raiders = GOTPactSavedData.get(server).create(raider.m_20148_(), "Raiders").id();
        UUID north = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("north")).findFirst().orElseThrow().id();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        assertTrue(GOTWarService.declare(raider, north, GOTWarGoal.CONQUEST, "WINTERFELL", 0L).success());
        // The war object is kept and read again later, so the service is expected to update this
        // same instance.
        GOTWarState war = GOTWarService.warBetween(server, raiders, north).orElseThrow();

        finish(server, raiders, north, GOTWaypoint.WHITE_HARBOR, GOTBattleState.Status.DEFENDER_VICTORY);
        finish(server, raiders, north, GOTWaypoint.WHITE_HARBOR, GOTBattleState.Status.DRAW);
        // A win at Hardhome leaves the Raiders without it and scores nothing; the North is not
        // asserted to hold it.
        finish(server, raiders, north, GOTWaypoint.HARDHOME, GOTBattleState.Status.ATTACKER_VICTORY);
        assertEquals(north, data.state(GOTWaypoint.WHITE_HARBOR).controllingPact().orElseThrow());
        assertTrue(data.state(GOTWaypoint.HARDHOME).controllingPact().filter(raiders::equals).isEmpty());
        assertEquals(0, war.territoryScore());

        // A defender surrender counts as an attacker win here: Winterfell changes hands and adds
        // 20 to the territory score.
        finish(server, raiders, north, GOTWaypoint.WINTERFELL, GOTBattleState.Status.DEFENDER_SURRENDERED);
        assertEquals(raiders, data.state(GOTWaypoint.WINTERFELL).controllingPact().orElseThrow());
        assertEquals(20, war.territoryScore());
        // warScore adds 40 to the 20 territory points for this war.
        assertEquals(20 + 40, GOTWarService.warScore(server, war));

        // With the North now attacking and winning, Winterfell goes back to it and the war score
        // falls to 0.
        finish(server, north, raiders, GOTWaypoint.WINTERFELL, GOTBattleState.Status.ATTACKER_VICTORY);
        assertEquals(north, data.state(GOTWaypoint.WINTERFELL).controllingPact().orElseThrow());
        assertEquals(0, GOTWarService.warScore(server, war));
    }
}
