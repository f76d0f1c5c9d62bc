/*
 * Lists the physical production kinds a civilian can be set to, each paired with a display name
 * and the economy-side GOTWorkerProfession it feeds. next() cycles through them in declaration
 * order, and parse() turns stored text back into a value with LUMBERJACK as the fallback.
 */
package got.conquest.workforce;

import got.conquest.economy.GOTWorkerProfession;

import java.util.Locale;

public enum GOTPhysicalProductionType {
    FARMER("Agriculture", GOTWorkerProfession.FARMER),
    LUMBERJACK("Lumber", GOTWorkerProfession.LUMBERJACK),
    MINER("Mining", GOTWorkerProfession.MINER),
    LIVESTOCK("Livestock", GOTWorkerProfession.LIVESTOCK);

    private final String displayName;
    private final GOTWorkerProfession strategicProfession;

    GOTPhysicalProductionType(String displayName, GOTWorkerProfession strategicProfession) {
        this.displayName = displayName;
        this.strategicProfession = strategicProfession;
    }

    public String displayName() {
        return displayName;
    }

    public GOTWorkerProfession strategicProfession() {
        return strategicProfession;
    }

    public GOTPhysicalProductionType next() {
        GOTPhysicalProductionType[] values = values();
        // Wraps around, so LIVESTOCK is followed by FARMER.
        return values[(ordinal() + 1) % values.length];
    }

    /**
     * Trims and upper-cases first, so " miner " parses to MINER; null, blank or unknown text gives
     * LUMBERJACK.
     */
    public static GOTPhysicalProductionType parse(String raw) {
        if (raw == null || raw.isBlank()) {
            return LUMBERJACK;
        }
        try {
            return GOTPhysicalProductionType.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return LUMBERJACK;
        }
    }
}
