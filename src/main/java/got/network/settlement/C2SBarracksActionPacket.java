/*
 * Client request to queue or cancel barracks training at a block position. queue carries a
 * template and quantity with no order id; cancel carries the order id with an empty template and
 * zero quantity. encode writes a presence flag before the optional UUID, and decode reads that
 * flag to know whether a UUID follows. After either action, handle sends the result message to the
 * player and sends a fresh barracks screen packet back.
 */
package got.network.settlement;

import got.conquest.military.GOTBarracksTrainingService;
import got.conquest.military.GOTPactMilitaryService;
import got.network.GOTNetwork;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2SBarracksActionPacket(BlockPos pos, Action action, String template, int quantity, UUID order) {
	public static C2SBarracksActionPacket queue(BlockPos pos, String template, int quantity) {
		return new C2SBarracksActionPacket(pos, Action.QUEUE, template, quantity, null);
	}

	public static C2SBarracksActionPacket cancel(BlockPos pos, UUID order) {
		return new C2SBarracksActionPacket(pos, Action.CANCEL, "", 0, order);
	}

	public enum Action {
		QUEUE,
		CANCEL
	}

	public static void encode(C2SBarracksActionPacket packet, FriendlyByteBuf buf) {
		buf.m_130064_(packet.pos);
		buf.m_130068_(packet.action);
		// The 160 limit must match the read in decode; a null template is written as "".
		buf.m_130072_(packet.template == null ? "" : packet.template, 160);
		// A negative quantity is written as 0, e.g. -3 becomes 0; decode does not re-check the
		// value.
		buf.m_130130_(Math.max(0, packet.quantity));
		buf.writeBoolean(packet.order != null);
		if (packet.order != null) {
			buf.m_130077_(packet.order);
		}
	}

	public static C2SBarracksActionPacket decode(FriendlyByteBuf buf) {
		return new C2SBarracksActionPacket(buf.m_130135_(), buf.m_130066_(Action.class), buf.m_130136_(160), buf.m_130242_(), buf.readBoolean() ? buf.m_130259_() : null);
	}

	public static void handle(C2SBarracksActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) return;
			// With only two actions, anything other than QUEUE is CANCEL, which uses the order id
			// and ignores template and quantity.
			GOTPactMilitaryService.ActionResult result = packet.action == Action.QUEUE
				? GOTBarracksTrainingService.queue(player, packet.pos, packet.template, packet.quantity)
				: GOTBarracksTrainingService.cancel(player, packet.pos, packet.order);
			player.m_213846_(Component.m_237113_(result.message()));
			// The screen data is resent whether or not the action succeeded, so the client sees
			// the current queue either way.
			GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2COpenBarracksScreenPacket.fromServer(player, packet.pos, false));
		});
		context.setPacketHandled(true);
	}
}
