/*
 * Commands and advances a pact's field armies, whose troops come from the pact's military pool in
 * GOTConquestSavedData. Each player command resolves the actor's admin pact and loads the army
 * into a Context that holds the pact id, the army, the game time and any error. It then moves
 * troop counts between the pool at a waypoint and an army, and reports the change through
 * armyChanged before returning a Result. processMovements is the scheduled side: it carries
 * marching armies along their legs and starts new legs from planned routes.
 */
package got.conquest.military;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class GOTPactArmyService {
    private GOTPactArmyService() {
    }

    /** The same live state as GOTConquestSavedData.armies(pact, now). */
    public static GOTPactArmyState armiesOrCreate(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).armies(pactId, server.m_129783_().m_46467_());
    }

    /**
     * Military personnel (hired, available, waiting, stationed and in transit) plus the troops of
     * field armies, saturating at Integer.MAX_VALUE. Captured troops and queued trainees are not
     * counted.
     */
    public static int totalPersonnel(MinecraftServer server, UUID pactId) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // The sum is done in long so two counts near Integer.MAX_VALUE cannot wrap negative before
        // the clamp below; a pact with no military or army state adds 0 for that part.
        long total = (long) data.military(pactId).map(GOTPactMilitaryState::totalPersonnelCount).orElse(0)
                + data.armies(pactId).map(GOTPactArmyState::totalTroops).orElse(0);
        return total > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) total;
    }

    /** Raises a field army from the troops that can move at a site. */
    public static Result muster(ServerPlayer actor, String site, String name, Map<String, Integer> composition) {
        UUID pactId = adminPact(actor);
        if (pactId == null) {
            return Result.fail(NOT_ADMIN);
        }
        MinecraftServer server = actor.f_8924_;
        long now = now(server);
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // The total check short-circuits, so a composition summing to 0 never reaches
        // removeMilitaryMovable; troops are taken from the pool first, and the army is created
        // only when that removal reports success.
        if (total(composition) <= 0 || !data.removeMilitaryMovable(pactId, site, composition, now)) {
            return Result.fail("Not enough troops can move from " + site + ".");
        }
        GOTPactArmyState.Army army = data.armies(pactId, now).createArmy(name, site, composition, now);
        data.armyChanged(pactId, now);
        return Result.ok("Raised " + army.name() + " at " + site + " with " + army.totalTroops() + " troops.");
    }

    /** Moves stationed troops at the army's waypoint into an idle army. */
    public static Result reinforce(ServerPlayer actor, UUID armyId, Map<String, Integer> composition) {
        // When idleArmy returns no error, context.army is non-null, so the calls below need no
        // null check.
        Context context = idleArmy(actor, armyId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        // Troops come only from the waypoint where the army stands.
        String site = context.army.currentWaypoint();
        if (total(composition) <= 0 || !data.removeMilitaryMovable(context.pactId, site, composition, context.now)) {
            return Result.fail("Not enough troops can move from " + site + ".");
        }
        context.army.addTroops(composition, context.now);
        data.armyChanged(context.pactId, context.now);
        // The reported figure counts negative entries as zero, the same sum checked above.
        return Result.ok("Reinforced " + context.army.name() + " with " + total(composition) + " troops.");
    }

    /** Splits troops off into a new army at the same waypoint; the source keeps at least one troop. */
    public static Result split(ServerPlayer actor, UUID armyId, String name, Map<String, Integer> composition) {
        Context context = idleArmy(actor, armyId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        int moved = total(composition);
        // removeTroops decides whether the army can spare the troops; only after it succeeds is
        // the new army created at the same waypoint with exactly that composition.
        if (moved <= 0 || !context.army.removeTroops(composition, context.now)) {
            return Result.fail(context.army.name() + " cannot spare those troops.");
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        GOTPactArmyState.Army split = data.armies(context.pactId, context.now)
                .createArmy(name, context.army.currentWaypoint(), composition, context.now);
        data.armyChanged(context.pactId, context.now);
        return Result.ok("Split " + moved + " troops from " + context.army.name() + " into " + split.name() + ".");
    }

    /** Folds another idle army at the same waypoint into this one. */
    public static Result merge(ServerPlayer actor, UUID armyId, UUID otherArmyId) {
        Context context = idleArmy(actor, armyId);
        // Both armies are checked for admin rights, ownership by the actor's pact and idleness;
        // this army's error is reported ahead of the other's.
        Context other = idleArmy(actor, otherArmyId);
        if (context.error != null || other.error != null) {
            return Result.fail(context.error != null ? context.error : other.error);
        }
        // Rejects merging an army with itself, which would otherwise add its troops to itself and
        // then remove it.
        if (armyId.equals(otherArmyId) || !context.army.currentWaypoint().equals(other.army.currentWaypoint())) {
            return Result.fail("Only armies at the same waypoint can merge.");
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        // The other army's troops are added before it is removed, and the removal and change
        // notice use this army's context time.
        context.army.addTroops(other.army.composition(), context.now);
        data.removeArmy(context.pactId, otherArmyId, context.now);
        data.armyChanged(context.pactId, context.now);
        return Result.ok("Merged " + other.army.name() + " into " + context.army.name() + ".");
    }

    /** The army's troops return to the stationed pool at its waypoint. */
    public static Result disband(ServerPlayer actor, UUID armyId) {
        Context context = idleArmy(actor, armyId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(actor.f_8924_);
        data.removeArmy(context.pactId, armyId, context.now);
        // Removes the army and then returns its whole composition to the stationed pool at the
        // waypoint where it stood.
        data.addStationedMilitaryTroops(context.pactId, context.army.currentWaypoint(), context.army.composition(), context.now);
        return Result.ok("Disbanded " + context.army.name() + " at " + context.army.currentWaypoint() + ".");
    }

    /**
     * Replaces the army's plan; a plan whose next waypoint cannot be reached is dropped later by
     * processMovements.
     */
    public static Result planRoute(ServerPlayer actor, UUID armyId, List<String> route) {
        Context context = idleArmy(actor, armyId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        context.army.setPlannedRoute(route, context.now);
        GOTConquestSavedData.get(actor.f_8924_).armyChanged(context.pactId, context.now);
        return Result.ok("Planned a route for " + context.army.name() + " to " + context.army.plannedDestination() + ".");
    }

    /** Needs no idle army: a marching army may drop the rest of its plan. */
    public static Result clearRoute(ServerPlayer actor, UUID armyId) {
        // Uses army rather than idleArmy, so a moving or engaged army may clear its route; only a
        // temporary garrison is refused.
        Context context = army(actor, armyId);
        if (context.error != null) {
            return Result.fail(context.error);
        }
        if (context.army.temporaryGarrison()) {
            return Result.fail("A garrison has no route.");
        }
        context.army.clearPlannedRoute(context.now);
        GOTConquestSavedData.get(actor.f_8924_).armyChanged(context.pactId, context.now);
        return Result.ok("Cleared the route of " + context.army.name() + ".");
    }

    /**
     * Advances every elapsed leg of marching armies at its scheduled time. An army that stands
     * still (it arrived on an earlier call, so a battle could catch it there) sets off along the
     * quickest route to the next waypoint of its plan. Engaged armies and garrisons wait.
     */
    public static void processMovements(MinecraftServer server) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = now(server);
        // Iterates over copies of the state and army collections, so changes made to the live
        // collections during the loop do not disturb the iteration.
        for (GOTPactArmyState state : new ArrayList<>(data.allArmyStates())) {
            boolean changed = false;
            for (GOTPactArmyState.Army army : new ArrayList<>(state.armies())) {
                if (army.temporaryGarrison() || GOTBattleService.isArmyEngaged(server, army.id())) {
                    continue;
                }
                if (army.moving()) {
                    // Catches up every leg whose arrival time has passed, passing each leg's
                    // scheduled arrival rather than now: with legs due at 1000 and 1200 and now at
                    // 1300, two legs advance in this call and a leg due at 1400 waits.
                    while (army.moving() && now >= army.legArrivalGameTime()) {
                        army.advanceOne(army.legArrivalGameTime(), now);
                        army.consumePlannedArrival(now);
                        changed = true;
                    }
                    // A marching army never starts a new leg of its plan in the same call that
                    // moved it.
                    continue;
                }
                if (!army.hasPlannedRoute()) {
                    continue;
                }
                GOTWaypoint from = GOTWaypoint.waypointForName(army.currentWaypoint());
                GOTWaypoint to = GOTWaypoint.waypointForName(army.plannedRoute().get(0));
                // An unknown current or next waypoint name gives no route, which is handled like a
                // failed search.
                GOTMilitaryRouteService.Route route = from == null || to == null ? null : GOTMilitaryRouteService.findRoute(from, to);
                // A plan that cannot be followed is dropped rather than retried forever.
                if (route == null || !route.success()) {
                    army.clearPlannedRoute(now);
                } else {
                    // Starts the march along the route's waypoint names, with the leg times
                    // adjusted by GOTMilitaryUpkeepService for this army.
                    army.beginMovement(route.waypoints().stream().map(Enum::name).toList(),
                            GOTMilitaryUpkeepService.adjustTravelTicks(army, route.legTicks()), now);
                }
                changed = true;
            }
            // armyChanged runs at most once per pact, and only when one of its armies advanced,
            // set off or lost its plan.
            if (changed) {
                data.armyChanged(state.pactId(), now);
            }
        }
    }

    /**
     * Outcome of a command: the success flag and the message saying what happened or why it
     * failed.
     */
    public record Result(boolean success, String message) {
        public static Result ok(String message) {
            return new Result(true, message);
        }

        public static Result fail(String message) {
            return new Result(false, message);
        }
    }

    private static final String NOT_ADMIN = "Only a Pact owner/admin may command armies.";

    /**
     * Carries the resolved pact, army and game time; a non-null error makes the command fail with
     * it, and a null error means the army is non-null.
     */
    private record Context(UUID pactId, GOTPactArmyState.Army army, long now, String error) {
    }

    /**
     * Null when the player is in no pact, or is in one but is not its admin.
     */
    private static UUID adminPact(ServerPlayer actor) {
        Optional<GOTPact> pact = GOTPactService.forPlayer(actor.f_8924_, actor.m_20148_());
        return pact.filter(p -> p.isAdmin(actor.m_20148_())).map(GOTPact::id).orElse(null);
    }

    private static Context army(ServerPlayer actor, UUID armyId) {
        UUID pactId = adminPact(actor);
        long now = now(actor.f_8924_);
        if (pactId == null) {
            return new Context(null, null, now, NOT_ADMIN);
        }
        GOTPactArmyState.Army army = GOTConquestSavedData.get(actor.f_8924_).armies(pactId)
                .flatMap(state -> state.army(armyId)).orElse(null);
        // The lookup is confined to the actor's own pact, so an army id of another pact is
        // reported as not found.
        return new Context(pactId, army, now, army == null ? "Your Pact has no such army." : null);
    }

    private static Context idleArmy(ServerPlayer actor, UUID armyId) {
        Context context = army(actor, armyId);
        // Checked only when there is no error yet, which keeps context.army non-null here;
        // garrisons, moving armies and armies in battle all get the same refusal.
        if (context.error == null && (context.army.temporaryGarrison() || context.army.moving()
                || GOTBattleService.isArmyEngaged(actor.f_8924_, armyId))) {
            return new Context(context.pactId, context.army, context.now, context.army.name() + " is not an idle field army.");
        }
        return context;
    }

    private static int total(Map<String, Integer> composition) {
        // Negative counts are taken as zero: {spear: 3, bow: -2} totals 3, and an empty map totals
        // 0.
        return composition.values().stream().mapToInt(count -> Math.max(0, count)).sum();
    }

    /**
     * The game time that every command and movement step is stamped with.
     */
    private static long now(MinecraftServer server) {
        return server.m_129783_().m_46467_();
    }
}
