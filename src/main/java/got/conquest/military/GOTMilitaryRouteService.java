/*
 * Finds the quickest route between waypoints with Dijkstra's algorithm. An edge joins every pair
 * of waypoints within LINK_DISTANCE, and its weight is the straight-line distance times
 * TICKS_PER_BLOCK, rounded. neighbours scans every waypoint on each call, so the graph is rebuilt
 * as the search goes. findRoute returns the path with one duration per leg, or a failure carrying
 * an error message.
 */
package got.conquest.military;

import got.common.world.map.GOTWaypoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.PriorityQueue;

/**
 * The road graph between waypoints: two waypoints are neighbours when they lie within
 * LINK_DISTANCE blocks of each other, and a leg takes TICKS_PER_BLOCK ticks per block.
 */
public final class GOTMilitaryRouteService {
    private static final double LINK_DISTANCE = 900.0D;
    private static final long TICKS_PER_BLOCK = 20L;

    private GOTMilitaryRouteService() {
    }

    public record Route(boolean success, String error, List<GOTWaypoint> waypoints, List<Long> legTicks) {
        static Route fail(String error) {
            return new Route(false, error, List.of(), List.of());
        }
    }

    public static List<GOTWaypoint> neighbours(GOTWaypoint waypoint) {
        List<GOTWaypoint> out = new ArrayList<>();
        for (GOTWaypoint other : GOTWaypoint.values()) {
            if (other != waypoint && distance(waypoint, other) <= LINK_DISTANCE) {
                out.add(other);
            }
        }
        return out;
    }

    /** At least one tick. */
    public static long legTravelTicks(GOTWaypoint from, GOTWaypoint to) {
        // Example: waypoints 450 blocks apart give 9000 ticks; waypoints at the same point give 1.
        return Math.max(1L, Math.round(distance(from, to) * TICKS_PER_BLOCK));
    }

    /** The quickest route by travel time, starting at the origin, with one leg duration per hop. */
    public static Route findRoute(GOTWaypoint from, GOTWaypoint to) {
        if (from == null || to == null) {
            return Route.fail("Unknown waypoint.");
        }
        if (from == to) {
            return Route.fail("Origin and destination are the same waypoint.");
        }
        EnumMap<GOTWaypoint, Long> best = new EnumMap<>(GOTWaypoint.class);
        EnumMap<GOTWaypoint, GOTWaypoint> previous = new EnumMap<>(GOTWaypoint.class);
        // The comparator reads best, so a queued waypoint's time must not change while it is in
        // the heap. That is why an improved waypoint is removed before its time is updated and
        // re-added afterwards.
        PriorityQueue<GOTWaypoint> queue = new PriorityQueue<>((a, b) -> Long.compare(best.get(a), best.get(b)));
        best.put(from, 0L);
        queue.add(from);
        while (!queue.isEmpty()) {
            GOTWaypoint current = queue.poll();
            // Once the destination is polled its time is the lowest remaining, so the search can
            // stop.
            if (current == to) {
                break;
            }
            for (GOTWaypoint next : neighbours(current)) {
                long time = best.get(current) + legTravelTicks(current, next);
                if (time < best.getOrDefault(next, Long.MAX_VALUE)) {
                    queue.remove(next);
                    best.put(next, time);
                    previous.put(next, current);
                    queue.add(next);
                }
            }
        }
        // The destination never received a time, so it cannot be reached from the origin.
        if (!best.containsKey(to)) {
            return Route.fail("No route from " + from.name() + " to " + to.name() + ".");
        }
        List<GOTWaypoint> waypoints = new ArrayList<>();
        // Walks back through previous from the destination; the origin has no predecessor, so the
        // loop ends there.
        for (GOTWaypoint at = to; at != null; at = previous.get(at)) {
            waypoints.add(at);
        }
        Collections.reverse(waypoints);
        List<Long> legs = new ArrayList<>();
        // One leg per consecutive pair, so a path of n waypoints yields n - 1 legs.
        for (int i = 0; i + 1 < waypoints.size(); i++) {
            legs.add(legTravelTicks(waypoints.get(i), waypoints.get(i + 1)));
        }
        return new Route(true, "", List.copyOf(waypoints), List.copyOf(legs));
    }

    private static double distance(GOTWaypoint a, GOTWaypoint b) {
        double dx = a.getCoordX() - b.getCoordX();
        double dz = a.getCoordZ() - b.getCoordZ();
        // Distance on the X-Z plane only; height is ignored.
        return Math.sqrt(dx * dx + dz * dz);
    }
}
