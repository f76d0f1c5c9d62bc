package got.conquest.ai;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTMilitaryRouteService;
import got.conquest.pact.GOTCanonicalPacts;

import java.util.Comparator;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Decides when a canonical pact's side gives up a battle; player pacts decide for themselves.
 * A side that has lost more than half its troops and is outnumbered retreats to a neighbouring
 * waypoint its pact controls; one outnumbered three to one with nowhere to go surrenders.
 * Called for every active battle every tick, so it only reads.
 */
public final class GOTPactBattleWithdrawalAiService {
    private static final int HOPELESS_RATIO = 3;
    private static final int RETREAT_PURSUIT_PERCENT = 10;
    private static final int ROUT_PURSUIT_PERCENT = 25;

    private GOTPactBattleWithdrawalAiService() {
    }

    public enum Action {
        HOLD,
        RETREAT,
        SURRENDER
    }

    public record Decision(boolean actionable, GOTBattleState.Side side, Action action, String retreatWaypoint,
                           int pursuitLossPercent, String reason) {
        public static Decision hold() {
            return new Decision(false, null, Action.HOLD, "", 0, "");
        }
    }

    public static Decision decide(MinecraftServer server, GOTBattleState battle) {
        if (server == null || battle == null || !battle.active()) {
            return Decision.hold();
        }
        for (GOTBattleState.Side side : GOTBattleState.Side.values()) {
            UUID pactId = battle.pactId(side);
            int own = battle.survivingStrength(side);
            int enemy = battle.survivingStrength(side.opposite());
            if (GOTCanonicalPacts.byId(pactId).isEmpty() || own <= 0 || own * 2 >= battle.startingStrength(side)
                    || enemy <= own) {
                continue;
            }
            boolean hopeless = enemy >= own * HOPELESS_RATIO;
            String reason = "Outnumbered " + enemy + " to " + own + " after losing "
                    + battle.casualties(side) + " of " + battle.startingStrength(side) + ".";
            GOTWaypoint retreat = retreatWaypoint(server, battle.waypoint(), pactId);
            if (retreat != null) {
                return new Decision(true, side, Action.RETREAT, retreat.name(),
                        hopeless ? ROUT_PURSUIT_PERCENT : RETREAT_PURSUIT_PERCENT, reason);
            }
            if (hopeless) {
                return new Decision(true, side, Action.SURRENDER, "", 0, reason);
            }
        }
        return Decision.hold();
    }

    /** The nearest neighbour of the battle waypoint that the pact controls, or null. */
    private static GOTWaypoint retreatWaypoint(MinecraftServer server, String battleWaypoint, UUID pactId) {
        GOTWaypoint from = GOTWaypoint.waypointForName(battleWaypoint);
        if (from == null) {
            return null;
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        return GOTMilitaryRouteService.neighbours(from).stream()
                .filter(to -> data.state(to).controllingPact().filter(pactId::equals).isPresent())
                .min(Comparator.comparingLong(to -> GOTMilitaryRouteService.legTravelTicks(from, to)))
                .orElse(null);
    }
}
