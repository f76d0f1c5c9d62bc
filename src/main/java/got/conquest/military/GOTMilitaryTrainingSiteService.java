/*
 * Decides whether a pact may train troops at a named waypoint: it may if the pact controls the
 * waypoint, already has movable troops there or has an unfinished training order there. Failing
 * all three, a pact that controls no waypoint at all may still use the training site nearest the
 * player.
 */
package got.conquest.military;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.pact.GOTPact;

import net.minecraft.server.level.ServerPlayer;

public final class GOTMilitaryTrainingSiteService {
    private GOTMilitaryTrainingSiteService() {
    }

    public static boolean allowedTrainingSite(ServerPlayer player, GOTPact pact, String rawSite) {
        if (player == null || pact == null || rawSite == null || rawSite.isBlank()) {
            return false;
        }
        // A name that matches no waypoint is refused before any saved data is read.
        GOTWaypoint waypoint = GOTWaypoint.waypointForName(rawSite);
        if (waypoint == null) {
            return false;
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(player.f_8924_);
        if (data.state(waypoint).controllingPact().filter(pact.id()::equals).isPresent()) {
            return true;
        }
        GOTPactMilitaryState military = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
        if (!military.movableComposition(waypoint.name()).isEmpty()) {
            return true;
        }
        // An order only counts while it is incomplete, so a site stays allowed until every
        // training order there has finished.
        if (military.trainingOrders().stream().anyMatch(o -> !o.complete() && o.site().equals(waypoint.name()))) {
            return true;
        }
        // The nearest-site fallback applies only while the pact controls no waypoint at all; once
        // it controls one, it must train at owned sites or at sites where it already has troops or
        // orders.
        boolean ownsAny = data.allWaypoints().stream().anyMatch(s -> s.controllingPact().filter(pact.id()::equals).isPresent());
        return !ownsAny && waypoint.name().equals(GOTPactMilitaryService.nearestTrainingSite(player));
    }
}
