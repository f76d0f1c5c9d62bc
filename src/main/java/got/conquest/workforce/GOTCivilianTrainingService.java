/*
 * Server-side handlers for the civilian workforce: most actions look up the entity by id, run
 * validate (presence, distance, eligibility, authority), then edit the worker's
 * GOTCivilianWorkData and reply to the player in chat. Binding a worksite takes two steps:
 * beginBinding arms a pending record in the player's persistent data, and a later marker click
 * passed to handlePendingMarker resolves it through bindPrimary or bindFarmPlot. Authority in
 * canManage combines settlement ownership, the hiring owner record, the trainer or their pact, and
 * shared faction membership. open only reads the work data and sends it to the requesting client
 * as a screen packet.
 */
package got.conquest.workforce;

import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementTown;
import got.faction.GOTFaction;
import got.faction.GOTFactionPlayerData;
import got.network.GOTNetwork;
import got.network.workforce.S2COpenCivilianWorkScreenPacket;
import got.npc.GOTFactionNpc;
import got.npc.hiring.GOTHiredData;
import got.npc.hiring.GOTHiringRoleResolver;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.network.PacketDistributor;

public final class GOTCivilianTrainingService
{
    private static final double MAX_INTERACTION_DISTANCE_SQR = 64.0;
    /**
     * Key under the player's persistent data where the armed binding is kept; arming again
     * overwrites it and clearPending removes it.
     */
    private static final String PENDING_BIND_ROOT = "GOTCivilianWorksiteBinding";
    /**
     * Added to the current m_46467_ value when arming; the chat prompts describe this 600-tick
     * window as 30 seconds, at 20 ticks per second.
     */
    private static final int BIND_TIMEOUT_TICKS = 600;
    /**
     * 64 * 64 = 4096, compared with m_20275_ from the worker to the marker's block centre; the
     * rejection message calls it 64 blocks.
     */
    private static final double MAX_WORKSITE_DISTANCE_SQR = 64.0 * 64.0;
    /**
     * 48 * 48 = 2304, compared with the m_123331_ value between a plot marker and the farm marker;
     * the rejection message calls it 48 blocks.
     */
    private static final double MAX_FIELD_DISTANCE_SQR = 48.0 * 48.0;

    private GOTCivilianTrainingService()
    {
    }

    /**
     * Every test must hold: the entity must be both a PathfinderMob and a GOTFactionNpc, pass
     * m_6084_, fail m_6162_, be civilian, and be neither a trader nor legendary according to
     * GOTHiringRoleResolver.
     */
    public static boolean isEligible(Entity entity)
    {
        return entity instanceof PathfinderMob mob
            && entity instanceof GOTFactionNpc npc
            && entity.m_6084_()
            && !mob.m_6162_()
            && npc.isCivilian()
            && !GOTHiringRoleResolver.isTrader(entity)
            && !GOTHiringRoleResolver.isLegendary(entity);
    }

    public static boolean canManage(ServerPlayer player, Entity entity)
    {
        if (!isEligible(entity))
        {
            return false;
        }
        // The settlement check runs before every grant below, so a worker whose worksite lies in a
        // town the player does not manage is refused even to its owner or to a player passing
        // m_20310_(2); a worksite outside any town skips this check.
        GOTCivilianWorkData.Snapshot assigned = GOTCivilianWorkData.get(entity);
        if (assigned.hasWorksite() && entity.m_9236_() instanceof ServerLevel serverLevel)
        {
            GOTSettlementTown town = GOTSettlementOwnershipService.at(serverLevel, assigned.worksite());
            if (town != null && !GOTSettlementOwnershipService.manages(player, town))
            {
                return false;
            }
        }
        // Passing m_20310_(2) or owning the entity through the hiring record grants authority
        // whatever the training state.
        if (player.m_20310_(2) || GOTHiredData.isOwner(entity, player.m_20148_()))
        {
            return true;
        }
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        // A trained worker answers only to its trainer or to members of the pact recorded at
        // training time, and faction membership no longer counts; a player without a pact gets
        // null here and is refused.
        if (work.trained())
        {
            if (player.m_20148_().equals(work.trainerId()))
                return true;
            GOTPact playerPact = GOTPactService.forPlayer(player.f_8924_, player.m_20148_()).orElse(null);
            return playerPact != null && playerPact.id().equals(work.pactId());
        }

        // An untrained civilian can be managed by any player whose faction equals the NPC's;
        // UNALIGNED players are excluded outright.
        GOTFaction membership = GOTFactionPlayerData.get(player).membership();
        return membership != GOTFaction.UNALIGNED && entity instanceof GOTFactionNpc npc && membership == npc.getFaction();
    }

    /**
     * Sends the view only to the requesting player; a null worksite, worksite type or foundation
     * material becomes BlockPos.f_121853_ or an empty string so every packet field has a value,
     * and field plots travel as a count, not positions.
     */
    public static void open(ServerPlayer player, Entity entity)
    {
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }

        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new S2COpenCivilianWorkScreenPacket(
            entity.m_19879_(), entity.m_5446_(), work.profession(), work.hasWorksite(),
            work.worksite() == null ? BlockPos.f_121853_ : work.worksite(),
            work.worksiteType() == null ? "" : work.worksiteType().displayName(),
            work.radius(), work.foundation().active(),
            work.foundation().material() == null ? "" : work.foundation().material().toString(),
            work.foundation().remaining(), work.fieldPlots().size(), work.productionType().displayName()));
    }

    public static void train(ServerPlayer player, int entityId, GOTCivilianProfession profession)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        if (profession == null || profession == GOTCivilianProfession.UNTRAINED)
        {
            player.m_213846_(Component.m_237113_("Choose a trained profession."));
            return;
        }

        GOTPact pact = GOTPactService.forPlayer(player.f_8924_, player.m_20148_()).orElse(null);
        // Records the player as trainer together with their current pact id, or null without a
        // pact, which canManage later uses to decide access.
        GOTCivilianWorkData.train(entity, profession, player.m_20148_(),
            pact == null ? null : pact.id());
        // The snapshot is read after training; if the bound worksite's type does not accept the
        // new profession, the worksite is unbound and m_147271_ is called on the mob.
        GOTCivilianWorkData.Snapshot updated = GOTCivilianWorkData.get(entity);
        if (updated.hasWorksite() && !updated.worksiteType().accepts(profession))
        {
            GOTCivilianWorkData.clearWorksite(entity);
            if (entity instanceof PathfinderMob mob)
            {
                mob.m_147271_();
            }
        }
        // Retraining keeps a foundation order only for BUILDER and field plots only for FARMHAND;
        // any other profession loses them.
        if (profession != GOTCivilianProfession.BUILDER)
        {
            GOTCivilianWorkData.clearFoundation(entity);
        }
        if (profession != GOTCivilianProfession.FARMHAND)
        {
            GOTCivilianWorkData.clearFieldPlots(entity);
        }
        // A new Production Worker gets its last production tick set to the current m_46467_ value,
        // as bindPrimary and cycleProduction also do.
        if (profession == GOTCivilianProfession.PRODUCTION_WORKER)
        {
            GOTCivilianWorkData.setLastProductionTick(entity, player.m_9236_().m_46467_());
        }
        if (entity instanceof PathfinderMob mob)
        {
            mob.m_21530_();
        }
        player.m_213846_(Component.m_237113_(entity.m_5446_().getString()
            + " trained as " + profession.displayName() + ". Assign the matching worksite marker."));
    }

    public static void assignWorksite(ServerPlayer player, int entityId)
    {
        // All checks happen inside beginBinding and again when the marker is clicked.
        beginBinding(player, entityId, "WORKSITE");
    }

    public static void beginFarmPlotBinding(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        // Only a Farmhand already bound to a FARM marker and below maxFarmPlots() may arm plot
        // selection; beginBinding then re-runs validate on the same entity before storing the
        // FARM_PLOT mode.
        if (work.profession() != GOTCivilianProfession.FARMHAND || !work.hasWorksite() || work.worksiteType() != GOTWorksiteType.FARM)
        {
            player.m_213846_(Component.m_237113_("Bind this Farmhand to a Farm Marker before adding field plots."));
            return;
        }
        if (work.fieldPlots().size() >= GOTCivilianWorkData.maxFarmPlots())
        {
            player.m_213846_(Component.m_237113_("This Farmhand already manages the maximum of "
                + GOTCivilianWorkData.maxFarmPlots() + " field plots."));
            return;
        }
        beginBinding(player, entityId, "FARM_PLOT");
    }

    private static void beginBinding(ServerPlayer player, int entityId, String mode)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        // Untrained workers cannot arm either mode, since the later click needs a profession to
        // test the marker type against.
        if (!work.trained())
        {
            player.m_213846_(Component.m_237113_("Train this civilian before assigning a worksite."));
            return;
        }

        // Stored on the player until the next marker click, or until it expires.
        CompoundTag pending = new CompoundTag();
        // The worker is stored by UUID rather than entity id, so handlePendingMarker can find it
        // again with m_8791_ on the server level.
        pending.m_128362_("Worker", entity.m_20148_());
        // Example: arming at game time 1000 stores 1600; a click at 1600 still binds and one at
        // 1601 expires, because the later check uses a strict less-than.
        pending.m_128356_("Expires", player.m_9236_().m_46467_() + BIND_TIMEOUT_TICKS);
        pending.m_128359_("Dimension", player.m_9236_().m_46472_().m_135782_().toString());
        pending.m_128359_("Mode", mode);
        // One key per player means a new arm replaces any earlier worker and mode.
        player.getPersistentData().m_128365_(PENDING_BIND_ROOT, pending);
        player.m_213846_(Component.m_237113_(mode.equals("FARM_PLOT")
            ? "Farm plot selection armed. Right-click a Farm Plot Marker within 30 seconds."
            : "Worksite selection armed for " + entity.m_5446_().getString()
                + ". Right-click a matching GOT worksite marker within 30 seconds."));
    }

    /**
     * Returns false only when no worker is armed; every other path returns true, whether the click
     * binds, cancels or is rejected.
     */
    public static boolean handlePendingMarker(ServerPlayer player, BlockPos position, GOTWorksiteType markerType)
    {
        CompoundTag pending = player.getPersistentData().m_128469_(PENDING_BIND_ROOT);
        if (!pending.m_128403_("Worker"))
        {
            return false;
        }
        if (pending.m_128454_("Expires") < player.m_9236_().m_46467_())
        {
            clearPending(player);
            player.m_213846_(Component.m_237113_("Worksite selection expired."));
            return true;
        }
        // A click in another dimension cancels the binding instead of waiting for expiry; the
        // stored string is compared with the current level's id.
        if (!player.m_9236_().m_46472_().m_135782_().toString().equals(pending.m_128461_("Dimension")))
        {
            clearPending(player);
            player.m_213846_(Component.m_237113_("Worksite selection was cancelled after changing dimensions."));
            return true;
        }
        if (!(player.m_9236_() instanceof ServerLevel level))
        {
            clearPending(player);
            return true;
        }
        // The worker is re-checked at click time because up to 600 ticks may have passed; a
        // missing entity, a failed m_6084_, lost eligibility or lost authority each cancel the
        // binding.
        Entity entity = level.m_8791_(pending.m_128342_("Worker"));
        if (entity == null || !entity.m_6084_() || !isEligible(entity) || !canManage(player, entity))
        {
            clearPending(player);
            player.m_213846_(Component.m_237113_("That civilian is no longer available to you."));
            return true;
        }

        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        String mode = pending.m_128461_("Mode");
        // Any Mode other than FARM_PLOT, including a missing one, is handled as a primary worksite
        // binding.
        return "FARM_PLOT".equals(mode)
            ? bindFarmPlot(player, level, entity, work, position, markerType)
            : bindPrimary(player, level, entity, work, position, markerType);
    }

    public static boolean bindPendingWorksite(ServerPlayer player, BlockPos position, GOTWorksiteType markerType)
    {
        // Forwards to handlePendingMarker with the same arguments and returns its result.
        return handlePendingMarker(player, position, markerType);
    }

    private static boolean bindPrimary(ServerPlayer player, ServerLevel level, Entity entity, GOTCivilianWorkData.Snapshot work, BlockPos position, GOTWorksiteType markerType)
    {
        // A worker untrained since arming cancels the binding with no chat message.
        if (!work.trained())
        {
            clearPending(player);
            return true;
        }
        // This rejection and the distance and authority ones below leave the binding armed, so
        // another marker can be clicked before expiry. A Farm Plot Marker is never taken as a
        // primary worksite, whatever accepts reports.
        if (markerType == GOTWorksiteType.FARM_PLOT || markerType == null || !markerType.accepts(work.profession()))
        {
            player.m_213846_(Component.m_237113_(work.profession().displayName()
                + " cannot use that marker as its primary worksite."));
            return true;
        }
        // Distance runs from the worker, not the player, to the centre of the marker block, so the
        // worker itself must be within range.
        if (entity.m_20275_(position.m_123341_() + 0.5, position.m_123342_() + 0.5, position.m_123343_() + 0.5) > MAX_WORKSITE_DISTANCE_SQR)
        {
            player.m_213846_(Component.m_237113_("That marker is too far from the civilian. Move the worker within 64 blocks."));
            return true;
        }
        if (!GOTWorksiteInventoryService.mayModify(level, position, player.m_20148_()))
        {
            player.m_213846_(Component.m_237113_("You do not have build authority at that worksite marker."));
            return true;
        }

        // A new primary worksite always drops the foundation order; a Farmhand keeps its field
        // plots, any other profession loses them.
        GOTCivilianWorkData.clearFoundation(entity);
        if (work.profession() != GOTCivilianProfession.FARMHAND)
        {
            GOTCivilianWorkData.clearFieldPlots(entity);
        }
        // The marker type's defaultRadius goes both into the stored data and into the mob's
        // m_21446_ call below.
        GOTCivilianWorkData.assignWorksite(entity, level.m_46472_(), position, markerType, markerType.defaultRadius());
        if (work.profession() == GOTCivilianProfession.PRODUCTION_WORKER)
        {
            GOTCivilianWorkData.setLastProductionTick(entity, level.m_46467_());
        }
        if (entity instanceof PathfinderMob mob)
        {
            mob.m_21530_();
            mob.m_21446_(position, markerType.defaultRadius());
            mob.m_21573_().m_26519_(position.m_123341_() + 0.5, position.m_123342_() + 1.0, position.m_123343_() + 0.5, 1.0);
        }
        // The pending record is cleared here only after a successful bind.
        clearPending(player);
        player.m_213846_(Component.m_237113_(work.profession().displayName()
            + " bound to " + markerType.displayName() + " at "
            + position.m_123341_() + ", " + position.m_123342_() + ", " + position.m_123343_() + "."));
        return true;
    }

    private static boolean bindFarmPlot(ServerPlayer player, ServerLevel level, Entity entity, GOTCivilianWorkData.Snapshot work, BlockPos position, GOTWorksiteType markerType)
    {
        // State is re-checked because the worker may have been retrained or unbound since arming;
        // that case cancels the binding, while the marker-type, distance, authority and add
        // failures below keep it armed for another click.
        if (work.profession() != GOTCivilianProfession.FARMHAND || !work.hasWorksite() || work.worksiteType() != GOTWorksiteType.FARM)
        {
            clearPending(player);
            player.m_213846_(Component.m_237113_("That worker is no longer an assigned Farmhand."));
            return true;
        }
        if (markerType != GOTWorksiteType.FARM_PLOT)
        {
            player.m_213846_(Component.m_237113_("Farm plot selection requires a Farm Plot Marker."));
            return true;
        }
        // The distance runs from the plot marker to the farm marker, not to the worker.
        if (position.m_123331_(work.worksite()) > MAX_FIELD_DISTANCE_SQR)
        {
            player.m_213846_(Component.m_237113_("Farm Plot Markers must be within 48 blocks of the Farm Marker."));
            return true;
        }
        if (!GOTWorksiteInventoryService.mayModify(level, position, player.m_20148_()))
        {
            player.m_213846_(Component.m_237113_("You do not have build authority at that field plot."));
            return true;
        }
        // A false result covers both a plot already in the list and a full list, as the message
        // tells the player.
        if (!GOTCivilianWorkData.addFieldPlot(entity, position))
        {
            player.m_213846_(Component.m_237113_("That plot is already assigned, or this Farmhand has reached the 8-plot limit."));
            return true;
        }
        clearPending(player);
        // The count is read after the add, so it includes the new plot.
        player.m_213846_(Component.m_237113_("Farm Plot added. This Farmhand now manages "
            + GOTCivilianWorkData.get(entity).fieldPlots().size() + " marked plot(s)."));
        return true;
    }

    public static void clearFarmPlots(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        // Runs for any manageable worker regardless of profession; the primary worksite is not
        // part of this call.
        GOTCivilianWorkData.clearFieldPlots(entity);
        player.m_213846_(Component.m_237113_("All secondary Farm Plot assignments were cleared."));
    }

    public static void cycleProduction(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        if (work.profession() != GOTCivilianProfession.PRODUCTION_WORKER)
        {
            player.m_213846_(Component.m_237113_("Only a Production Worker has a selectable production profile."));
            return;
        }
        // A profile may be picked by hand only with no worksite or with a generic BUILDING marker;
        // any other bound marker type is refused.
        if (work.hasWorksite() && work.worksiteType() != GOTWorksiteType.BUILDING)
        {
            player.m_213846_(Component.m_237113_("Specialized industry markers define their own production. Use a generic Building Marker to select a profile manually."));
            return;
        }
        // next() steps through GOTPhysicalProductionType, and every change resets the last
        // production tick to the current game time.
        GOTPhysicalProductionType next = work.productionType().next();
        GOTCivilianWorkData.setProductionType(entity, next);
        GOTCivilianWorkData.setLastProductionTick(entity, player.m_9236_().m_46467_());
        player.m_213846_(Component.m_237113_("Production profile set to " + next.displayName() + "."));
    }

    private static void clearPending(ServerPlayer player)
    {
        // Removes the whole pending record; called after a successful bind and on every cancelling
        // path.
        player.getPersistentData().m_128473_(PENDING_BIND_ROOT);
    }

    public static void clearJob(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        // Followed by m_147271_ on the mob, the same call train makes after dropping an
        // incompatible worksite.
        GOTCivilianWorkData.clear(entity);
        if (entity instanceof PathfinderMob mob)
        {
            mob.m_147271_();
        }
        player.m_213846_(Component.m_237113_(entity.m_5446_().getString() + " returned to civilian life."));
    }

    public static void queueFoundation(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        GOTCivilianWorkData.Snapshot work = GOTCivilianWorkData.get(entity);
        if (!(work.profession() == GOTCivilianProfession.BUILDER && work.hasWorksite()))
        {
            player.m_213846_(Component.m_237113_("Only a Builder with an assigned worksite can receive construction orders."));
            return;
        }
        // The stack comes from m_21206_, which the prompt below calls the offhand; any item that
        // is not a BlockItem is refused.
        ItemStack supplied = player.m_21206_();
        if (!(supplied.m_41720_() instanceof BlockItem blockItem))
        {
            player.m_213846_(Component.m_237113_("Hold the desired foundation block in your offhand."));
            return;
        }
        Block block = blockItem.m_40614_();
        // Blocks whose default state passes m_60795_ or m_155947_ are refused.
        if (block.m_49966_().m_60795_() || block.m_49966_().m_155947_())
        {
            player.m_213846_(Component.m_237113_("That block cannot be used for an automated foundation."));
            return;
        }
        // Only the block's registry id is stored and nothing is taken from the player; the 25
        // blocks in the message are the 5 x 5 footprint, to be supplied through worksite storage.
        GOTCivilianWorkData.queueFoundation(entity, BuiltInRegistries.f_256975_.m_7981_(block));
        player.m_213846_(Component.m_237113_("Queued a 5x5 "
            + supplied.m_41786_().getString()
            + " foundation. Put 25 matching blocks in worksite storage."));
    }

    public static void clearWorkOrder(ServerPlayer player, int entityId)
    {
        Entity entity = player.m_9236_().m_6815_(entityId);
        String problem = validate(player, entity);
        if (problem != null)
        {
            player.m_213846_(Component.m_237113_(problem));
            return;
        }
        // Runs without a profession check, so it also succeeds for workers that hold no order.
        GOTCivilianWorkData.clearFoundation(entity);
        player.m_213846_(Component.m_237113_("The active construction order was cleared."));
    }

    /**
     * Returns the first failing message, or null when all checks pass; every caller sends a
     * non-null result to chat and stops. The null and m_6084_ test comes first so the later calls
     * never receive null.
     */
    private static String validate(ServerPlayer player, Entity entity)
    {
        if (entity == null || !entity.m_6084_())
        {
            return "That civilian is no longer available.";
        }
        // Compared with the raw 64.0 constant; a distant entity gets this message even if it would
        // also fail eligibility or authority.
        if (player.m_20280_(entity) > MAX_INTERACTION_DISTANCE_SQR)
        {
            return "Move closer to manage this civilian.";
        }
        if (!isEligible(entity))
        {
            return "Only adult non-trader civilians can enter the workforce.";
        }
        if (!canManage(player, entity))
        {
            return "You do not have authority over this civilian worker.";
        }
        return null;
    }
}
