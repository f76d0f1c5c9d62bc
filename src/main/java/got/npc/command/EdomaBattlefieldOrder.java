/*
 * Orders a unit can carry. NONE means no order is active.
 */
package got.npc.command;

public enum EdomaBattlefieldOrder {
    NONE,
    HOLD,
    FOLLOW,
    ADVANCE,
    CHARGE,
    RETREAT,
    MOVE,
    ATTACK
}
