package got.claim;

/**
 * What a banner's protection lets a player do on its claimed land.
 */
public enum GOTBannerPermission {
    FULL,
    CONTAINERS
}
