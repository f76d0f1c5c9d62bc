/*
 * A client-to-server record for the command table's war buttons. declare fills the target pact,
 * goal, waypoint and demand; war fills only the action and the war id. encode and decode move all
 * six fields in one order. On the server, handle routes each action to one GOTWarService call.
 */
package got.network;

import got.conquest.diplomacy.GOTDiplomacyControlService.Result;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** A war button of the command table. DECLARE uses the target pact, goal, waypoint and demand; the others the war id. */
public record C2SCommandTableWarActionPacket(Action action, UUID warId, UUID targetPactId, GOTWarGoal goal,
		String targetWaypoint, long reparationsDemand) {
	private static final UUID NONE = new UUID(0L, 0L);

	public enum Action { DECLARE, SURRENDER, OFFER_WHITE_PEACE, WITHDRAW_WHITE_PEACE, ACCEPT_WHITE_PEACE, ENFORCE_DEMANDS }

	public static C2SCommandTableWarActionPacket declare(UUID targetPactId, GOTWarGoal goal, String targetWaypoint, long reparationsDemand) {
		return new C2SCommandTableWarActionPacket(Action.DECLARE, NONE, targetPactId, goal, targetWaypoint, reparationsDemand);
	}

	public static C2SCommandTableWarActionPacket war(Action action, UUID warId) {
		// Filler values keep every field set for encode; the handler reads only warId for these
		// actions.
		return new C2SCommandTableWarActionPacket(action, warId, NONE, GOTWarGoal.CONQUEST, "", 0L);
	}

	/**
	 * The field order here is the wire format. It is the action, both ids, the goal, the waypoint
	 * capped at 64 characters, and the demand as a full long.
	 */
	public static void encode(C2SCommandTableWarActionPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130068_(packet.action);
		buffer.m_130077_(packet.warId);
		buffer.m_130077_(packet.targetPactId);
		buffer.m_130068_(packet.goal);
		buffer.m_130072_(packet.targetWaypoint, 64);
		buffer.writeLong(packet.reparationsDemand);
	}

	public static C2SCommandTableWarActionPacket decode(FriendlyByteBuf buffer) {
		// Java evaluates constructor arguments left to right, so the reads follow the order encode
		// wrote them; reordering the record's components would break this match.
		return new C2SCommandTableWarActionPacket(buffer.m_130066_(Action.class), buffer.m_130259_(), buffer.m_130259_(),
				buffer.m_130066_(GOTWarGoal.class), buffer.m_130136_(64), buffer.readLong());
	}

	/** GOTWarService checks the pact admin; the answer goes to chat and a refresh snapshot follows either way. */
	public static void handle(C2SCommandTableWarActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) {
				return;
			}
			// Each Action maps to exactly one GOTWarService call, and the exhaustive switch makes
			// a new constant fail to compile until it gets a case.
			Result result = switch (packet.action) {
				case DECLARE -> GOTWarService.declare(player, packet.targetPactId, packet.goal, packet.targetWaypoint, packet.reparationsDemand);
				case SURRENDER -> GOTWarService.surrender(player, packet.warId);
				case OFFER_WHITE_PEACE -> GOTWarService.offerWhitePeace(player, packet.warId);
				case WITHDRAW_WHITE_PEACE -> GOTWarService.withdrawWhitePeace(player, packet.warId);
				case ACCEPT_WHITE_PEACE -> GOTWarService.acceptWhitePeace(player, packet.warId);
				case ENFORCE_DEMANDS -> GOTWarService.enforceDemands(player, packet.warId);
			};
			// The reply carries the same "[Conquest] " prefix as the army actions' replies.
			player.m_213846_(Component.m_237113_("[Conquest] " + result.message()));
			GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CCommandTableBattleDataPacket.fromServer(player, false));
		});
		context.setPacketHandled(true);
	}
}
