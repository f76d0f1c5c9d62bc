/*
 * An empty client request. On the server, its handler sends the sending player a fresh
 * S2CCommandTableBattleDataPacket through GOTNetwork.CHANNEL.
 */
package got.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** Asked by an open command table every 40 ticks and by its Refresh button; answered with a refresh snapshot. */
public record C2SRequestCommandTableBattleDataPacket() {
	/**
	 * The record has no fields, so nothing is written and decode reads nothing back.
	 */
	public static void encode(C2SRequestCommandTableBattleDataPacket packet, FriendlyByteBuf buffer) {
	}

	public static C2SRequestCommandTableBattleDataPacket decode(FriendlyByteBuf buffer) {
		return new C2SRequestCommandTableBattleDataPacket();
	}

	public static void handle(C2SRequestCommandTableBattleDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// A null sender gets no reply.
			if (player != null) {
				GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CCommandTableBattleDataPacket.fromServer(player, false));
			}
		});
		context.setPacketHandled(true);
	}
}
