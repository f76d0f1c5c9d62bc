package got.conquest.military;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.common.world.map.GOTWaypoint;

import org.junit.jupiter.api.Test;

class GOTMilitaryRouteServiceTest {

    @Test
    void aRouteBetweenDistantWaypointsHasOneLegPerHopAndAnIdenticalPairIsRefused() {
        GOTMilitaryRouteService.Route route = GOTMilitaryRouteService.findRoute(GOTWaypoint.HARDHOME, GOTWaypoint.SUNSPEAR);
        assertTrue(route.success(), route.error());
        assertEquals(GOTWaypoint.HARDHOME, route.waypoints().get(0));
        assertEquals(GOTWaypoint.SUNSPEAR, route.waypoints().get(route.waypoints().size() - 1));
        assertTrue(route.waypoints().size() > 3);
        assertEquals(route.waypoints().size() - 1, route.legTicks().size());
        for (int i = 0; i < route.legTicks().size(); i++) {
            GOTWaypoint from = route.waypoints().get(i);
            GOTWaypoint to = route.waypoints().get(i + 1);
            assertTrue(GOTMilitaryRouteService.neighbours(from).contains(to));
            assertEquals(GOTMilitaryRouteService.legTravelTicks(from, to), route.legTicks().get(i));
        }

        // The graph is connected: every waypoint, hidden ones included, can be reached.
        for (GOTWaypoint waypoint : GOTWaypoint.values()) {
            assertTrue(waypoint == GOTWaypoint.WINTERFELL
                    || GOTMilitaryRouteService.findRoute(GOTWaypoint.WINTERFELL, waypoint).success(), waypoint.name());
        }

        GOTMilitaryRouteService.Route same = GOTMilitaryRouteService.findRoute(GOTWaypoint.PYKE, GOTWaypoint.PYKE);
        assertFalse(same.success());
        assertFalse(same.error().isBlank());
        assertTrue(same.waypoints().isEmpty());
    }
}
