/*
 * Holds the running record of one war between an attacker pact and a defender pact, and turns it
 * into a CompoundTag and back. Identity, goal, target waypoint, demand and start time are fixed at
 * construction. recordBattle and recordCapture then move two signed scores, where a positive value
 * means the attacker leads, and add to the casualty and win counters. A pending peace offer is one
 * nullable pact id that callers set or clear. load rebuilds a war from the keys save writes and
 * returns null when the ids or the goal cannot be read.
 */
package got.conquest.war;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/** One war between two pacts. Scores are kept from the attacker's side. */
public final class GOTWarState {
    private final UUID id;
    private final UUID attackerPactId;
    private final UUID defenderPactId;
    private final GOTWarGoal goal;
    /**
     * Never null, because the constructor turns a null waypoint into the empty string.
     */
    private final String targetWaypoint;
    /**
     * Never negative, because a negative demand is stored as 0.
     */
    private final long reparationsDemand;
    private final long startedGameTime;
    /**
     * Signed battle balance: a win for the attacker adds its points and a win for the defender
     * subtracts them. Attacker wins worth 5 and 2 and a defender win worth 4 leave 3.
     */
    private int battleScore;
    /**
     * Signed like battleScore, and moved only by recordCapture.
     */
    private int territoryScore;
    /**
     * These four counters never fall below 0, because recordBattle clamps negative losses to 0 and
     * load clamps the stored values.
     */
    private int attackerCasualties;
    private int defenderCasualties;
    private int attackerBattleWins;
    private int defenderBattleWins;
    /**
     * The pact that made the pending peace offer, or null when no offer is pending; save writes
     * its key only when it is set.
     */
    @Nullable
    private UUID peaceOfferFrom;

    public GOTWarState(UUID id, UUID attackerPactId, UUID defenderPactId, GOTWarGoal goal, String targetWaypoint,
                       long reparationsDemand, long startedGameTime) {
        this.id = id;
        this.attackerPactId = attackerPactId;
        this.defenderPactId = defenderPactId;
        this.goal = goal;
        // The clamps here also run when load rebuilds a war, so stored values pass through them
        // again.
        this.targetWaypoint = targetWaypoint == null ? "" : targetWaypoint;
        this.reparationsDemand = Math.max(0L, reparationsDemand);
        this.startedGameTime = Math.max(0L, startedGameTime);
    }

    public UUID id() {
        return id;
    }

    public UUID attackerPactId() {
        return attackerPactId;
    }

    public UUID defenderPactId() {
        return defenderPactId;
    }

    public boolean involves(UUID pactId) {
        return attackerPactId.equals(pactId) || defenderPactId.equals(pactId);
    }

    /** The other pact of the war. */
    public UUID enemyOf(UUID pactId) {
        // Any id other than the attacker's yields the attacker, including the id of a pact outside
        // this war.
        return attackerPactId.equals(pactId) ? defenderPactId : attackerPactId;
    }

    public GOTWarGoal goal() {
        return goal;
    }

    public String targetWaypoint() {
        return targetWaypoint;
    }

    public long reparationsDemand() {
        return reparationsDemand;
    }

    public long startedGameTime() {
        return startedGameTime;
    }

    public int battleScore() {
        return battleScore;
    }

    public int territoryScore() {
        return territoryScore;
    }

    public int attackerCasualties() {
        return attackerCasualties;
    }

    public int defenderCasualties() {
        return defenderCasualties;
    }

    public int attackerBattleWins() {
        return attackerBattleWins;
    }

    public int defenderBattleWins() {
        return defenderBattleWins;
    }

    @Nullable
    public UUID peaceOfferFrom() {
        return peaceOfferFrom;
    }

    public void setPeaceOfferFrom(@Nullable UUID pactId) {
        this.peaceOfferFrom = pactId;
    }

    /** A null winner records only the casualties; points count for the attacker, against the defender. */
    public void recordBattle(@Nullable UUID winnerPactId, int points, int attackerLosses, int defenderLosses) {
        // Casualties are added before the winner check, so they count even when the winner is null
        // or unknown.
        attackerCasualties += Math.max(0, attackerLosses);
        defenderCasualties += Math.max(0, defenderLosses);
        // The stored ids are compared with the winner, so a null winner or a pact outside this war
        // matches neither branch and leaves the score unchanged.
        if (attackerPactId.equals(winnerPactId)) {
            attackerBattleWins++;
            battleScore += points;
        } else if (defenderPactId.equals(winnerPactId)) {
            defenderBattleWins++;
            battleScore -= points;
        }
    }

    public void recordCapture(UUID captorPactId, int points) {
        // Any captor other than the attacker subtracts: a defender capture worth 4 moves
        // territoryScore from 2 to -2.
        territoryScore += attackerPactId.equals(captorPactId) ? points : -points;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Id", id);
        tag.m_128362_("Attacker", attackerPactId);
        tag.m_128362_("Defender", defenderPactId);
        tag.m_128359_("Goal", goal.name());
        tag.m_128359_("TargetWaypoint", targetWaypoint);
        tag.m_128356_("ReparationsDemand", reparationsDemand);
        tag.m_128356_("StartedGameTime", startedGameTime);
        tag.m_128405_("BattleScore", battleScore);
        tag.m_128405_("TerritoryScore", territoryScore);
        tag.m_128405_("AttackerCasualties", attackerCasualties);
        tag.m_128405_("DefenderCasualties", defenderCasualties);
        tag.m_128405_("AttackerBattleWins", attackerBattleWins);
        tag.m_128405_("DefenderBattleWins", defenderBattleWins);
        if (peaceOfferFrom != null) {
            tag.m_128362_("PeaceOfferFrom", peaceOfferFrom);
        }
        return tag;
    }

    /** Null when an id or the goal is missing. */
    @Nullable
    public static GOTWarState load(CompoundTag tag) {
        // A null tag or a tag missing any of the three id keys gives no war.
        if (tag == null || !tag.m_128403_("Id") || !tag.m_128403_("Attacker") || !tag.m_128403_("Defender")) {
            return null;
        }
        // The goal is matched by its exact enum name, so a stored name that matches no GOTWarGoal
        // constant leaves goal null.
        GOTWarGoal goal = null;
        for (GOTWarGoal value : GOTWarGoal.values()) {
            if (value.name().equals(tag.m_128461_("Goal"))) {
                goal = value;
            }
        }
        if (goal == null) {
            return null;
        }
        // Building through the constructor applies its clamps again, so a stored negative demand
        // or start time loads as 0.
        GOTWarState war = new GOTWarState(tag.m_128342_("Id"), tag.m_128342_("Attacker"), tag.m_128342_("Defender"),
                goal, tag.m_128461_("TargetWaypoint"), tag.m_128454_("ReparationsDemand"), tag.m_128454_("StartedGameTime"));
        // The scores are restored exactly as stored and may be negative; only the counters below
        // are clamped at 0.
        war.battleScore = tag.m_128451_("BattleScore");
        war.territoryScore = tag.m_128451_("TerritoryScore");
        war.attackerCasualties = Math.max(0, tag.m_128451_("AttackerCasualties"));
        war.defenderCasualties = Math.max(0, tag.m_128451_("DefenderCasualties"));
        war.attackerBattleWins = Math.max(0, tag.m_128451_("AttackerBattleWins"));
        war.defenderBattleWins = Math.max(0, tag.m_128451_("DefenderBattleWins"));
        war.peaceOfferFrom = tag.m_128403_("PeaceOfferFrom") ? tag.m_128342_("PeaceOfferFrom") : null;
        return war;
    }
}
