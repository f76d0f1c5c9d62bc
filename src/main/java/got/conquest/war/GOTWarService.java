/*
 * Runs the life of a war between two pacts, all kept in GOTConquestSavedData. declare checks the
 * pair, any truce and the goal's precondition, sets the relation to war and stores a new war
 * state. Hooks for finished battles and captured waypoints then add points to it, and warScore
 * combines those with the live conquest objective. Player commands go through context, which finds
 * the actor's admin pact and its war. Every ending goes through end, which grants the winner's
 * terms, removes the war, restores peace under a truce and stops the remaining battles.
 */
package got.conquest.war;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyControlService.Result;
import got.conquest.diplomacy.GOTDiplomaticRelationState;
import got.conquest.diplomacy.GOTDiplomaticStatus;
import got.conquest.diplomacy.GOTWarControlService;
import got.conquest.economy.GOTDebtService;
import got.conquest.economy.GOTPactDebtState;
import got.conquest.military.GOTBattleService;
import got.conquest.military.GOTBattleState;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Wars between pacts: declared with a goal, scored from finished battles and captured waypoints,
 * and ended by surrender, white peace or enforced demands. The winner is granted the goal's terms.
 */
public final class GOTWarService {
    /** The score, from the enforcing pact's side, at which it may enforce its demands. */
    public static final int DEMANDS_SCORE = 100;
    /**
     * Points for a battle ending in any status other than a surrender or retreat.
     */
    private static final int VICTORY_POINTS = 10;
    private static final int SURRENDER_POINTS = 15;
    private static final int RETREAT_POINTS = 5;
    /**
     * Points for the pact that takes a waypoint from its enemy in the war.
     */
    private static final int CAPTURE_POINTS = 20;
    /**
     * Added only while the attacker controls a conquest war's target.
     */
    private static final int OBJECTIVE_POINTS = 40;
    /** Reparations are paid off over this many daily instalments. */
    private static final long REPARATION_DAYS = 10L;
    /**
     * Passed with each reparations debt to addDebt.
     */
    private static final int REPARATION_GARNISHMENT_PERCENT = 25;
    /** However a war ends, neither side may declare on the other again for three days. */
    private static final long TRUCE_TICKS = 72_000L;

    private GOTWarService() {
    }

    public static Collection<GOTWarState> wars(MinecraftServer server) {
        return GOTConquestSavedData.get(server).allWars();
    }

    /** The war between two pacts, whichever attacked. */
    public static Optional<GOTWarState> warBetween(MinecraftServer server, UUID first, UUID second) {
        // The self check stops a pact paired with itself from matching a war it is in; the first
        // matching war is returned.
        return wars(server).stream().filter(war -> war.involves(first) && war.involves(second)
                && !first.equals(second)).findFirst();
    }

    /** A conquest scores while the attacker holds its target; other goals have no objective. */
    public static int objectiveScore(MinecraftServer server, GOTWarState war) {
        GOTWaypoint target = GOTWaypoint.waypointForName(war.targetWaypoint());
        if (war.goal() != GOTWarGoal.CONQUEST || target == null) {
            return 0;
        }
        // Points count only while the attacker holds the target now, and vanish if it loses it.
        return GOTConquestSavedData.get(server).state(target).controllingPact()
                .filter(war.attackerPactId()::equals).isPresent() ? OBJECTIVE_POINTS : 0;
    }

    /** From the attacker's side, -100 to +100. */
    public static int warScore(MinecraftServer server, GOTWarState war) {
        // Example: a battle score of 70, a territory score of 20 and a held conquest target worth
        // 40 sum to 130, clamped to +100; the same sum on the defender's side clamps at -100.
        int score = war.battleScore() + war.territoryScore() + objectiveScore(server, war);
        return Math.max(-DEMANDS_SCORE, Math.min(DEMANDS_SCORE, score));
    }

    public static Result declare(ServerPlayer actor, UUID targetPactId, GOTWarGoal goal, String targetWaypoint,
                                 long reparationsDemand) {
        Optional<GOTPact> pact = GOTPactService.forPlayer(actor.f_8924_, actor.m_20148_());
        String error = authority(actor, pact);
        // Only a pact admin may declare; once authority returns null the pact is known to be
        // present.
        return error != null ? Result.fail(error)
                : declare(actor.f_8924_, pact.get().id(), targetPactId, goal, targetWaypoint, reparationsDemand);
    }

    public static Result declare(MinecraftServer server, UUID attackerPactId, UUID defenderPactId, GOTWarGoal goal,
                                 String targetWaypoint, long reparationsDemand) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        String name = pactName(server, defenderPactId);
        // The self check comes before the name check, so a declaration on one's own pact gets this
        // message and not the unknown-pact one.
        if (attackerPactId.equals(defenderPactId)) {
            return Result.fail("A Pact cannot declare war on itself.");
        }
        // A defender not among the pacts GOTWarControlService lists has no name and is refused as
        // unknown.
        if (name == null || goal == null) {
            return Result.fail("Unknown Pact.");
        }
        if (warBetween(server, attackerPactId, defenderPactId).isPresent()) {
            return Result.fail("You are already at war with " + name + ".");
        }
        // A truce whose end time is still ahead blocks the declaration; a pair with no recorded
        // relation has no truce.
        if (data.diplomaticRelation(attackerPactId, defenderPactId)
                .map(relation -> relation.truceUntilGameTime() > now).orElse(false)) {
            return Result.fail("A truce with " + name + " is still in force.");
        }
        GOTWaypoint target = GOTWaypoint.waypointForName(targetWaypoint);
        // A conquest needs a known waypoint that the defender holds now; the later target.name()
        // depends on this check.
        if (goal == GOTWarGoal.CONQUEST && (target == null
                || !data.state(target).controllingPact().filter(defenderPactId::equals).isPresent())) {
            return Result.fail(name + " does not hold that waypoint.");
        }
        if (goal == GOTWarGoal.REPARATIONS && reparationsDemand <= 0L) {
            return Result.fail("Name the reparations to demand.");
        }
        if (goal == GOTWarGoal.TREASURY_WAR && !GOTDebtService.hasDefaultedDebt(server, defenderPactId, attackerPactId)) {
            return Result.fail(name + " has not defaulted on a debt to your Pact.");
        }
        // War ends every treaty and pending offer between the two.
        GOTDiplomaticRelationState relation = data.diplomaticRelationOrCreate(attackerPactId, defenderPactId);
        relation.setStatus(GOTDiplomaticStatus.AT_WAR);
        relation.setTradeAgreement(false);
        relation.setNonAggressionPact(false);
        relation.setTradeOfferFrom(null);
        relation.setNonAggressionOfferFrom(null);
        relation.setAllianceOfferFrom(null);
        // Only a conquest stores the target name and only reparations store the demand; other
        // goals store an empty name and 0.
        data.addWar(new GOTWarState(UUID.randomUUID(), attackerPactId, defenderPactId, goal,
                goal == GOTWarGoal.CONQUEST ? target.name() : "",
                goal == GOTWarGoal.REPARATIONS ? reparationsDemand : 0L, now));
        return Result.ok("Declared war on " + name + ".");
    }

    public static Result surrender(ServerPlayer actor, UUID warId) {
        WarContext context = context(actor, warId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        // Surrender ends the war with the enemy as winner, so the enemy gains the goal's terms
        // whichever side attacked.
        end(actor.f_8924_, context.war, context.enemy);
        return Result.ok("Surrendered to " + context.enemyName + ".");
    }

    public static Result offerWhitePeace(ServerPlayer actor, UUID warId) {
        WarContext context = context(actor, warId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        // Only one offer can be pending at a time, from either side, so a second offer by either
        // pact is refused.
        if (context.war.peaceOfferFrom() != null) {
            return Result.fail("A white peace offer is already pending.");
        }
        context.war.setPeaceOfferFrom(context.own);
        GOTConquestSavedData.get(actor.f_8924_).warChanged(warId);
        return Result.ok("Offered white peace to " + context.enemyName + ".");
    }

    public static Result acceptWhitePeace(ServerPlayer actor, UUID warId) {
        WarContext context = context(actor, warId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        // Accepting needs an offer from the enemy, so a pact cannot accept its own offer.
        if (!context.enemy.equals(context.war.peaceOfferFrom())) {
            return Result.fail(context.enemyName + " has offered no white peace.");
        }
        // Ends with no winner, so no terms are granted.
        end(actor.f_8924_, context.war, null);
        return Result.ok("Made white peace with " + context.enemyName + ".");
    }

    public static Result withdrawWhitePeace(ServerPlayer actor, UUID warId) {
        WarContext context = context(actor, warId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        if (!context.own.equals(context.war.peaceOfferFrom())) {
            return Result.fail("You have made no white peace offer.");
        }
        context.war.setPeaceOfferFrom(null);
        GOTConquestSavedData.get(actor.f_8924_).warChanged(warId);
        return Result.ok("Withdrew the white peace offer to " + context.enemyName + ".");
    }

    public static Result enforceDemands(ServerPlayer actor, UUID warId) {
        WarContext context = context(actor, warId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        int score = warScore(actor.f_8924_, context.war);
        // The score is kept from the attacker's side, so the defender negates it; because warScore
        // caps at 100, the enforcing side must be at the cap, and a score of -100 lets the
        // defender enforce.
        if ((context.own.equals(context.war.attackerPactId()) ? score : -score) < DEMANDS_SCORE) {
            return Result.fail("Your war score must reach +" + DEMANDS_SCORE + " to enforce demands.");
        }
        end(actor.f_8924_, context.war, context.own);
        return Result.ok("Enforced demands on " + context.enemyName + ".");
    }

    /** Victories, surrenders and retreats score for the winner; every battle adds its casualties. */
    public static void onBattleFinished(MinecraftServer server, GOTBattleState battle, GOTBattleState.Status status,
                                        long now) {
        GOTWarState war = warBetween(server, battle.attackerPactId(), battle.defenderPactId()).orElse(null);
        if (war == null) {
            return;
        }
        // The battle's attacker may be the war's defender; attackerSide is the battle side held by
        // the war's attacker, so casualties are passed war attacker first, then war defender.
        GOTBattleState.Side attackerSide = battle.attackerPactId().equals(war.attackerPactId())
                ? GOTBattleState.Side.ATTACKER : GOTBattleState.Side.DEFENDER;
        // A status with no winner passes null as the scoring pact, while casualties are still
        // recorded.
        GOTBattleState.Side winner = status.winnerSide();
        int points = switch (status) {
            case ATTACKER_SURRENDERED, DEFENDER_SURRENDERED -> SURRENDER_POINTS;
            case ATTACKER_RETREATED, DEFENDER_RETREATED -> RETREAT_POINTS;
            default -> VICTORY_POINTS;
        };
        war.recordBattle(winner == null ? null : battle.pactId(winner), points,
                battle.casualties(attackerSide), battle.casualties(attackerSide.opposite()));
        GOTConquestSavedData.get(server).warChanged(war.id());
    }

    public static void onWaypointCaptured(MinecraftServer server, GOTWaypoint waypoint, UUID fromPactId, UUID toPactId,
                                          long now) {
        warBetween(server, fromPactId, toPactId).ifPresent(war -> {
            // Only the capturing pact scores; a capture between pacts that are not at war is
            // ignored.
            war.recordCapture(toPactId, CAPTURE_POINTS);
            GOTConquestSavedData.get(server).warChanged(war.id());
        });
    }

    /** Peace returns under a truce, and the battles still fought between the two stop as draws. */
    private static void end(MinecraftServer server, GOTWarState war, @Nullable UUID winner) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        if (winner != null) {
            // Terms are granted before the war is removed, with the loser taken from the war as
            // the winner's enemy.
            grantTerms(data, war, winner, war.enemyOf(winner), now);
        }
        data.removeWar(war.id());
        GOTDiplomaticRelationState relation = data.diplomaticRelationOrCreate(war.attackerPactId(), war.defenderPactId());
        relation.setStatus(GOTDiplomaticStatus.PEACE);
        // The truce is set on the pair's relation, which declare checks before allowing any new
        // war between them.
        relation.setTruceUntilGameTime(now + TRUCE_TICKS);
        data.m_77762_();
        // Remaining battles between the two are stopped only after the relation is back at peace.
        GOTBattleService.ceaseBattlesBetween(server, war.attackerPactId(), war.defenderPactId());
    }

    private static void grantTerms(GOTConquestSavedData data, GOTWarState war, UUID winner, UUID loser, long now) {
        switch (war.goal()) {
            case CONQUEST -> {
                GOTWaypoint target = GOTWaypoint.waypointForName(war.targetWaypoint());
                // The target moves only if the loser holds it at the end, so a conquest won by the
                // defender moves it only if the attacker had taken it.
                if (target != null && data.state(target).controllingPact().filter(loser::equals).isPresent()) {
                    data.setWaypointController(target, winner);
                }
            }
            // The demand is split into instalments of demand / 10, at least 1: a demand of 250
            // gives 25 a day, and a demand of 5 gives 1.
            case REPARATIONS -> data.addDebt(loser, winner, war.reparationsDemand(),
                    Math.max(1L, war.reparationsDemand() / REPARATION_DAYS), REPARATION_GARNISHMENT_PERCENT, now);
            case TREASURY_WAR -> {
                // The winner seizes from the loser's treasury what the loser owes it, as far as it goes.
                GOTPactDebtState debt = data.debt(loser, winner).orElse(null);
                // Example: a debt of 500 against a treasury of 300 seizes 300 and leaves 200 owed;
                // with no debt or an empty treasury nothing moves, so debt is non-null whenever
                // seized is above 0.
                long seized = debt == null ? 0L : Math.min(debt.amount(), data.treasury(loser));
                if (seized > 0L && data.spendTreasury(loser, seized)) {
                    data.creditTreasury(winner, seized);
                    debt.reduce(seized);
                    debt.setDefaulted(false);
                    // A debt paid off in full is removed.
                    if (debt.amount() == 0L) {
                        data.removeDebt(debt);
                    }
                }
            }
            // Humiliation grants no terms here; the war simply ends.
            case HUMILIATION -> {
            }
        }
    }

    @Nullable
    private static String pactName(MinecraftServer server, UUID pactId) {
        // Null when the id is not among the pacts GOTWarControlService lists.
        return GOTWarControlService.pacts(server).stream().filter(ref -> ref.id().equals(pactId))
                .map(GOTWarControlService.PactRef::name).findFirst().orElse(null);
    }

    @Nullable
    private static String authority(ServerPlayer actor, Optional<GOTPact> pact) {
        if (pact.isEmpty()) {
            return "You are not in a Pact.";
        }
        // A null result means the actor may act.
        return pact.get().isAdmin(actor.m_20148_()) ? null : "Only a Pact owner/admin may manage war.";
    }

    private record WarContext(GOTWarState war, UUID own, UUID enemy, String enemyName, @Nullable String error) {
    }

    private static WarContext context(ServerPlayer actor, UUID warId) {
        MinecraftServer server = actor.f_8924_;
        Optional<GOTPact> pact = GOTPactService.forPlayer(server, actor.m_20148_());
        String error = authority(actor, pact);
        if (error != null) {
            return new WarContext(null, null, null, "", error);
        }
        UUID own = pact.get().id();
        // A war that the actor's pact is not part of is treated as absent.
        GOTWarState war = GOTConquestSavedData.get(server).war(warId).filter(w -> w.involves(own)).orElse(null);
        if (war == null) {
            return new WarContext(null, own, null, "", "Your Pact is not in that war.");
        }
        UUID enemy = war.enemyOf(own);
        String name = pactName(server, enemy);
        // An enemy with no listed name is shown as Unknown Pact rather than failing the command.
        return new WarContext(war, own, enemy, name == null ? "Unknown Pact" : name, null);
    }
}
