/*
 * Overall state of a pact relation; a new relation starts at PEACE.
 */
package got.conquest.diplomacy;

public enum GOTDiplomaticStatus {
    PEACE,
    AT_WAR,
    ALLIED
}
