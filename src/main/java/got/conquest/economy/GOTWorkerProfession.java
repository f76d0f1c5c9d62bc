package got.conquest.economy;

import java.util.Locale;
import java.util.Optional;

/**
 * The strategic professions a hired worker feeds into the pact stockpile. Each is reached from one
 * worker role id of the NPC role table.
 */
public enum GOTWorkerProfession {
    FARMER("farmer"),
    LUMBERJACK("lumberjack"),
    MINER("miner"),
    LIVESTOCK("herdsman");

    private final String roleId;

    GOTWorkerProfession(String roleId) {
        this.roleId = roleId;
    }

    /** Empty for any role that is not a worker role, a null role included. */
    public static Optional<GOTWorkerProfession> forRoleId(String roleId) {
        if (roleId == null) {
            return Optional.empty();
        }
        String role = roleId.trim().toLowerCase(Locale.ROOT);
        for (GOTWorkerProfession profession : values()) {
            if (profession.roleId.equals(role)) {
                return Optional.of(profession);
            }
        }
        return Optional.empty();
    }
}
