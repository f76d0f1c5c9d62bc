/*
 * The three equipment kinds a pact can upgrade, each with a label used in player messages.
 */
package got.conquest.military;

public enum GOTMilitaryEquipmentUpgrade {
    MELEE("Sharpness"),
    ARMOR("Protection"),
    RANGED("Arrow Damage");

    private final String displayName;

    GOTMilitaryEquipmentUpgrade(String displayName) {
        this.displayName = displayName;
    }

    public String displayName() {
        return displayName;
    }
}
