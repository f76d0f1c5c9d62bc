package got.conquest.war;

/** What the attacker wants; the winner of the war is granted the goal's terms. */
public enum GOTWarGoal {
    CONQUEST,
    REPARATIONS,
    HUMILIATION,
    TREASURY_WAR
}
