package got.common.world.map;

import javax.annotation.Nullable;

/**
 * Map waypoints with their block coordinates. The name() of a constant is the site string used by
 * armies, garrisons and training orders.
 */
public enum GOTWaypoint {
    HARDHOME("wildling", 300, -2500, false),
    WINTERFELL("north", 0, -1800, false),
    WHITE_HARBOR("north", 600, -1400, false),
    MOAT_CAILIN("north", 100, -1000, false),
    THE_EYRIE("arryn", 900, -600, false),
    PYKE("ironborn", -900, -300, false),
    RIVERRUN("riverlands", -200, -300, false),
    HARRENHAL("riverlands", 300, -200, false),
    CASTERLY_ROCK("westerlands", -800, 300, false),
    LANNISPORT("westerlands", -750, 450, false),
    KINGS_LANDING("", 500, 400, false),
    STORMS_END("stormlands", 800, 900, false),
    HIGHGARDEN("reach", -500, 1100, false),
    OLDTOWN("reach", -800, 1500, false),
    SUNSPEAR("dorne", 1000, 1700, false),
    WHISPERING_WOOD("", -100, -600, true);

    private final String factionId;
    private final int x;
    private final int z;
    private final boolean hidden;

    GOTWaypoint(String factionId, int x, int z, boolean hidden) {
        this.factionId = factionId;
        this.x = x;
        this.z = z;
        this.hidden = hidden;
    }

    /** The faction whose region holds this waypoint; empty for none. */
    public String factionId() {
        return factionId;
    }

    public int getCoordX() {
        return x;
    }

    public int getCoordZ() {
        return z;
    }

    public boolean isHidden() {
        return hidden;
    }

    /** Matches name() exactly; null for anything else. */
    @Nullable
    public static GOTWaypoint waypointForName(String name) {
        for (GOTWaypoint waypoint : values()) {
            if (waypoint.name().equals(name)) {
                return waypoint;
            }
        }
        return null;
    }
}
