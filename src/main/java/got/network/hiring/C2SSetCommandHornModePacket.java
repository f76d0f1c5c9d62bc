/*
 * Asks the server to run a command-horn mode with the item in a given hand. On the main thread,
 * handle resolves the sender, requires a GOTCommandHornItem in that hand, and passes the stack and
 * mode to GOTCommandHornService.execute.
 */
package got.network.hiring;

import got.GOTCommandHornItem;
import got.npc.hiring.command.GOTCommandHornMode;
import got.npc.hiring.command.GOTCommandHornService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;

public record C2SSetCommandHornModePacket(InteractionHand hand, GOTCommandHornMode mode) {
	public static void encode(C2SSetCommandHornModePacket packet, FriendlyByteBuf buf) {
		buf.m_130068_(packet.hand);
		buf.m_130068_(packet.mode);
	}

	public static C2SSetCommandHornModePacket decode(FriendlyByteBuf buf) {
		return new C2SSetCommandHornModePacket(buf.m_130066_(InteractionHand.class), buf.m_130066_(GOTCommandHornMode.class));
	}

	public static void handle(C2SSetCommandHornModePacket packet, Supplier<NetworkEvent.Context> ctx) {
		ctx.get().enqueueWork(() -> {
			ServerPlayer player = ctx.get().getSender();
			if (player == null) {
				return;
			}
			ItemStack stack = player.m_21120_(packet.hand);
			// The item check runs on the server, so a mode sent while the hand holds anything else
			// is ignored.
			if (!(stack.m_41720_() instanceof GOTCommandHornItem)) {
				return;
			}
			GOTCommandHornService.execute(player, stack, packet.mode);
		});
		// Marked handled before the queued work runs.
		ctx.get().setPacketHandled(true);
	}
}
