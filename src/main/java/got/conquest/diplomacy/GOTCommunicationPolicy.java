/*
 * Per-direction communication setting for a pact relation; OPEN is the only value.
 */
package got.conquest.diplomacy;

public enum GOTCommunicationPolicy {
    OPEN
}
