package got.npc.hiring;

/** What a hired NPC does for its owner. */
public enum GOTHiredTask {
    WARRIOR,
    WORKER,
    BANNER_BEARER
}
