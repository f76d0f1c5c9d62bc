package got;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * The banners of the playable factions; each has its own item.
 */
public enum GOTBannerType {
    NORTH,
    ARRYN,
    STORMLANDS,
    RIVERLANDS,
    DORNE,
    IRONBORN,
    WILDLING,
    WESTERLANDS,
    REACH;

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    @Nullable
    public static GOTBannerType byId(String id) {
        for (GOTBannerType type : values()) {
            if (type.id().equals(id)) {
                return type;
            }
        }
        return null;
    }
}
