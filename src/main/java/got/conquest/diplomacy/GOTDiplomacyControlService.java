/*
 * Lets a pact admin make, accept, withdraw, refuse or end trade, non-aggression and alliance
 * treaties with another pact. act and decline first run context, which checks the actor's pact,
 * admin rights and target and resolves the target's display name. They then read the shared
 * relation from the conquest saved data, and act creates it if needed. They change it through the
 * four switch helpers, which map each Treaty to its flag or status and to its single pending-offer
 * slot.
 */
package got.conquest.diplomacy;

import got.conquest.GOTConquestSavedData;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Treaties between pacts, managed by a pact admin. act follows the Town Hall's button labels:
 * end an agreement in force, refuse while at war, accept the other side's offer, withdraw our own
 * offer, or else make one.
 */
public final class GOTDiplomacyControlService {
    private GOTDiplomacyControlService() {
    }

    /**
     * Each treaty's label is spliced into every player-facing message, so changing it changes that
     * text.
     */
    public enum Treaty {
        TRADE("trade agreement"),
        NON_AGGRESSION("non-aggression pact"),
        ALLIANCE("alliance");

        private final String label;

        Treaty(String label) {
            this.label = label;
        }
    }

    /** Also the result of GOTDebtService.forgive, so one switch can hold all three. */
    public record Result(boolean success, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    public static Result act(ServerPlayer actor, UUID targetPactId, Treaty treaty) {
        // Any failing context check returns before the relation is read or created.
        Context context = context(actor, targetPactId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        UUID own = context.pact.id();
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        GOTDiplomaticRelationState relation = data.diplomaticRelationOrCreate(own, targetPactId);
        Result result;
        // The in-force test comes before the war test, so an agreement already in force can still
        // be ended while the pacts are at war. Ending also clears any leftover offer.
        if (inForce(relation, treaty)) {
            setInForce(relation, treaty, false);
            setOffer(relation, treaty, null);
            result = Result.ok("Ended the " + treaty.label + " with " + context.targetName + ".");
        } else if (relation.status() == GOTDiplomaticStatus.AT_WAR) {
            return Result.fail("You are at war with " + context.targetName + ".");
        } else if (targetPactId.equals(offer(relation, treaty))) {
            setInForce(relation, treaty, true);
            setOffer(relation, treaty, null);
            result = Result.ok("Accepted the " + treaty.label + " with " + context.targetName + ".");
        } else if (own.equals(offer(relation, treaty))) {
            setOffer(relation, treaty, null);
            result = Result.ok("Withdrew the " + treaty.label + " offer to " + context.targetName + ".");
        } else {
            setOffer(relation, treaty, own);
            result = Result.ok("Offered a " + treaty.label + " to " + context.targetName + ".");
        }
        // Reached by every branch that changed the relation; the at-war refusal returned earlier.
        data.m_77762_();
        return result;
    }

    /** Clears an offer the target pact made to the actor's pact. */
    public static Result decline(ServerPlayer actor, UUID targetPactId, Treaty treaty) {
        Context context = context(actor, targetPactId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        // Unlike act, decline looks the relation up without creating it, so a pair with no
        // relation fails with the no-offer message. Only an offer from the target can be declined;
        // the actor's own offer is withdrawn through act instead.
        GOTDiplomaticRelationState relation = data.diplomaticRelation(context.pact.id(), targetPactId).orElse(null);
        if (relation == null || !targetPactId.equals(offer(relation, treaty))) {
            return Result.fail(context.targetName + " has made no " + treaty.label + " offer.");
        }
        setOffer(relation, treaty, null);
        data.m_77762_();
        return Result.ok("Declined the " + treaty.label + " offered by " + context.targetName + ".");
    }

    private record Context(@Nullable GOTPact pact, String targetName, @Nullable String error) {
    }

    /**
     * Checks run in order and the first failure wins: no pact, not an admin, target is the actor's
     * own pact, then unknown target. On failure pact is null, so callers must test error before
     * using pact.
     */
    private static Context context(ServerPlayer actor, UUID targetPactId) {
        MinecraftServer server = actor.f_8924_;
        Optional<GOTPact> pact = GOTPactService.forPlayer(server, actor.m_20148_());
        if (pact.isEmpty()) {
            return new Context(null, "", "You are not in a Pact.");
        }
        if (!pact.get().isAdmin(actor.m_20148_())) {
            return new Context(null, "", "Only a Pact owner/admin may manage diplomacy.");
        }
        if (pact.get().id().equals(targetPactId)) {
            return new Context(null, "", "A Pact cannot treat with itself.");
        }
        // The target is looked up among both player and canonical pacts, so canonical pacts can be
        // treaty partners; an id in neither list gives Unknown Pact.
        String name = GOTWarControlService.pacts(server).stream().filter(ref -> ref.id().equals(targetPactId))
                .map(GOTWarControlService.PactRef::name).findFirst().orElse(null);
        if (name == null) {
            return new Context(null, "", "Unknown Pact.");
        }
        return new Context(pact.get(), name, null);
    }

    private static boolean inForce(GOTDiplomaticRelationState relation, Treaty treaty) {
        return switch (treaty) {
            case TRADE -> relation.tradeAgreement();
            case NON_AGGRESSION -> relation.nonAggressionPact();
            case ALLIANCE -> relation.status() == GOTDiplomaticStatus.ALLIED;
        };
    }

    private static void setInForce(GOTDiplomaticRelationState relation, Treaty treaty, boolean value) {
        switch (treaty) {
            case TRADE -> relation.setTradeAgreement(value);
            case NON_AGGRESSION -> relation.setNonAggressionPact(value);
            // Alliance is stored as the relation's status, not a flag: accepting sets ALLIED and
            // ending sets PEACE, overwriting whatever status was there.
            case ALLIANCE -> relation.setStatus(value ? GOTDiplomaticStatus.ALLIED : GOTDiplomaticStatus.PEACE);
        }
    }

    @Nullable
    private static UUID offer(GOTDiplomaticRelationState relation, Treaty treaty) {
        return switch (treaty) {
            case TRADE -> relation.tradeOfferFrom();
            case NON_AGGRESSION -> relation.nonAggressionOfferFrom();
            case ALLIANCE -> relation.allianceOfferFrom();
        };
    }

    private static void setOffer(GOTDiplomaticRelationState relation, Treaty treaty, @Nullable UUID pactId) {
        switch (treaty) {
            case TRADE -> relation.setTradeOfferFrom(pactId);
            case NON_AGGRESSION -> relation.setNonAggressionOfferFrom(pactId);
            case ALLIANCE -> relation.setAllianceOfferFrom(pactId);
        }
    }
}
