package got.npc.hiring.command;

/** Command horn modes. */
public enum GOTCommandHornMode {
    /**
     * Ordinals follow declaration order, so appending keeps existing ordinals stable.
     */
    RALLY,
    CHARGE,
    HOLD,
    RETREAT,
    SURRENDER
}
