/*
 * Carries a command-sword menu choice from the client to the server and applies it there. The
 * three factory methods fill unused fields with the NONE squad sentinel and
 * EdomaBattlefieldOrder.NONE. encode puts the same fillers in place of null, and decode reads the
 * four fields back in the order encode wrote them. On the main thread, handle drops the packet
 * unless the sender holds a GOTCommandSwordItem in the named hand, then dispatches on action to
 * the sword and selection services.
 */
package got.network.command;

import got.GOTCommandSwordItem;
import got.npc.command.EdomaBattlefieldOrder;
import got.npc.command.EdomaCommandSelectionService;
import got.npc.command.EdomaCommandSwordService;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.network.NetworkEvent;

public record C2SCommandSwordActionPacket(InteractionHand hand, Action action, UUID squadId, EdomaBattlefieldOrder order) {
	/**
	 * Sentinel for "no squad": encode writes it in place of a null squadId, and ASSIGN_EXISTING
	 * does nothing when it arrives.
	 */
	private static final UUID NONE = new UUID(0L, 0L);

	public enum Action {
		ASSIGN_EXISTING,
		CREATE_AND_ASSIGN,
		REMOVE_FROM_SQUAD,
		CLEAR_SELECTION,
		PRIME_ORDER,
		CLEAR_PRIMED_ORDER
	}

	public static C2SCommandSwordActionPacket simple(InteractionHand hand, Action action) {
		return new C2SCommandSwordActionPacket(hand, action, NONE, EdomaBattlefieldOrder.NONE);
	}

	public static C2SCommandSwordActionPacket assign(InteractionHand hand, UUID squadId) {
		return new C2SCommandSwordActionPacket(hand, Action.ASSIGN_EXISTING, squadId, EdomaBattlefieldOrder.NONE);
	}

	public static C2SCommandSwordActionPacket prime(InteractionHand hand, EdomaBattlefieldOrder order) {
		return new C2SCommandSwordActionPacket(hand, Action.PRIME_ORDER, NONE, order);
	}

	public static void encode(C2SCommandSwordActionPacket packet, FriendlyByteBuf buf) {
		buf.m_130068_(packet.hand);
		buf.m_130068_(packet.action);
		// Nulls are swapped for the sentinels before writing, so every packet puts the same four
		// fields on the wire.
		buf.m_130077_(packet.squadId == null ? NONE : packet.squadId);
		buf.m_130068_(packet.order == null ? EdomaBattlefieldOrder.NONE : packet.order);
	}

	public static C2SCommandSwordActionPacket decode(FriendlyByteBuf buf) {
		return new C2SCommandSwordActionPacket(buf.m_130066_(InteractionHand.class), buf.m_130066_(Action.class), buf.m_130259_(),
				buf.m_130066_(EdomaBattlefieldOrder.class));
	}

	public static void handle(C2SCommandSwordActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// The held item is checked on the server, so a sender whose named hand holds anything
			// other than a command sword changes nothing.
			if (player == null || !(player.m_21120_(packet.hand).m_41720_() instanceof GOTCommandSwordItem)) {
				return;
			}
			switch (packet.action) {
				case ASSIGN_EXISTING -> {
					// Guards against a packet built by simple() or prime(), whose squadId is the
					// sentinel, being treated as a real squad.
					if (!NONE.equals(packet.squadId)) {
						EdomaCommandSwordService.assignSelectedToExisting(player, packet.squadId);
					}
				}
				case CREATE_AND_ASSIGN -> EdomaCommandSwordService.createAndAssignSelected(player);
				case REMOVE_FROM_SQUAD -> EdomaCommandSwordService.clearSelectedSquad(player);
				case CLEAR_SELECTION -> EdomaCommandSelectionService.clearSelection(player);
				case PRIME_ORDER -> EdomaCommandSwordService.primeOrder(player, packet.order);
				// Clearing reuses primeOrder with NONE rather than a separate service call, so
				// both paths share the same state update.
				case CLEAR_PRIMED_ORDER -> EdomaCommandSwordService.primeOrder(player, EdomaBattlefieldOrder.NONE);
			}
		});
		// Marked handled right away; the queued lambda runs later on the server thread.
		context.setPacketHandled(true);
	}
}
