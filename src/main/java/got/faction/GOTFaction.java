package got.faction;

import java.util.Locale;
import java.util.Optional;

/** The factions an NPC belongs to and a player may pledge to. UNALIGNED is nobody's. */
public enum GOTFaction {
    UNALIGNED,
    NORTH,
    ARRYN,
    STORMLANDS,
    RIVERLANDS,
    DORNE,
    IRONBORN,
    WILDLING,
    WESTERLANDS,
    REACH;

    /** Lower-case id, the form used as region and doctrine key ("north"). */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public boolean isPlayable() {
        return this != UNALIGNED;
    }

    public static Optional<GOTFaction> byId(String id) {
        if (id == null) {
            return Optional.empty();
        }
        for (GOTFaction faction : values()) {
            if (faction.id().equals(id)) {
                return Optional.of(faction);
            }
        }
        return Optional.empty();
    }
}
