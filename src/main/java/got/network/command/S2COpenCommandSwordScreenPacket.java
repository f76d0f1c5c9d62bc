/*
 * Sends the server's view of a player's command-sword state to the client so the command sword
 * screen can open. The compact constructor turns squads into an unmodifiable copy (empty for null)
 * and defaults primedOrder to NONE, so encode writes both without null checks. Squads go on the
 * wire as a count followed by each entry's id, name and member count. decode clamps that count,
 * and handle opens GOTGuiCommandSword only on the client dist.
 */
package got.network.command;

import got.client.gui.GOTGuiCommandSword;
import got.npc.command.EdomaBattlefieldOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2COpenCommandSwordScreenPacket(Mode mode, InteractionHand hand, int selectedCount, EdomaBattlefieldOrder primedOrder, List<SquadView> squads) {
	public enum Mode {
		ASSIGN,
		COMMAND
	}

	/**
	 * One squad row shown in the screen: its id, display name and member count.
	 */
	public record SquadView(UUID id, String name, int count) {
	}

	public S2COpenCommandSwordScreenPacket {
		// List.copyOf also throws NullPointerException if any element is null, so a squad list
		// containing null fails at construction.
		squads = squads == null ? List.of() : List.copyOf(squads);
		primedOrder = primedOrder == null ? EdomaBattlefieldOrder.NONE : primedOrder;
	}

	public static void encode(S2COpenCommandSwordScreenPacket packet, FriendlyByteBuf buf) {
		buf.m_130068_(packet.mode);
		buf.m_130068_(packet.hand);
		buf.m_130130_(packet.selectedCount);
		buf.m_130068_(packet.primedOrder);
		buf.m_130130_(packet.squads.size());
		for (SquadView squad : packet.squads) {
			buf.m_130077_(squad.id);
			// The 32 limit here must match the read limit in decode, or names near the limit fail
			// to round-trip.
			buf.m_130072_(squad.name, 32);
			buf.m_130130_(squad.count);
		}
	}

	public static S2COpenCommandSwordScreenPacket decode(FriendlyByteBuf buf) {
		Mode mode = buf.m_130066_(Mode.class);
		InteractionHand hand = buf.m_130066_(InteractionHand.class);
		int selected = buf.m_130242_();
		EdomaBattlefieldOrder order = buf.m_130066_(EdomaBattlefieldOrder.class);
		// The squad count is held to 0..64: 100 reads as 64 and -5 reads as 0, and entries past
		// the 64th are left unread.
		int size = Math.max(0, Math.min(64, buf.m_130242_()));
		List<SquadView> squads = new ArrayList<>(size);
		for (int index = 0; index < size; index++) {
			squads.add(new SquadView(buf.m_130259_(), buf.m_130136_(32), buf.m_130242_()));
		}
		return new S2COpenCommandSwordScreenPacket(mode, hand, selected, order, squads);
	}

	public static void handle(S2COpenCommandSwordScreenPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		// The nested supplier defers touching the client GUI class until the client dist is
		// confirmed.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GOTGuiCommandSword.open(packet)));
		context.setPacketHandled(true);
	}
}
