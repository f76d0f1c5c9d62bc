/*
 * Lists the civilian work roles with their display text, and turns stored or typed text back into
 * a role, falling back to UNTRAINED when it cannot match.
 */
package got.conquest.workforce;

import java.util.Locale;

public enum GOTCivilianProfession
{
    UNTRAINED("Civilian"),
    BUILDER("Builder"),
    FARMHAND("Farmhand"),
    BUILDING_LABORER("Building Laborer"),
    PRODUCTION_WORKER("Production Worker"),
    TAVERN_STAFF("Tavern Staff"),
    FORT_GUARD("Fort Guard");

    private final String displayName;

    GOTCivilianProfession(String displayName)
    {
        this.displayName = displayName;
    }

    public String displayName()
    {
        return displayName;
    }

    /**
     * Matching uses the constant name, not the display text: " farmhand " trims and upper-cases to
     * FARMHAND, while "Fort Guard" becomes "FORT GUARD", matches nothing and returns UNTRAINED.
     */
    public static GOTCivilianProfession parse(String raw)
    {
        if (raw == null || raw.isBlank())
            return UNTRAINED;

        try
        {
            return GOTCivilianProfession.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        }
        catch (IllegalArgumentException ignored)
        {
            return UNTRAINED;
        }
    }
}
