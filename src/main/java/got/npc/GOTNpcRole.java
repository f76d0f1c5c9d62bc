package got.npc;

import got.faction.GOTFaction;
import got.npc.hiring.GOTHireDefinition;
import got.npc.hiring.GOTHiredTask;

import java.util.Locale;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/**
 * The NPC role table. Worker role ids are the ones GOTWorkerProfession.forRoleId reads; the soldier
 * ids and costs match the templates of GOTCanonicalMilitarySeeds, so a hired soldier and a seeded
 * one share a template key. Civilians and traders cannot be hired.
 */
public enum GOTNpcRole {
    CIVILIAN("civilian", true, false, null, 0),
    FARMER("farmer", true, false, GOTHiredTask.WORKER, 10),
    LUMBERJACK("lumberjack", true, false, GOTHiredTask.WORKER, 10),
    MINER("miner", true, false, GOTHiredTask.WORKER, 15),
    HERDSMAN("herdsman", true, false, GOTHiredTask.WORKER, 10),
    SOLDIER("soldier", false, true, GOTHiredTask.WARRIOR, 20),
    ARCHER("archer", false, true, GOTHiredTask.WARRIOR, 25),
    KNIGHT("knight", false, true, GOTHiredTask.WARRIOR, 100),
    BANNER_BEARER("banner_bearer", false, false, GOTHiredTask.BANNER_BEARER, 40),
    TRADER("trader", true, false, null, 0);

    private final String id;
    private final boolean civilian;
    private final boolean combatant;
    @Nullable
    private final GOTHireDefinition hireDefinition;

    GOTNpcRole(String id, boolean civilian, boolean combatant, @Nullable GOTHiredTask task, int cost) {
        this.id = id;
        this.civilian = civilian;
        this.combatant = combatant;
        this.hireDefinition = task == null ? null : new GOTHireDefinition(new ResourceLocation("got", id), task, cost);
    }

    public String id() {
        return id;
    }

    public boolean civilian() {
        return civilian;
    }

    public boolean combatant() {
        return combatant;
    }

    /** Null for a role that cannot be hired. */
    @Nullable
    public GOTHireDefinition hireDefinition() {
        return hireDefinition;
    }

    /**
     * Battle spawn roles carry their faction in front ("north_soldier", "reach_banner_bearer");
     * that prefix is dropped before the lookup.
     */
    public static Optional<GOTNpcRole> byId(String roleId) {
        if (roleId == null) {
            return Optional.empty();
        }
        String role = roleId.trim().toLowerCase(Locale.ROOT);
        for (GOTFaction faction : GOTFaction.values()) {
            if (faction.isPlayable() && role.startsWith(faction.id() + "_")) {
                role = role.substring(faction.id().length() + 1);
                break;
            }
        }
        for (GOTNpcRole value : values()) {
            if (value.id.equals(role)) {
                return Optional.of(value);
            }
        }
        return Optional.empty();
    }
}
