package got;

import java.util.Locale;

/**
 * What a drink is served in; kept on the drink stack by name.
 */
public enum GOTDrinkVessel {
    MUG,
    GOBLET,
    HORN,
    BOTTLE;

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static GOTDrinkVessel byName(String name) {
        for (GOTDrinkVessel vessel : values()) {
            if (vessel.serializedName().equals(name)) {
                return vessel;
            }
        }
        throw new IllegalArgumentException("Unknown drink vessel: " + name);
    }
}
