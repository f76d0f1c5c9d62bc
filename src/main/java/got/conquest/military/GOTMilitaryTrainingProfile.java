/*
 * Holds the per-unit training cost of a troop class and scales it by a quantity. forTemplate and
 * forRole sort a role into one of ten classes through ordered substring checks, and profile
 * supplies fixed amounts for each class. The cost methods multiply with saturation at
 * Long.MAX_VALUE and leave zero amounts out of their maps. familyCost lists ore and coal
 * separately, while physicalFamilyCost reports ore as metal and leaves coal out.
 */
package got.conquest.military;

import got.conquest.economy.GOTResourceFamily;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record GOTMilitaryTrainingProfile(
        TroopClass troopClass,
        int wealth,
        int grain,
        int livestock,
        int ore,
        int coal,
        int wood
) {
    public static final int CADRE_SIZE = 3;
    public static final int RECRUITS_PER_CADRE_PER_DAY = 2;
    public static final long TRAINING_WORK_PER_UNIT = 36_000L;

    public enum TroopClass {
        LEVYMAN,
        LEVY_RANGED,
        ARCHER,
        SPEARMAN,
        CROSSBOWMAN,
        MAN_AT_ARMS,
        PROFESSIONAL_RANGED,
        WARRIOR,
        MOUNTED_RANGED,
        CAVALRY_KNIGHT
    }

    /**
     * A null class falls back to WARRIOR and negative amounts are raised to 0, so multiply only
     * ever sees zero or positive costs.
     */
    public GOTMilitaryTrainingProfile {
        troopClass = troopClass == null ? TroopClass.WARRIOR : troopClass;
        wealth = Math.max(0, wealth);
        grain = Math.max(0, grain);
        livestock = Math.max(0, livestock);
        ore = Math.max(0, ore);
        coal = Math.max(0, coal);
        wood = Math.max(0, wood);
    }

    /**
     * A null template is costed as a WARRIOR.
     */
    public static GOTMilitaryTrainingProfile forTemplate(GOTMilitaryUnitTemplate template) {
        if (template == null) {
            return profile(TroopClass.WARRIOR);
        }
        return forRole(template.roleId(), template.hireDefinitionId());
    }

    /**
     * The order of the checks decides the class: "levyman_archer" stops at LEVY_RANGED before the
     * plain levyman test, "guard_archer" becomes PROFESSIONAL_RANGED before the archer test, and
     * "x_knight" wins over every other match. A null or blank role becomes WARRIOR.
     */
    public static GOTMilitaryTrainingProfile forRole(String rawRole, ResourceLocation hireDefinitionId) {
        String role = rawRole == null ? "" : rawRole.trim().toLowerCase(Locale.ROOT);
        // The mounted flag comes only from the m_135815_ string of the hire definition id starting
        // with "mounted_"; the role text itself is not checked for this.
        boolean mountedHire = hireDefinitionId != null && hireDefinitionId.m_135815_().toLowerCase(Locale.ROOT).startsWith("mounted_");
        if (role.endsWith("_knight") || role.equals("knight")) {
            return profile(TroopClass.CAVALRY_KNIGHT);
        }
        // A mounted crossbow role becomes MOUNTED_RANGED even when it also contains "levyman",
        // because this test runs first.
        if (mountedHire && (role.contains("archer") || role.contains("crossbow"))) {
            return profile(TroopClass.MOUNTED_RANGED);
        }
        if (role.contains("levyman") && (role.contains("archer") || role.contains("crossbow"))) {
            return profile(TroopClass.LEVY_RANGED);
        }
        if (role.contains("levyman")) {
            return profile(TroopClass.LEVYMAN);
        }
        if (role.contains("crossbow")) {
            return profile(TroopClass.CROSSBOWMAN);
        }
        if (role.contains("spearman") || role.contains("pikeman") || role.endsWith("_pike")) {
            return profile(TroopClass.SPEARMAN);
        }
        if ((role.contains("soldier") || role.contains("guard") || role.contains("man_at_arms")) && role.contains("archer")) {
            return profile(TroopClass.PROFESSIONAL_RANGED);
        }
        if (role.contains("archer")) {
            return profile(TroopClass.ARCHER);
        }
        if (role.contains("soldier") || role.contains("guard") || role.contains("man_at_arms")) {
            return profile(TroopClass.MAN_AT_ARMS);
        }
        return profile(TroopClass.WARRIOR);
    }

    /**
     * Constructor arguments are in this order: wealth, grain, livestock, ore, coal, wood.
     */
    private static GOTMilitaryTrainingProfile profile(TroopClass type) {
        return switch (type) {
            case LEVYMAN -> new GOTMilitaryTrainingProfile(type, 5, 4, 1, 2, 1, 2);
            case LEVY_RANGED -> new GOTMilitaryTrainingProfile(type, 7, 4, 1, 1, 1, 5);
            case ARCHER -> new GOTMilitaryTrainingProfile(type, 10, 5, 1, 2, 1, 6);
            case SPEARMAN -> new GOTMilitaryTrainingProfile(type, 12, 6, 2, 8, 5, 5);
            case CROSSBOWMAN -> new GOTMilitaryTrainingProfile(type, 17, 6, 2, 9, 5, 8);
            case MAN_AT_ARMS -> new GOTMilitaryTrainingProfile(type, 15, 6, 2, 16, 9, 2);
            case PROFESSIONAL_RANGED -> new GOTMilitaryTrainingProfile(type, 15, 6, 2, 7, 4, 6);
            case WARRIOR -> new GOTMilitaryTrainingProfile(type, 10, 5, 1, 6, 3, 3);
            case MOUNTED_RANGED -> new GOTMilitaryTrainingProfile(type, 22, 7, 5, 10, 6, 8);
            case CAVALRY_KNIGHT -> new GOTMilitaryTrainingProfile(type, 30, 8, 8, 28, 16, 4);
        };
    }

    /**
     * Wealth is not part of this map and is priced separately by wealthCost. Example for SPEARMAN
     * with quantity 3: grain 18, livestock 6, ore 24, coal 15, wood 15. A quantity of 0 or below
     * gives an empty map.
     */
    public Map<GOTResourceFamily, Long> familyCost(long quantity) {
        long count = Math.max(0L, quantity);
        EnumMap<GOTResourceFamily, Long> out = new EnumMap<>(GOTResourceFamily.class);
        put(out, GOTResourceFamily.GRAIN, multiply(grain, count));
        put(out, GOTResourceFamily.LIVESTOCK, multiply(livestock, count));
        put(out, GOTResourceFamily.ORE, multiply(ore, count));
        put(out, GOTResourceFamily.COAL, multiply(coal, count));
        put(out, GOTResourceFamily.WOOD, multiply(wood, count));
        // Map.copyOf returns an unmodifiable copy, so callers cannot change the result.
        return Map.copyOf(out);
    }

    /**
     * Ore is reported as METAL and coal is left out; for SPEARMAN with quantity 3 this gives metal
     * 24 and no coal entry.
     */
    public Map<GOTResourceFamily, Long> physicalFamilyCost(long quantity) {
        long count = Math.max(0L, quantity);
        EnumMap<GOTResourceFamily, Long> out = new EnumMap<>(GOTResourceFamily.class);
        put(out, GOTResourceFamily.GRAIN, multiply(grain, count));
        put(out, GOTResourceFamily.LIVESTOCK, multiply(livestock, count));
        put(out, GOTResourceFamily.METAL, multiply(ore, count));
        put(out, GOTResourceFamily.WOOD, multiply(wood, count));
        return Map.copyOf(out);
    }

    public int metal() {
        return ore;
    }

    public long wealthCost(long quantity) {
        return multiply(wealth, Math.max(0L, quantity));
    }

    /**
     * Grain is labelled "Food" in this text.
     */
    public String perUnitSummary() {
        return wealth + " Wealth, " + grain + " Food, " + livestock + " Livestock, "
                + ore + " Ore, " + coal + " Coal, " + wood + " Wood";
    }

    public String physicalPerUnitSummary() {
        return wealth + " Wealth, " + grain + " Food, " + livestock + " Livestock, "
                + metal() + " Metal, " + wood + " Wood";
    }

    /**
     * Amounts of zero are left out, so a missing key means no cost for that family.
     */
    private static void put(EnumMap<GOTResourceFamily, Long> out, GOTResourceFamily family, long amount) {
        if (amount > 0L) {
            out.put(family, amount);
        }
    }

    /**
     * Saturates instead of overflowing: for example, 30 times Long.MAX_VALUE / 10 returns
     * Long.MAX_VALUE. A zero factor on either side gives 0.
     */
    private static long multiply(long left, long right) {
        if (left <= 0L || right <= 0L) {
            return 0L;
        }
        if (left > Long.MAX_VALUE / right) {
            return Long.MAX_VALUE;
        }
        return left * right;
    }
}
