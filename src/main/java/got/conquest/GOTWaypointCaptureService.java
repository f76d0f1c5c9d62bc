/*
 * Hands a waypoint to the winning pact when a battle there ends. onBattleFinished takes the winner
 * side from the end status and maps both sides to pact ids through the battle. It changes the
 * waypoint's controller in the conquest saved data only if the losing pact held it, then tells the
 * war service and logs the capture.
 */
package got.conquest;

import got.GOTMod;
import got.common.world.map.GOTWaypoint;
import got.conquest.military.GOTBattleState;
import got.conquest.war.GOTWarService;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** A battle won at a waypoint the losing pact controls hands the waypoint to the winner. */
public final class GOTWaypointCaptureService {
    private GOTWaypointCaptureService() {
    }

    public static void onBattleFinished(MinecraftServer server, GOTBattleState battle, GOTBattleState.Status status,
                                        long now) {
        GOTBattleState.Side winnerSide = status == null ? null : status.winnerSide();
        GOTWaypoint waypoint = GOTWaypoint.waypointForName(battle.waypoint());
        // A null status, a status with no winner side, or a battle waypoint name that matches no
        // waypoint ends the call with no change.
        if (winnerSide == null || waypoint == null) {
            return;
        }
        UUID winner = battle.pactId(winnerSide);
        UUID loser = battle.pactId(winnerSide.opposite());
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // Capture needs the loser to be the current controller. An uncontrolled waypoint, or one
        // held by any other pact including the winner, is left alone.
        if (!data.state(waypoint).controllingPact().filter(loser::equals).isPresent()) {
            return;
        }
        data.setWaypointController(waypoint, winner);
        GOTWarService.onWaypointCaptured(server, waypoint, loser, winner, now);
        GOTMod.LOGGER.info("Conquest waypoint {} captured by Pact {} from Pact {}", waypoint.name(), winner, loser);
    }
}
