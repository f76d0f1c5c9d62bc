/*
 * Drives a Pact's army through its lifecycle: hired warrior NPCs become military records and
 * trainers, training orders are checked, paid for and queued, and repeated server calls turn
 * elapsed training days into recruits and move troops along waypoint routes. Persistent state
 * lives in GOTConquestSavedData and is read per Pact as GOTPactMilitaryState. Every change goes
 * through that saved data together with the current game time. Queueing reserves wealth and
 * stockpile materials before an order exists, while processTraining and processMovements must be
 * called again and again, each catching up on elapsed time. Outcomes come back as small
 * success-or-error records rather than exceptions.
 */
package got.conquest.military;

import got.GOTTownHallBlockEntity;
import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.economy.GOTTrainingWealthService;
import got.conquest.pact.GOTCanonicalPactState;
import got.conquest.pact.GOTCanonicalPacts;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.conquest.workforce.GOTWorksiteBlock;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;
import got.npc.GOTFactionNpc;
import got.npc.hiring.GOTHireDefinition;
import got.npc.hiring.GOTHiredData;
import got.npc.hiring.GOTHiredTask;
import got.npc.hiring.GOTHiringRuleService;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;
import got.pact.GOTPactService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Holds no state of its own; every method reads and writes Pact data through GOTConquestSavedData,
 * so results depend only on that saved data and the live world.
 */
public final class GOTPactMilitaryService {

    /**
     * Upper bound on a Pact's committed personnel. Queueing counts existing personnel plus queued
     * trainees against it, while the training passes check only existing personnel before each day
     * and each recruit.
     */
    public static final int ARMY_CAP = 125_000;

    /**
     * Number of finished training orders pruneMilitaryTrainingHistory keeps per Pact, applied only
     * after a pass that credited at least one training day.
     */
    private static final int COMPLETED_ORDER_HISTORY = 12;

    /**
     * Number of finished movement orders kept per Pact; pruning with this limit runs for every
     * military state on each processMovements call.
     */
    private static final int COMPLETED_MOVEMENT_HISTORY = 16;

    private GOTPactMilitaryService() {
    }

    /**
     * Read-only lookup that returns empty when the Pact has no military record yet, unlike
     * militaryOrCreate.
     */
    public static Optional<GOTPactMilitaryState> military(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).military(pactId);
    }

    /**
     * Passes the current game time along with the id. This saved-data overload returns a state
     * even for a Pact with no record yet, and the queueing and dispatch paths use its result
     * without a null check.
     */
    public static GOTPactMilitaryState militaryOrCreate(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).military(pactId, server.m_129783_().m_46467_());
    }

    /**
     * Turns a newly hired warrior into a Pact training record. The template is resolved and stored
     * on the entity before the Pact check, so even a personal hire outside any Pact keeps its
     * template for later reconciliation. Inside a Pact, the soldier is recorded, equipped and
     * given doctrine stats, and the result reports whether this hire crossed the unlock threshold.
     */
    public static EnrollmentResult enrollHiredSoldier(ServerPlayer owner, Entity entity, GOTHireDefinition definition) {
        if (owner == null || entity == null || definition == null) {
            return EnrollmentResult.fail("Missing soldier, owner, or hire definition.");
        }
        if (definition.task() != GOTHiredTask.WARRIOR
                || !(entity instanceof GOTFactionNpc npc)
                || !npc.isActiveCombatant()) {
            return EnrollmentResult.fail("This hired NPC is not a military combatant.");
        }

        // The definition derived from the entity itself takes precedence; the caller's definition
        // is used only when none can be derived.
        GOTHireDefinition templateDefinition = GOTHiringRuleService.definitionFor(entity, false);
        if (templateDefinition == null) templateDefinition = definition;

        GOTMilitaryUnitTemplate template = GOTMilitaryUnitTemplate.fromHiredEntity(entity, templateDefinition);
        if (template == null) {
            return EnrollmentResult.fail("Could not resolve this troop template.");
        }
        GOTMilitaryEntityData.setTemplate(entity, template);

        Optional<GOTPact> pact = GOTPactService.forPlayer(owner.f_8924_, owner.m_20148_());
        if (pact.isEmpty()) {
            return EnrollmentResult.fail("Soldier hired personally; join a Pact to contribute a training cadre.");
        }

        long now = owner.f_8924_.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(owner.f_8924_);
        GOTPactMilitaryState before = data.military(pact.get().id(), now);
        // Captured before enrolling, so the result can tell a fresh unlock (false before, true
        // after) apart from a template that was already unlocked.
        boolean wasUnlocked = before.knowledge(template.key()).map(GOTPactMilitaryState.TrainingKnowledge::unlocked).orElse(false);

        data.enrollHiredSoldier(pact.get().id(), new GOTPactMilitaryState.HiredSoldier(
                entity.m_20148_(),
                owner.m_20148_(),
                template,
                now
        ), now);
        // Equipment and regional stats are applied only after the record exists, in the same order
        // reconcileLoadedSoldier uses.
        GOTMilitaryEquipmentService.applyToEntity(owner.f_8924_, pact.get().id(), entity);
        GOTRegionalDoctrine.applyLiveMilitaryStats(entity, template.factionId());

        // The saved data is expected to have created knowledge for this template during
        // enrollment; if it has not, orElseThrow throws NoSuchElementException. The state is read
        // again rather than reusing before, so the hired count includes the new soldier.
        GOTPactMilitaryState.TrainingKnowledge knowledge = data.military(pact.get().id(), now).knowledge(template.key()).orElseThrow();
        return EnrollmentResult.ok(
                pact.get().id(),
                template,
                knowledge.unlocked(),
                !wasUnlocked && knowledge.unlocked(),
                data.military(pact.get().id(), now).hiredCount(template.key())
        );
    }

    /**
     * Brings a loaded warrior's military record in line with its owner's current Pact. Entities
     * that are not hired warriors, are not active combatants or have no owner are ignored. If the
     * owner has no Pact, the soldier's records are removed.
     */
    public static void reconcileLoadedSoldier(MinecraftServer server, Entity entity) {
        if (server == null || entity == null || !GOTHiredData.isHired(entity) || GOTHiredData.task(entity) != GOTHiredTask.WARRIOR) {
            return;
        }
        if (!(entity instanceof GOTFactionNpc npc) || !npc.isActiveCombatant()) {
            return;
        }
        UUID ownerId = GOTHiredData.owner(entity);
        if (ownerId == null) return;

        Optional<GOTPact> pact = GOTPactService.forPlayer(server, ownerId);
        if (pact.isEmpty()) {
            removeHiredSoldier(server, entity.m_20148_());
            return;
        }

        // A template cached on the entity wins. Otherwise it is rebuilt from the hiring definition
        // and cached, and the method returns silently when neither can be resolved.
        GOTMilitaryUnitTemplate resolvedTemplate = GOTMilitaryEntityData.template(entity);
        if (resolvedTemplate == null) {
            GOTHireDefinition definition = GOTHiringRuleService.definitionFor(entity);
            if (definition == null) return;
            resolvedTemplate = GOTMilitaryUnitTemplate.fromHiredEntity(entity, definition);
            if (resolvedTemplate == null) return;
            GOTMilitaryEntityData.setTemplate(entity, resolvedTemplate);
        }
        // Copied into an effectively final local so the lambda below can capture it.
        GOTMilitaryUnitTemplate template = resolvedTemplate;

        long now = server.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);

        // A soldier keeps exactly one military record: unless the current Pact
        // already holds a matching one, stale records are dropped everywhere
        // before the soldier is enrolled again.
        GOTPactMilitaryState target = data.military(pact.get().id(), now);
        // The record must match entity, owner and template key. A change of owner or template
        // forces the remove-and-enroll path below.
        boolean alreadyCorrect = target.hiredSoldiers().stream()
                .anyMatch(soldier -> soldier.entityId().equals(entity.m_20148_())
                        && soldier.ownerId().equals(ownerId)
                        && soldier.template().key().equals(template.key()));
        if (alreadyCorrect) {
            // Equipment and doctrine stats are applied again even when the record is unchanged, so
            // a freshly loaded entity still receives them.
            GOTMilitaryEquipmentService.applyToEntity(server, pact.get().id(), entity);
            GOTRegionalDoctrine.applyLiveMilitaryStats(entity, template.factionId());
            return;
        }
        data.removeHiredSoldierEverywhere(entity.m_20148_(), now);
        data.enrollHiredSoldier(pact.get().id(), new GOTPactMilitaryState.HiredSoldier(entity.m_20148_(), ownerId, template, now), now);
        GOTMilitaryEquipmentService.applyToEntity(server, pact.get().id(), entity);
        GOTRegionalDoctrine.applyLiveMilitaryStats(entity, template.factionId());
    }

    /**
     * Returns true when at least one Pact held a record for the entity; null arguments count as
     * nothing removed.
     */
    public static boolean removeHiredSoldier(MinecraftServer server, UUID entityId) {
        if (server == null || entityId == null) return false;
        return GOTConquestSavedData.get(server).removeHiredSoldierEverywhere(entityId, server.m_129783_().m_46467_()) > 0;
    }

    /**
     * Drops every soldier record in one Pact owned by the given player and returns how many were
     * removed, or 0 for null input.
     */
    public static int releaseHiredForOwner(MinecraftServer server, UUID pactId, UUID ownerId) {
        if (server == null || pactId == null || ownerId == null) return 0;
        return GOTConquestSavedData.get(server).removeHiredSoldiersOwnedBy(pactId, ownerId, server.m_129783_().m_46467_());
    }

    /**
     * Military queueing is only possible at a physical Barracks, so this entry
     * point always fails.
     */
    public static QueueResult queueTraining(ServerPlayer actor, String rawRole, int quantity) {
        return QueueResult.fail("Military recruitment now requires a physical Barracks.");
    }

    /** Always fails: Command Tables must not queue recruits outside a Barracks. */
    public static QueueResult queueTrainingAtSite(ServerPlayer actor, String rawRole, int quantity, String rawSite) {
        return QueueResult.fail("Military recruitment now requires a physical Barracks. The Command Table manages war only.");
    }

    /**
     * Queues training bound to the given Barracks, which the actor must be allowed
     * to manage.
     */
    public static QueueResult queueTrainingAtBarracks(ServerPlayer actor, String rawRole, int quantity,
                                                      String rawSite, BlockPos barracksPos) {
        if (actor == null || barracksPos == null || quantity <= 0) return QueueResult.fail("Training quantity must be positive.");
        Optional<GOTPact> pact = GOTPactService.forPlayer(actor.f_8924_, actor.m_20148_());
        if (pact.isEmpty()) return QueueResult.fail("You are not in a Pact.");
        // This endpoint has a physical Barracks anchor, so a Pact leader may
        // schedule training only from a Barracks their own settlement permits.
        if (!GOTSettlementAccessService.canManageAt(actor, barracksPos)
                || !GOTSettlementAccessService.canAccessFacility(actor, barracksPos, GOTWorksiteType.BARRACKS)) {
            return QueueResult.fail("You cannot manage this Barracks.");
        }
        // The dimension is stored as the level key's resource location string, for example
        // minecraft:overworld, and is parsed back each time the order is processed or validated.
        String dimension = actor.m_9236_().m_46472_().m_135782_().toString();
        // Passes the actor as payer, so the wealth reservation may draw on their inventory, and
        // canonical false, so the reported cadre gets no floor.
        return queueTrainingForPact(actor.f_8924_, pact.get().id(), rawRole, quantity, rawSite, false, dimension, barracksPos, actor);
    }

    /**
     * Command endpoint for active Canonical Pacts. The reported cadre never falls
     * below one full cadre.
     */
    public static QueueResult queueCanonicalTraining(MinecraftServer server, UUID pactId, String rawRole,
                                                     int quantity, String rawSite) {
        // Canonical status is checked in two steps: the static registry must know the id, and the
        // saved canonical state must exist and be active.
        if (server == null || pactId == null || quantity <= 0) return QueueResult.fail("Training quantity must be positive.");
        if (GOTCanonicalPacts.byId(pactId).isEmpty()) return QueueResult.fail("That Pact is not canonical.");
        Optional<GOTCanonicalPactState> canonical = GOTConquestSavedData.get(server).canonicalPact(pactId);
        if (canonical.isEmpty() || !canonical.get().active()) return QueueResult.fail("That Canonical Pact is inactive.");
        // An empty dimension and a null position make the order unbound, and no payer is passed to
        // the wealth reservation.
        return queueTrainingForPact(server, pactId, rawRole, quantity, rawSite, true, "", null, null);
    }

    /**
     * Shared queueing path. It resolves an unlocked template, checks the site waypoint and the
     * army cap, and reserves resources before creating the order, so a failed reservation never
     * leaves an order behind. The returned trainer count is only reported; it does not gate
     * queueing.
     */
    private static QueueResult queueTrainingForPact(MinecraftServer server, UUID pactId, String rawRole,
                                                    int quantity, String rawSite, boolean canonical,
                                                    String barracksDimension, BlockPos barracksPos,
                                                    ServerPlayer payer) {
        if (server == null || pactId == null || quantity <= 0) return QueueResult.fail("Training quantity must be positive.");
        GOTPactMilitaryState state = militaryOrCreate(server, pactId);
        TemplateResolution resolution = resolveKnowledge(state, rawRole, true);
        if (!resolution.success()) return QueueResult.fail(resolution.error());
        GOTMilitaryUnitTemplate template = resolution.knowledge().template();
        // Templates that are not trainable can still enter the roster through hiring, but they can
        // never be queued here.
        if (!template.trainable()) return QueueResult.fail(template.displayName() + " cannot be reproduced through ordinary training.");

        // A null site and an unknown waypoint name both fail here. The order stores the waypoint's
        // enum name, not the raw text.
        GOTWaypoint siteWaypoint = rawSite == null ? null : GOTWaypoint.waypointForName(rawSite);
        if (siteWaypoint == null) return QueueResult.fail("Unknown training waypoint: " + rawSite);

        // The sum is computed as a long so it cannot overflow int. Example: 124,990 committed plus
        // a request of 20 gives 125,010, which is above the cap, so the call fails and reports a
        // room of 10.
        long committed = (long) GOTPactArmyService.totalPersonnel(server, pactId) + state.queuedTrainingPersonnel();
        if (committed >= ARMY_CAP || committed + quantity > ARMY_CAP) {
            long room = Math.max(0L, ARMY_CAP - committed);
            return QueueResult.fail("Training order exceeds the 125,000 personnel cap. Remaining uncommitted capacity=" + room + ".");
        }
        // Payment happens before the order is created. On failure the reservation's error text is
        // returned as it stands, for example a WEALTH_SHORTAGE message or a family shortage
        // message.
        String reservationError = reserveTrainingResources(server, pactId, template, quantity, payer);
        if (reservationError != null) return QueueResult.fail(reservationError);

        long now = server.m_129783_().m_46467_();
        // A Barracks-bound order needs both a non-blank dimension and a position; canonical
        // queueing supplies neither.
        boolean physicalBarracks = barracksDimension != null && !barracksDimension.isBlank() && barracksPos != null;
        GOTPactMilitaryState.TrainingOrder order = physicalBarracks
                ? GOTConquestSavedData.get(server).queueMilitaryTrainingAtBarracks(
                        pactId, template.key(), quantity, siteWaypoint.name(), barracksDimension, barracksPos, now)
                : GOTConquestSavedData.get(server).queueMilitaryTraining(
                        pactId, template.key(), quantity, siteWaypoint.name(), now);
        // For a physical order, trainers are counted at this order's Barracks and at the site's
        // settlement Barracks. For an unbound order, only the template's trainers stationed at the
        // site are counted.
        int cadre = physicalBarracks
                ? effectivePhysicalTrainerCount(server, state, siteWaypoint.name(), List.of(order))
                : effectiveTrainerCount(state, template, siteWaypoint.name());
        if (canonical) cadre = Math.max(cadre, GOTMilitaryTrainingProfile.CADRE_SIZE);
        return QueueResult.ok(order, template, cadre);
    }

    /**
     * Moves troops of one template between two waypoints. Only Pact managers may order a move, the
     * troops must be movable at the origin, and a route must exist. The saved data then commits
     * the move and returns null if availability changed in the meantime.
     */
    public static DispatchResult dispatch(ServerPlayer actor, String rawOrigin, String rawDestination, String rawRole, int quantity) {
        if (actor == null || quantity <= 0) return DispatchResult.fail("Troop quantity must be positive.");
        Optional<GOTPact> pact = GOTPactService.forPlayer(actor.f_8924_, actor.m_20148_());
        if (pact.isEmpty()) return DispatchResult.fail("You are not in a Pact.");
        if (!pact.get().canManage(actor.m_20148_())) return DispatchResult.fail("Only the Pact owner/admins may order troop movement.");

        GOTWaypoint origin = GOTWaypoint.waypointForName(rawOrigin);
        GOTWaypoint destination = GOTWaypoint.waypointForName(rawDestination);
        if (origin == null) return DispatchResult.fail("Unknown origin waypoint: " + rawOrigin);
        if (destination == null) return DispatchResult.fail("Unknown destination waypoint: " + rawDestination);
        // Waypoints are enum constants, so an identity comparison is enough to catch a move to the
        // same place.
        if (origin == destination) return DispatchResult.fail("Troops are already at that waypoint.");

        GOTPactMilitaryState state = militaryOrCreate(actor.f_8924_, pact.get().id());
        // Passing false lets any template in the roster be moved, whether or not its training is
        // unlocked.
        TemplateResolution resolution = resolveKnowledge(state, rawRole, false);
        if (!resolution.success()) return DispatchResult.fail(resolution.error());
        GOTMilitaryUnitTemplate template = resolution.knowledge().template();
        int available = state.movableCount(origin.name(), template.key());
        if (available < quantity) {
            return DispatchResult.fail(origin.name() + " only has " + available + " movable " + template.displayName() + ".");
        }

        GOTMilitaryRouteService.Route route = GOTMilitaryRouteService.findRoute(origin, destination);
        if (!route.success()) return DispatchResult.fail(route.error());

        // The composition maps template key to head count; here it holds just this one template.
        LinkedHashMap<String, Integer> composition = new LinkedHashMap<>();
        composition.put(template.key(), quantity);
        long now = actor.f_8924_.m_129783_().m_46467_();
        GOTPactMilitaryState.MovementOrder order = GOTConquestSavedData.get(actor.f_8924_).beginMilitaryMovement(
                pact.get().id(),
                origin.name(),
                route.waypoints().stream().map(Enum::name).toList(),
                route.legTicks(),
                composition,
                now
        );
        if (order == null) {
            return DispatchResult.fail("Troop availability changed before the movement order could be committed.");
        }
        return DispatchResult.ok(order, route, template);
    }

    /**
     * Pass over every Pact. Orders that have arrived are delivered once, and moving orders advance
     * through each leg whose arrival time has passed. The counts cover this call only, and
     * ordersProcessed counts orders that had not arrived when they were visited.
     */
    public static MovementSummary processMovements(MinecraftServer server) {
        if (server == null) return new MovementSummary(0, 0, 0);
        long now = server.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        int ordersProcessed = 0;
        int legsCompleted = 0;
        int arrivals = 0;

        // Iterates a copy, so the saved-data calls inside the loop run over a fixed list of
        // states.
        for (GOTPactMilitaryState state : new ArrayList<>(data.allMilitaryStates())) {
            for (GOTPactMilitaryState.MovementOrder order : state.movementOrders()) {
                if (order.arrived()) {
                    // Delivery is attempted only for arrived orders that are not yet delivered,
                    // and it counts as an arrival only when the saved data accepts it.
                    if (!order.delivered() && data.deliverMilitaryMovement(state.pactId(), order.id(), now)) {
                        arrivals++;
                    }
                    continue;
                }
                ordersProcessed++;
                // Advance through every leg that has already elapsed, not just
                // the first one.
                while (!order.arrived() && now >= order.legArrivalGameTime()) {
                    // The loop condition reads order again after each step, so it only moves on
                    // when advanceMilitaryMovement updates that same order. Both the scheduled
                    // arrival and now are passed, which tells the saved data when the leg was due
                    // as well as when it was processed.
                    long scheduledArrival = order.legArrivalGameTime();
                    // Computed before advancing. Example: a route of 4 waypoints at index 2 gives
                    // 3 >= 3, so this is the last leg and an arrival is counted.
                    boolean wasFinalLeg = order.currentWaypointIndex() + 1 >= order.route().size() - 1;
                    // If the saved data refuses the advance, the order waits for the next call.
                    if (!data.advanceMilitaryMovement(state.pactId(), order.id(), scheduledArrival, now)) {
                        break;
                    }
                    legsCompleted++;
                    // Breaking right after arrival leaves delivery to the arrived branch on a
                    // later call.
                    if (wasFinalLeg || order.arrived()) {
                        arrivals++;
                        break;
                    }
                }
            }
            // Pruning runs for every state on each call, whether or not any of its orders moved.
            data.pruneMilitaryMovementHistory(state.pactId(), COMPLETED_MOVEMENT_HISTORY, now);
        }

        return new MovementSummary(ordersProcessed, legsCompleted, arrivals);
    }

    /**
     * Cancels one training order of the actor's Pact. A Barracks-bound order needs the actor to be
     * in the Barracks dimension with management and facility access there. An unbound order needs
     * Pact management rights.
     */
    public static ActionResult cancelTraining(ServerPlayer actor, String rawOrderId) {
        Optional<GOTPact> pact = GOTPactService.forPlayer(actor.f_8924_, actor.m_20148_());
        if (pact.isEmpty()) return ActionResult.fail("You are not in a Pact.");
        UUID orderId;
        try {
            orderId = UUID.fromString(rawOrderId);
        } catch (IllegalArgumentException ex) {
            return ActionResult.fail("Invalid training order UUID.");
        }
        // Because militaryOrCreate is used, a Pact with no military record gets one created even
        // when the lookup then fails.
        GOTPactMilitaryState.TrainingOrder order = militaryOrCreate(actor.f_8924_, pact.get().id())
                .order(orderId)
                .orElse(null);
        if (order == null) return ActionResult.fail("No active training order with that UUID.");
        if (order.hasBarracksBinding()) {
            if (!actor.m_9236_().m_46472_().m_135782_().toString().equals(order.barracksDimension())
                    || !GOTSettlementAccessService.canManageAt(actor, order.barracksPos())
                    || !GOTSettlementAccessService.canAccessFacility(actor, order.barracksPos(), GOTWorksiteType.BARRACKS)) {
                return ActionResult.fail("You cannot manage that Barracks.");
            }
        } else if (!pact.get().canManage(actor.m_20148_())) {
            return ActionResult.fail("Only Pact administrators may cancel legacy training orders.");
        }
        // The cancel call's own result decides the message, so an order that changed after the
        // lookup still reports failure.
        boolean removed = GOTConquestSavedData.get(actor.f_8924_).cancelMilitaryTraining(pact.get().id(), orderId, actor.f_8924_.m_129783_().m_46467_());
        return removed ? ActionResult.ok("Training order cancelled.") : ActionResult.fail("No active training order with that UUID.");
    }

    /**
     * A bound order is valid only if its dimension parses and is loaded, the block there is still
     * a Barracks, any settlement claiming that spot belongs to this Pact, and the storage rule
     * below holds. A position no settlement claims passes the ownership test.
     */
    private static boolean validPhysicalBarracks(MinecraftServer server, UUID pactId, GOTPactMilitaryState.TrainingOrder order) {
        if (server == null || pactId == null || order == null || !order.hasBarracksBinding()) return false;
        ResourceLocation dimId = ResourceLocation.m_135820_(order.barracksDimension());
        BlockPos pos = order.barracksPos();
        if (dimId == null || pos == null) return false;
        ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
        if (level == null || !GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.BARRACKS)) return false;
        GOTSettlementTown town = GOTSettlementOwnershipService.at(level, pos);
        if (town != null && !pactId.equals(town.pactId())) return false;
        // When the Pact has physical storage, the Barracks must belong to one of
        // its registered settlements.
        return !GOTStrategicStorageService.hasPhysicalStorage(server, pactId)
                || GOTStrategicStorageService.belongsToRegisteredSettlement(server, pactId, level, pos);
    }

    /**
     * Processes Barracks-bound orders. Each site's full cadres are split across its
     * valid Barracks by their rank in sorted key order.
     */
    private static PhysicalTrainingSummary processPhysicalBarracksTraining(
            MinecraftServer server, GOTConquestSavedData data, GOTPactMilitaryState state, long now) {
        // Sorted oldest first, so each Barracks works on its earliest incomplete order and the
        // maps below keep creation order.
        List<GOTPactMilitaryState.TrainingOrder> physical = state.trainingOrders().stream()
                .filter(o -> !o.complete() && o.hasBarracksBinding())
                .sorted(Comparator.comparingLong(GOTPactMilitaryState.TrainingOrder::createdGameTime))
                .toList();
        if (physical.isEmpty()) return new PhysicalTrainingSummary(false, 0, 0);

        // Each Barracks key trains only one active order at a time, its oldest, while younger
        // orders at the same Barracks wait their turn.
        LinkedHashMap<String, List<GOTPactMilitaryState.TrainingOrder>> byBarracks = new LinkedHashMap<>();
        for (GOTPactMilitaryState.TrainingOrder order : physical) {
            byBarracks.computeIfAbsent(order.barracksKey(), ignored -> new ArrayList<>()).add(order);
        }
        LinkedHashMap<String, GOTPactMilitaryState.TrainingOrder> active = new LinkedHashMap<>();
        for (Map.Entry<String, List<GOTPactMilitaryState.TrainingOrder>> e : byBarracks.entrySet()) {
            e.getValue().stream().filter(o -> !o.complete()).findFirst().ifPresent(o -> active.put(e.getKey(), o));
        }
        // Groups active Barracks by training site. Sorting the keys gives every Barracks at a site
        // the same rank order.
        LinkedHashMap<String, List<String>> siteGroups = new LinkedHashMap<>();
        for (Map.Entry<String, GOTPactMilitaryState.TrainingOrder> e : active.entrySet()) {
            siteGroups.computeIfAbsent(e.getValue().site(), ignored -> new ArrayList<>()).add(e.getKey());
        }
        for (List<String> keys : siteGroups.values()) keys.sort(String::compareTo);

        // Maps site name, then day-end tick, to a trainer count; entries are filled lazily inside
        // the day loop.
        LinkedHashMap<String, LinkedHashMap<Long, Integer>> trainerSnapshots = new LinkedHashMap<>();
        boolean processed = false;
        int graduates = 0;
        int blocked = 0;
        for (Map.Entry<String, GOTPactMilitaryState.TrainingOrder> entry : active.entrySet()) {
            String barracksKey = entry.getKey();
            GOTPactMilitaryState.TrainingOrder order = entry.getValue();
            // Each failed check below marks the order blocked with a code and skips this Barracks
            // for the call. Storage, knowledge, payment and rank failures also reset the Barracks
            // clock to now, so the time spent blocked is not credited later. An unknown template
            // or a missing Barracks leaves the clock untouched.
            GOTPactMilitaryState.TrainingKnowledge knowledge = state.knowledge(order.templateKey()).orElse(null);
            if (knowledge == null) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "UNKNOWN_TEMPLATE", now);
                blocked++;
                continue;
            }
            GOTMilitaryUnitTemplate template = knowledge.template();
            ResourceLocation dimId = ResourceLocation.m_135820_(order.barracksDimension());
            if (dimId == null) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "BARRACKS_MISSING", now);
                blocked++;
                continue;
            }
            ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
            BlockPos pos = order.barracksPos();
            if (level == null || pos == null
                    || !GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.BARRACKS)
                    || !(level.m_7702_(pos) instanceof GOTWorksiteBlockEntity barracks)) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "BARRACKS_MISSING", now);
                blocked++;
                continue;
            }
            if (GOTStrategicStorageService.hasPhysicalStorage(server, state.pactId())
                    && !GOTStrategicStorageService.belongsToRegisteredSettlement(server, state.pactId(), level, pos)) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "BARRACKS_OUTSIDE_SETTLEMENT", now);
                barracks.setBarracksTrainingClock(now);
                blocked++;
                continue;
            }
            if (!knowledge.unlocked()) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "KNOWLEDGE_LOCKED", now);
                barracks.setBarracksTrainingClock(now);
                blocked++;
                continue;
            }
            // An order without a paid reservation is charged here for its whole remaining
            // quantity, with no payer, before any day is credited.
            if (!order.resourcesReserved()) {
                String error = reserveTrainingResources(server, state.pactId(), template, order.remaining());
                if (error != null) {
                    data.blockMilitaryTraining(state.pactId(), order.id(), shortageCode(error), now);
                    barracks.setBarracksTrainingClock(now);
                    blocked++;
                    continue;
                }
                data.markMilitaryTrainingResourcesReserved(state.pactId(), order.id(), now);
            }

            // Peers are the site's active Barracks that still pass validPhysicalBarracks. This
            // Barracks's rank among them decides its share of cadres, and a Barracks that fails
            // validation itself gets rank -1 and is blocked.
            List<String> peers = siteGroups.getOrDefault(order.site(), List.of()).stream()
                    .filter(key -> {
                        GOTPactMilitaryState.TrainingOrder peer = active.get(key);
                        return peer != null && validPhysicalBarracks(server, state.pactId(), peer);
                    }).toList();
            int rank = peers.indexOf(barracksKey);
            if (rank < 0) {
                data.blockMilitaryTraining(state.pactId(), order.id(), "BARRACKS_MISSING", now);
                blocked++;
                barracks.setBarracksTrainingClock(now);
                continue;
            }

            // A clock of zero or less means this Barracks has not trained yet. It is started at
            // now or at the order's creation, whichever is later, and nothing is credited on this
            // call.
            long clock = barracks.barracksTrainingClock();
            if (clock <= 0L) {
                barracks.setBarracksTrainingClock(Math.max(now, order.createdGameTime()));
                continue;
            }
            // Time from before the order existed is never credited.
            if (clock < order.createdGameTime()) clock = order.createdGameTime();
            long dayTicks = GOTRegionalDoctrine.trainingDayTicks(template.factionId());
            // Catch-up is capped at seven training days, and the clock moves one day per loop
            // step, so a longer gap is worked off over later calls. Example: a day length of
            // 24,000 and a gap of 200,000 ticks gives 7 days and leaves 32,000 ticks for later.
            long elapsed = Math.min(multiplySaturated(dayTicks, 7L), Math.max(0L, now - clock));
            long days = elapsed / dayTicks;
            if (days <= 0L) continue;

            processed = true;
            for (long day = 0L; day < days && !order.complete(); day++) {
                long dayEnd = clock + dayTicks;
                // The cap is checked once per day and again per recruit below. When the army is
                // full, the day is used up without training.
                if (GOTPactArmyService.totalPersonnel(server, state.pactId()) >= ARMY_CAP) {
                    data.blockMilitaryTraining(state.pactId(), order.id(), "ARMY_CAP", dayEnd);
                    blocked++;
                    clock = dayEnd;
                    continue;
                }
                // Trainer counts are cached per site and day, so every peer
                // Barracks at the site shares the same snapshot.
                List<GOTPactMilitaryState.TrainingOrder> peerOrders = peers.stream()
                        .map(active::get).filter(Objects::nonNull).toList();
                // Because the key is the day's end tick, peers share a count only when their
                // clocks line up; a Barracks with a different clock gets its own entry.
                int trainersAtDayStart = trainerSnapshots
                        .computeIfAbsent(order.site(), ignored -> new LinkedHashMap<>())
                        .computeIfAbsent(dayEnd, ignored -> effectivePhysicalTrainerCount(server, state, order.site(), peerOrders));
                // Trainers become whole cadres, and allocatedCadres splits those cadres among the
                // valid peers by rank.
                int totalCadres = trainersAtDayStart / GOTMilitaryTrainingProfile.CADRE_SIZE;
                int allocatedCadres = allocatedCadres(totalCadres, peers.size(), rank);
                if (allocatedCadres <= 0) {
                    data.blockMilitaryTraining(state.pactId(), order.id(), "NO_FULL_CADRE", dayEnd);
                    blocked++;
                    clock = dayEnd;
                    continue;
                }
                // Each allocated cadre trains a fixed number of recruits per day. Recruits are
                // completed one at a time, each stamped with the day's end.
                long capacity = multiplySaturated(allocatedCadres, GOTMilitaryTrainingProfile.RECRUITS_PER_CADRE_PER_DAY);
                while (capacity-- > 0L && !order.complete()
                        && GOTPactArmyService.totalPersonnel(server, state.pactId()) < ARMY_CAP) {
                    data.completeMilitaryRecruit(state.pactId(), order.id(), template.key(), 0L, dayEnd);
                    graduates++;
                }
                clock = dayEnd;
            }
            // The clock is written once after the loop and includes the blocked days it stepped
            // over.
            barracks.setBarracksTrainingClock(clock);
        }
        return new PhysicalTrainingSummary(processed, graduates, blocked);
    }

    /**
     * Processes unbound training per template and site in whole training days,
     * catching up at most seven days per call. Saturated multiplication keeps the
     * catch-up limit from overflowing.
     */
    public static TrainingSummary processTraining(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        int pactsProcessed = 0;
        int recruitsCompleted = 0;
        int blockedOrders = 0;

        // A canonical Pact that is inactive, or has no saved canonical state, gets its Pact clock
        // set to now and is skipped, so no training happens while it is inactive.
        for (GOTPactMilitaryState state : new ArrayList<>(data.allMilitaryStates())) {
            if (GOTCanonicalPacts.byId(state.pactId()).isPresent()) {
                Optional<GOTCanonicalPactState> canonical = data.canonicalPact(state.pactId());
                if (canonical.isEmpty() || !canonical.get().active()) {
                    data.setMilitaryTrainingClock(state.pactId(), now, now);
                    continue;
                }
            }
            boolean processedAnySite = false;
            // Barracks-bound orders are handled first; the loop below handles only unbound orders,
            // grouped by template and then by site.
            PhysicalTrainingSummary physicalSummary = processPhysicalBarracksTraining(server, data, state, now);
            if (physicalSummary.processed()) processedAnySite = true;
            recruitsCompleted += physicalSummary.graduates();
            blockedOrders += physicalSummary.blocked();

            for (GOTPactMilitaryState.TrainingKnowledge knowledge : state.trainingKnowledge()) {
                GOTMilitaryUnitTemplate template = knowledge.template();
                List<GOTPactMilitaryState.TrainingOrder> matching = state.trainingOrders().stream()
                        .filter(order -> !order.complete()
                                && !order.hasBarracksBinding()
                                && order.templateKey().equals(template.key()))
                        .sorted(Comparator.comparingLong(GOTPactMilitaryState.TrainingOrder::createdGameTime))
                        .toList();
                if (matching.isEmpty()) continue;

                // Reserve resources for every unpaid order before any training
                // day is credited.
                for (GOTPactMilitaryState.TrainingOrder order : matching) {
                    if (order.resourcesReserved()) continue;
                    String error = reserveTrainingResources(server, state.pactId(), template, order.remaining());
                    // A reservation failure blocks only that order, using the error's code; the
                    // template's other orders still go on.
                    if (error != null) {
                        data.blockMilitaryTraining(state.pactId(), order.id(), shortageCode(error), now);
                        blockedOrders++;
                        continue;
                    }
                    data.markMilitaryTrainingResourcesReserved(state.pactId(), order.id(), now);
                }

                LinkedHashMap<String, List<GOTPactMilitaryState.TrainingOrder>> bySite = new LinkedHashMap<>();
                for (GOTPactMilitaryState.TrainingOrder order : matching) {
                    bySite.computeIfAbsent(order.site(), ignored -> new ArrayList<>()).add(order);
                }
                for (Map.Entry<String, List<GOTPactMilitaryState.TrainingOrder>> siteEntry : bySite.entrySet()) {
                    String site = siteEntry.getKey();
                    // A site with no stored clock starts from the creation time of its oldest
                    // order.
                    long fallbackClock = siteEntry.getValue().stream()
                            .mapToLong(GOTPactMilitaryState.TrainingOrder::createdGameTime).min().orElse(now);
                    long clock = state.trainingSiteClock(template.key(), site, fallbackClock);
                    // Repair a malformed/future clock without crediting process time.
                    if (now < clock) {
                        data.setMilitaryTrainingSiteClock(state.pactId(), template.key(), site, now, now);
                        continue;
                    }

                    // Day length comes from the template's faction doctrine, so different
                    // templates at the same site can advance at different rates.
                    long trainingDayTicks = GOTRegionalDoctrine.trainingDayTicks(template.factionId());
                    long maxElapsed = multiplySaturated(
                            trainingDayTicks,
                            7L);
                    long elapsed = Math.min(maxElapsed, now - clock);
                    long fullDays = elapsed / trainingDayTicks;
                    if (fullDays <= 0L) continue;
                    processedAnySite = true;

                    // Each replayed day has fixed bounds, with dayStart = clock + (day - 1) *
                    // length. Example: a clock of 1,000 and a length of 24,000 give day 2 running
                    // from 25,000 to 49,000.
                    for (long day = 1L; day <= fullDays; day++) {
                        long dayStart = clock + (day - 1L) * trainingDayTicks;
                        long dayEnd = dayStart + trainingDayTicks;
                        List<GOTPactMilitaryState.TrainingOrder> eligible = siteEntry.getValue().stream()
                                // Only paid orders created before the day began
                                // earn credit for it.
                                .filter(order -> !order.complete()
                                        && order.resourcesReserved()
                                        && order.createdGameTime() <= dayStart)
                                .toList();
                        if (eligible.isEmpty()) continue;
                        // Locked knowledge blocks every eligible order on each replayed day,
                        // adding one to the blocked count each time.
                        if (!knowledge.unlocked()) {
                            for (GOTPactMilitaryState.TrainingOrder order : eligible) {
                                data.blockMilitaryTraining(state.pactId(), order.id(), "KNOWLEDGE_LOCKED", dayEnd);
                                blockedOrders++;
                            }
                            continue;
                        }

                        // Every three trainers at this site form one cadre;
                        // leftover trainers contribute nothing.
                        int trainers = effectiveTrainerCount(state, template, site);
                        int cadreGroups = trainers / GOTMilitaryTrainingProfile.CADRE_SIZE;
                        if (cadreGroups <= 0) {
                            for (GOTPactMilitaryState.TrainingOrder order : eligible) {
                                data.blockMilitaryTraining(state.pactId(), order.id(), "NO_FULL_CADRE", dayEnd);
                                blockedOrders++;
                            }
                            continue;
                        }

                        // The day's capacity is shared by the eligible orders oldest first. Slots
                        // an order does not need pass to the next order, and capacity left unused
                        // at day end is lost.
                        long capacity = multiplySaturated(
                                cadreGroups,
                                GOTMilitaryTrainingProfile.RECRUITS_PER_CADRE_PER_DAY);
                        for (GOTPactMilitaryState.TrainingOrder order : eligible) {
                            for (; capacity > 0L && !order.complete(); capacity--) {
                                // Reaching the cap blocks only the order being trained and drops
                                // the rest of the day's capacity.
                                if (GOTPactArmyService.totalPersonnel(server, state.pactId()) >= ARMY_CAP) {
                                    data.blockMilitaryTraining(state.pactId(), order.id(), "ARMY_CAP", dayEnd);
                                    blockedOrders++;
                                    capacity = 0L;
                                    break;
                                }
                                data.completeMilitaryRecruit(state.pactId(), order.id(), template.key(), 0L, dayEnd);
                                recruitsCompleted++;
                            }
                            if (capacity <= 0L) break;
                        }
                    }
                    // Advance the site clock by every whole day processed.
                    long newClock = clock + fullDays * trainingDayTicks;
                    data.setMilitaryTrainingSiteClock(state.pactId(), template.key(), site, newClock, now);
                }
            }
            // The Pact clock, the processed counter and history pruning change only when some site
            // actually credited a day.
            if (processedAnySite) {
                pactsProcessed++;
                data.setMilitaryTrainingClock(state.pactId(), now, now);
                data.pruneMilitaryTrainingHistory(state.pactId(), COMPLETED_ORDER_HISTORY, now);
            }
        }

        return new TrainingSummary(pactsProcessed, recruitsCompleted, blockedOrders);
    }

    /**
     * Splits cadres as evenly as possible, with lower ranks taking the remainder. Example: 5
     * cadres over 3 Barracks gives a base of 1 and a remainder of 2, so ranks 0 and 1 get 2 and
     * rank 2 gets 1. No cadres or an out-of-range rank gives 0.
     */
    private static int allocatedCadres(int totalCadres, int activeBarracks, int rank) {
        if (totalCadres <= 0 || activeBarracks <= 0 || rank < 0 || rank >= activeBarracks) return 0;
        int base = totalCadres / activeBarracks;
        int remainder = totalCadres % activeBarracks;
        return base + (rank < remainder ? 1 : 0);
    }

    /** Training personnel assigned at the site plus loaded hired soldiers near its Barracks. */
    public static int effectivePhysicalTrainerCount(MinecraftServer server, GOTPactMilitaryState state,
                                                    String site, List<GOTPactMilitaryState.TrainingOrder> barracksOrders) {
        // A null or blank site returns 0. The sum is taken as a long, clamped to the int range and
        // to zero, and then rounded down to whole cadres.
        if (server == null || state == null || site == null || site.isBlank()) return 0;
        long personnel = state.trainingPersonnelAt(site);
        personnel += hiredPersonnelAtPhysicalBarracks(server, state, site, barracksOrders);
        int capped = personnel > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, personnel);
        return completeCadresOnly(capped);
    }

    /**
     * Variant for one known Barracks block: site personnel plus hired soldiers within range of
     * that block only. If the block is not a Barracks, the hired part is 0 but site personnel
     * still count.
     */
    public static int effectiveTrainerCountAtBarracks(MinecraftServer server, GOTPactMilitaryState state,
                                                      String site, ServerLevel level, BlockPos barracksPos) {
        if (server == null || state == null || level == null || barracksPos == null || site == null || site.isBlank()) return 0;
        long personnel = state.trainingPersonnelAt(site);
        personnel += hiredPersonnelNearAnchor(server, state, level, barracksPos);
        int capped = personnel > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) Math.max(0L, personnel);
        return completeCadresOnly(capped);
    }

    /**
     * Each loaded, living soldier that is an active combatant counts at most once, at the first
     * anchor in its own level within the Barracks radius, even when several Barracks overlap.
     * Soldiers that are not loaded do not count.
     */
    private static int hiredPersonnelAtPhysicalBarracks(MinecraftServer server, GOTPactMilitaryState state,
                                                        String site, List<GOTPactMilitaryState.TrainingOrder> barracksOrders) {
        List<BarracksAnchor> anchors = trainingBarracksAtSite(server, state.pactId(), site, barracksOrders);
        if (anchors.isEmpty()) return 0;
        int count = 0;
        for (GOTPactMilitaryState.HiredSoldier soldier : state.hiredSoldiers()) {
            Entity entity = loadedEntity(server, soldier.entityId());
            if (!(entity instanceof GOTFactionNpc npc) || !npc.isActiveCombatant() || !entity.m_6084_()) continue;
            for (BarracksAnchor anchor : anchors) {
                if (entity.m_9236_() != anchor.level()) continue;
                int radius = GOTWorksiteType.BARRACKS.defaultRadius();
                // The squared distance is compared with the squared radius, computed in double, so
                // no square root is needed.
                if (anchor.pos().m_123331_(entity.m_20183_()) <= (double) radius * (double) radius) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    /**
     * Collects the site's Barracks from the given orders and from the Pact's registered
     * settlements, with duplicates removed by dimension and packed position. Anchors from orders
     * come first; a settlement Barracks at the same spot replaces the value but keeps its place.
     */
    private static List<BarracksAnchor> trainingBarracksAtSite(
            MinecraftServer server, UUID pactId, String site,
            List<GOTPactMilitaryState.TrainingOrder> barracksOrders) {
        LinkedHashMap<String, BarracksAnchor> out = new LinkedHashMap<>();
        if (barracksOrders != null) {
            for (GOTPactMilitaryState.TrainingOrder order : barracksOrders) {
                if (order == null || !order.hasBarracksBinding() || !site.equals(order.site())) continue;
                ResourceLocation dimId = ResourceLocation.m_135820_(order.barracksDimension());
                BlockPos pos = order.barracksPos();
                if (dimId == null || pos == null) continue;
                ServerLevel level = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, dimId));
                if (level == null || !GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.BARRACKS)) continue;
                out.put(dimId + ":" + pos.m_121878_(), new BarracksAnchor(level, pos.m_7949_()));
            }
        }
        for (GOTSettlementRegistrySavedData.Site settlement : GOTSettlementRegistrySavedData.get(server).sites(pactId)) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, settlement.dimension());
            ServerLevel level = server.m_129880_(key);
            if (level == null) continue;
            // A settlement counts only if its hall is an upgraded town hall that is not claimed by
            // another Pact; a hall with no Pact passes.
            if (!(level.m_7702_(settlement.pos()) instanceof GOTTownHallBlockEntity hall)
                    || !hall.upgraded() || hall.pactId() != null && !pactId.equals(hall.pactId())) continue;
            for (BlockPos pos : GOTSettlementAccessService.facilities(level, settlement.pos(), GOTWorksiteType.BARRACKS)) {
                // Each facility must still be a Barracks and must map to the same site name
                // through GOTBarracksTrainingService.
                if (!GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.BARRACKS)
                        || !GOTBarracksTrainingService.siteFor(pos).equals(site)) continue;
                out.put(level.m_46472_().m_135782_() + ":" + pos.m_121878_(), new BarracksAnchor(level, pos.m_7949_()));
            }
        }
        return List.copyOf(out.values());
    }

    private static int hiredPersonnelNearAnchor(MinecraftServer server, GOTPactMilitaryState state,
                                                ServerLevel level, BlockPos pos) {
        if (!GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.BARRACKS)) return 0;
        int radius = GOTWorksiteType.BARRACKS.defaultRadius();
        int count = 0;
        for (GOTPactMilitaryState.HiredSoldier soldier : state.hiredSoldiers()) {
            Entity entity = loadedEntity(server, soldier.entityId());
            if (entity instanceof GOTFactionNpc npc
                    && npc.isActiveCombatant()
                    && entity.m_6084_()
                    && entity.m_9236_() == level
                    && pos.m_123331_(entity.m_20183_()) <= (double) radius * radius) {
                count++;
            }
        }
        return count;
    }

    /**
     * Searches every level in turn and returns the first match, or null when the entity is not
     * loaded anywhere. Callers make one lookup per soldier, each scanning the levels.
     */
    private static Entity loadedEntity(MinecraftServer server, UUID entityId) {
        if (server == null || entityId == null) return null;
        for (ServerLevel level : server.m_129785_()) {
            Entity entity = level.m_8791_(entityId);
            if (entity != null) return entity;
        }
        return null;
    }

    /**
     * Pairs a Barracks position with its level so distance checks can compare levels first.
     */
    private record BarracksAnchor(ServerLevel level, BlockPos pos) {
    }

    /** Hired and available personnel, with a three-trainer floor for canonical Pacts that have unlocked the template. */
    public static int effectiveTrainerCount(GOTPactMilitaryState state, GOTMilitaryUnitTemplate template) {
        if (state == null || template == null) return 0;
        // Counts the template's hired and available troops across the whole Pact, not per site.
        // The canonical floor applies only once the template is unlocked, and the result is then
        // rounded down to whole cadres.
        int trainers = state.hiredCount(template.key()) + state.availableCount(template.key());
        if (GOTCanonicalPacts.byId(state.pactId()).isPresent()
                && state.knowledge(template.key()).map(GOTPactMilitaryState.TrainingKnowledge::unlocked).orElse(false)) {
            trainers = Math.max(trainers, GOTMilitaryTrainingProfile.CADRE_SIZE);
        }
        return completeCadresOnly(trainers);
    }

    /** Trainers at one site, with the same three-trainer canonical floor. */
    public static int effectiveTrainerCount(GOTPactMilitaryState state, GOTMilitaryUnitTemplate template,
                                            String site) {
        if (state == null || template == null) return 0;
        // Uses only the personnel stationed at this site for the template; unlike the physical
        // count, nearby hired soldiers are not added.
        int trainers = state.trainingPersonnelAt(site, template.key());
        if (GOTCanonicalPacts.byId(state.pactId()).isPresent()
                && state.knowledge(template.key()).map(GOTPactMilitaryState.TrainingKnowledge::unlocked).orElse(false)) {
            trainers = Math.max(trainers, GOTMilitaryTrainingProfile.CADRE_SIZE);
        }
        return completeCadresOnly(trainers);
    }

    /** Rounds personnel down to whole three-person cadres. */
    private static int completeCadresOnly(int personnel) {
        int cadre = GOTMilitaryTrainingProfile.CADRE_SIZE;
        // Example with a cadre size of 3: 8 personnel makes 2 cadres, returned as 6. Math.max
        // turns a negative count into zero.
        return Math.max(0, personnel / cadre) * cadre;
    }

    /**
     * Overload without a payer, used by the processing passes for orders that still need payment.
     */
    private static String reserveTrainingResources(MinecraftServer server, UUID pactId,
                                                   GOTMilitaryUnitTemplate template, int quantity) {
        return reserveTrainingResources(server, pactId, template, quantity, null);
    }

    /**
     * Returns null on success, or an error whose text before the colon serves as the block code.
     * Wealth is prepared first, then every material family is checked, and only then are wealth
     * and materials taken inside try-with-resources, which closes the reservation on every path.
     * commit is reached only when both steps succeed.
     */
    private static String reserveTrainingResources(MinecraftServer server, UUID pactId,
                                                   GOTMilitaryUnitTemplate template, int quantity, ServerPlayer payer) {
        GOTMilitaryTrainingProfile profile = GOTMilitaryTrainingProfile.forTemplate(template);

        long wealth = profile.wealthCost(quantity);
        GOTTrainingWealthService.Reservation payment = GOTTrainingWealthService.prepare(server, pactId, payer, wealth);
        if (payment == null) {
            return "WEALTH_SHORTAGE: need " + wealth + " Wealth, available "
                    + GOTTrainingWealthService.available(server, pactId, payer)
                    + " (Pact treasury, registered storage coins, then your inventory)";
        }
        // Pacts with physical storage pay the physical cost table; all others pay the plain family
        // cost.
        Map<GOTResourceFamily, Long> costs = GOTStrategicStorageService.hasPhysicalStorage(server, pactId)
                ? profile.physicalFamilyCost(quantity)
                : profile.familyCost(quantity);
        // Check every family total before consuming anything, so a shortage
        // leaves the stockpiles unchanged.
        for (Map.Entry<GOTResourceFamily, Long> entry : costs.entrySet()) {
            long have = GOTPactStockpileService.familyTotal(server, pactId, entry.getKey());
            if (have < entry.getValue()) {
                return entry.getKey().name() + "_SHORTAGE: need " + entry.getValue() + ", have " + have;
            }
        }
        try (payment) {
            if (!payment.begin()) return "WEALTH_CHANGED: coins or treasury changed before reservation";
            if (!GOTPactStockpileService.consumeFamilies(server, pactId, costs)) {
                return "STOCKPILE_CHANGED: military materials changed before reservation completed";
            }
            payment.commit();
        }
        return null;
    }

    /**
     * Turns a reservation error into a block code by taking the text before the first colon.
     * Example: "WEALTH_SHORTAGE: need 50 Wealth, available 10" gives WEALTH_SHORTAGE. Text with no
     * colon, or with a colon at index 0, is used whole.
     */
    private static String shortageCode(String error) {
        if (error == null || error.isBlank()) return "RESOURCE_SHORTAGE";
        int split = error.indexOf(':');
        return split > 0 ? error.substring(0, split) : error;
    }

    /**
     * Passes a predicate that is true for ids still present in GOTPactSavedData; the saved data
     * uses it to decide which military state to clear, and the method returns its count.
     */
    public static int cleanupMissingPlayerPacts(MinecraftServer server) {
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        return GOTConquestSavedData.get(server).clearMissingPlayerPactMilitary(pactId -> pacts.pact(pactId).isPresent());
    }

    /**
     * Creates the military record if it is missing. Role ids shared by several unlocked templates
     * appear once, in sorted order.
     */
    public static List<String> unlockedRoleIds(MinecraftServer server, UUID pactId) {
        GOTPactMilitaryState state = militaryOrCreate(server, pactId);
        return state.trainingKnowledge().stream()
                .filter(GOTPactMilitaryState.TrainingKnowledge::unlocked)
                .map(k -> k.template().roleId())
                .distinct()
                .sorted()
                .toList();
    }

    /**
     * Matches the trimmed query against template keys and role ids, ignoring case. The unlocked
     * filter runs before the ambiguity check, so a role id shared by several templates still
     * resolves when only one of them is unlocked.
     */
    public static TemplateResolution resolveKnowledge(GOTPactMilitaryState state, String raw, boolean requireUnlocked) {
        if (state == null || raw == null || raw.isBlank()) return TemplateResolution.fail("Missing troop type.");
        String query = raw.trim();
        List<GOTPactMilitaryState.TrainingKnowledge> matches = state.trainingKnowledge().stream()
                .filter(k -> k.template().key().equalsIgnoreCase(query) || k.template().roleId().equalsIgnoreCase(query))
                .filter(k -> !requireUnlocked || k.unlocked())
                .toList();
        if (matches.isEmpty()) {
            return TemplateResolution.fail(requireUnlocked
                    ? "That troop type is not unlocked for Pact training. Hire 3 of the exact type first."
                    : "Unknown troop type in this Pact military roster.");
        }
        if (matches.size() > 1) {
            return TemplateResolution.fail("That role name is ambiguous; use the full template key.");
        }
        return TemplateResolution.ok(matches.get(0));
    }

    /**
     * Picks the waypoint nearest to the actor on the horizontal plane by comparing squared
     * distances. The fallback name is returned only when no waypoint comes closer than
     * Double.MAX_VALUE, for example when there are none.
     */
    public static String nearestTrainingSite(ServerPlayer actor) {
        GOTWaypoint nearest = null;
        double best = Double.MAX_VALUE;
        double x = actor.m_20185_();
        double z = actor.m_20189_();
        for (GOTWaypoint waypoint : GOTWaypoint.values()) {
            double dx = waypoint.getCoordX() - x;
            double dz = waypoint.getCoordZ() - z;
            double dist = dx * dx + dz * dz;
            if (dist < best) {
                best = dist;
                nearest = waypoint;
            }
        }
        return nearest != null ? nearest.name() : "field_camp";
    }

    /**
     * Multiplies two counts, treating a non-positive operand as zero and clamping overflow to
     * Long.MAX_VALUE. Example: Long.MAX_VALUE / 2 + 1 times 2 passes the limit and returns
     * Long.MAX_VALUE.
     */
    private static long multiplySaturated(long left, long right) {
        if (left <= 0L || right <= 0L) return 0L;
        if (left > Long.MAX_VALUE / right) return Long.MAX_VALUE;
        return left * right;
    }

    /**
     * currentCadre holds the Pact's hired count for the template after enrollment. fail leaves
     * every other field null, false or zero, so callers check success first.
     */
    public record EnrollmentResult(boolean success, String error, UUID pactId, GOTMilitaryUnitTemplate template,
                                   boolean trainingUnlocked, boolean newlyUnlocked, int currentCadre) {
        public static EnrollmentResult ok(UUID pactId, GOTMilitaryUnitTemplate template, boolean unlocked,
                                          boolean newlyUnlocked, int cadre) {
            return new EnrollmentResult(true, "", pactId, template, unlocked, newlyUnlocked, cadre);
        }

        public static EnrollmentResult fail(String error) {
            return new EnrollmentResult(false, error, null, null, false, false, 0);
        }
    }

    /**
     * trainers is the count reported at queue time, already rounded to whole cadres and raised to
     * one cadre for canonical Pacts.
     */
    public record QueueResult(boolean success, String error, GOTPactMilitaryState.TrainingOrder order,
                              GOTMilitaryUnitTemplate template, int trainers) {
        public static QueueResult ok(GOTPactMilitaryState.TrainingOrder order, GOTMilitaryUnitTemplate template,
                                     int trainers) {
            return new QueueResult(true, "", order, template, trainers);
        }

        public static QueueResult fail(String error) {
            return new QueueResult(false, error, null, null, 0);
        }
    }

    /**
     * message carries either the success text or the reason for failure.
     */
    public record ActionResult(boolean success, String message) {
        public static ActionResult ok(String message) {
            return new ActionResult(true, message);
        }

        public static ActionResult fail(String message) {
            return new ActionResult(false, message);
        }
    }

    /**
     * knowledge is null whenever success is false, and error is empty whenever it is true.
     */
    public record TemplateResolution(boolean success, String error, GOTPactMilitaryState.TrainingKnowledge knowledge) {
        public static TemplateResolution ok(GOTPactMilitaryState.TrainingKnowledge knowledge) {
            return new TemplateResolution(true, "", knowledge);
        }

        public static TemplateResolution fail(String error) {
            return new TemplateResolution(false, error, null);
        }
    }

    /**
     * On success, carries the committed order, the route it follows and the template that was
     * moved.
     */
    public record DispatchResult(boolean success, String error, GOTPactMilitaryState.MovementOrder order,
                                 GOTMilitaryRouteService.Route route, GOTMilitaryUnitTemplate template) {
        public static DispatchResult ok(GOTPactMilitaryState.MovementOrder order, GOTMilitaryRouteService.Route route,
                                        GOTMilitaryUnitTemplate template) {
            return new DispatchResult(true, "", order, route, template);
        }

        public static DispatchResult fail(String error) {
            return new DispatchResult(false, error, null, null, null);
        }
    }

    /**
     * Counters for a single processMovements call.
     */
    public record MovementSummary(int ordersProcessed, int legsCompleted, int arrivals) {
    }

    /**
     * Counters for a single processTraining call. blockedOrders counts block events, so one order
     * blocked on several days is counted several times.
     */
    public record TrainingSummary(int pactsProcessed, int recruitsCompleted, int blockedOrders) {
    }

    /**
     * processed is true when any Barracks credited at least one training day; processTraining uses
     * it to decide whether the Pact counts as processed.
     */
    private record PhysicalTrainingSummary(boolean processed, int graduates, int blocked) {
    }
}
