/*
 * Carries a pact admin's diplomacy choice from the Town Hall screen to the server and applies it
 * there. The client fills in the hall position, one Action and the other pact's id, and encode and
 * decode move those three fields in the same order. On the server, handle runs a chain of checks
 * on the main thread; any failed check messages the player and stops. If every check passes, the
 * Action becomes a treaty proposal, a treaty refusal or a debt forgiveness. The outcome is
 * reported in chat and the player is sent refreshed diplomacy data for the same hall.
 */
package got.network.settlement;

import got.GOTTownHallBlockEntity;
import got.conquest.diplomacy.GOTDiplomacyControlService;
import got.conquest.economy.GOTDebtService;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.network.GOTNetwork;
import got.pact.GOTPact;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * targetPactId names the other pact for every action, including FORGIVE_DEBT, where it is passed
 * to GOTDebtService.forgive as the second pact id after the sender's own pact.
 */
public record C2STownHallDiplomacyActionPacket(BlockPos hallPos, Action action, UUID targetPactId) {
    /**
     * The enum is written by position, so client and server must share the same constant order.
     */
    public enum Action { TRADE, NON_AGGRESSION, ALLIANCE, DECLINE_TRADE, DECLINE_NON_AGGRESSION, DECLINE_ALLIANCE, FORGIVE_DEBT }
    /**
     * Write order is position, action, then target id, and it must match the read order in decode.
     */
    public static void encode(C2STownHallDiplomacyActionPacket packet, FriendlyByteBuf buffer) { buffer.m_130064_(packet.hallPos); buffer.m_130068_(packet.action); buffer.m_130077_(packet.targetPactId); }
    public static C2STownHallDiplomacyActionPacket decode(FriendlyByteBuf buffer) { return new C2STownHallDiplomacyActionPacket(buffer.m_130135_(), buffer.m_130066_(Action.class), buffer.m_130259_()); }
    public static void handle(C2STownHallDiplomacyActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
        var context = contextSupplier.get();
        // enqueueWork runs the body on the server thread, so all world and saved-data access below
        // happens there; a packet without a sending player is ignored.
        context.enqueueWork(() -> { ServerPlayer player = context.getSender(); if (player == null) return;
            if (!(player.m_9236_() instanceof ServerLevel level)) return;
            // First check: the player must be within 10 of the hall as
            // GOTSettlementAccessService.near measures it.
            if (!GOTSettlementAccessService.near(player, packet.hallPos, 10)) { player.m_213846_(Component.m_237113_("Stand near the Town Hall to manage diplomacy.")); return; }
            // The pattern variable hall stays in scope after this if, because the if returns
            // whenever the block is not an upgraded GOTTownHallBlockEntity; the ownership check
            // below reads hall.pactId().
            BlockEntity blockEntity = level.m_7702_(packet.hallPos); if (!(blockEntity instanceof GOTTownHallBlockEntity hall && hall.upgraded())) { player.m_213846_(Component.m_237113_("Upgrade the Town Hall before managing diplomacy.")); return; }
            // A player with no pact fails here, as does any pact member who is not an admin.
            GOTPact pact = GOTSettlementAccessService.pact(player); if (pact == null || !pact.isAdmin(player.m_20148_())) { player.m_213846_(Component.m_237113_("Only a Pact owner/admin may manage diplomacy.")); return; }
            // The town lookup may find nothing; when it does find one, reconcile runs before the
            // ownership check, so that check sees the town as reconcile leaves it.
            GOTSettlementTown town = GOTSettlementRegistrySavedData.get(player.f_8924_).town(level.m_46472_().m_135782_(), packet.hallPos); if (town != null) GOTSettlementOwnershipService.reconcile(player.f_8924_, town);
            // Both must hold: the hall's pactId equals the player's pact, and, when a town record
            // exists, canUsePactSupport allows it; with no town only the pactId comparison
            // applies.
            if (!pact.id().equals(hall.pactId()) || town != null && !GOTSettlementOwnershipService.canUsePactSupport(player, town)) { player.m_213846_(Component.m_237113_("This Town Hall belongs to another Pact.")); return; }
            // Every Action constant has a case, so the switch expression yields a result on every
            // path; each service call returns something with a message() for the chat line below.
            var result = switch (packet.action) { case TRADE -> GOTDiplomacyControlService.act(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.TRADE); case NON_AGGRESSION -> GOTDiplomacyControlService.act(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.NON_AGGRESSION); case ALLIANCE -> GOTDiplomacyControlService.act(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.ALLIANCE); case DECLINE_TRADE -> GOTDiplomacyControlService.decline(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.TRADE); case DECLINE_NON_AGGRESSION -> GOTDiplomacyControlService.decline(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.NON_AGGRESSION); case DECLINE_ALLIANCE -> GOTDiplomacyControlService.decline(player, packet.targetPactId, GOTDiplomacyControlService.Treaty.ALLIANCE); case FORGIVE_DEBT -> GOTDebtService.forgive(player.f_8924_, pact.id(), packet.targetPactId, 0L); };
            player.m_213846_(Component.m_237113_("[Conquest] " + result.message()));
            // The refreshed diplomacy data is built after the action ran and goes only to this
            // player, after the chat message.
            GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CTownHallDiplomacyDataPacket.fromServer(player, packet.hallPos)); });
        // The packet is marked handled at once, while the queued work runs later on the server
        // thread.
        context.setPacketHandled(true);
    }
}
