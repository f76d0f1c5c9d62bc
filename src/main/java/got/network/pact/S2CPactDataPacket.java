/*
 * Builds the Pact Administration snapshot for one player on the server and shows it on the client.
 * fromServer turns member UUIDs into names and invitation pact ids into pact names. encode and
 * decode send the pact name, the manage flag and the two name lists in that order. handle passes
 * the result only to an open GOTGuiPacts screen.
 */
package got.network.pact;

import got.client.gui.GOTGuiPacts;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The viewer's pact (an empty name when none), its member names with the owner first, and the
 * names of the pacts that invited the viewer.
 */
public record S2CPactDataPacket(String pactName, boolean canManage, List<String> members, List<String> invitations) {
	public static S2CPactDataPacket fromServer(ServerPlayer player) {
		GOTPactSavedData pacts = GOTPactSavedData.get(player.f_8924_);
		GOTPact pact = pacts.pactFor(player.m_20148_()).orElse(null);
		ArrayList<String> members = new ArrayList<>();
		// Members keep the order of pact.members().
		if (pact != null)
			for (UUID member : pact.members())
				members.add(name(player.f_8924_, member));
		ArrayList<String> invitations = new ArrayList<>();
		for (UUID pactId : pacts.invitations(player.m_20148_()))
			pacts.pact(pactId).ifPresent(inviter -> invitations.add(inviter.name()));
		// canManage is false for a player without a pact.
		return new S2CPactDataPacket(pact == null ? "" : pact.name(), pact != null && pact.canManage(player.m_20148_()),
				List.copyOf(members), List.copyOf(invitations));
	}

	/**
	 * Players the server never saw are shown by their UUID.
	 */
	private static String name(MinecraftServer server, UUID playerId) {
		return server.m_129927_().m_11002_(playerId).map(profile -> profile.getName()).orElse(playerId.toString());
	}

	/**
	 * This order must match the reads in decode.
	 */
	public static void encode(S2CPactDataPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130072_(packet.pactName, 128);
		buffer.writeBoolean(packet.canManage);
		writeNames(buffer, packet.members);
		writeNames(buffer, packet.invitations);
	}

	public static S2CPactDataPacket decode(FriendlyByteBuf buffer) {
		// Constructor arguments are evaluated left to right, so the reads follow the order encode
		// wrote them in.
		return new S2CPactDataPacket(buffer.m_130136_(128), buffer.readBoolean(), readNames(buffer), readNames(buffer));
	}

	private static void writeNames(FriendlyByteBuf buffer, List<String> names) {
		// The count comes first, then each name.
		buffer.m_130130_(names.size());
		for (String name : names)
			buffer.m_130072_(name, 128);
	}

	private static List<String> readNames(FriendlyByteBuf buffer) {
		int count = buffer.m_130242_();
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < count; i++)
			names.add(buffer.m_130136_(128));
		// Returns an unmodifiable copy; a count of zero gives an empty list.
		return List.copyOf(names);
	}

	/**
	 * Only an open Pact Administration screen takes the snapshot; the screen is never opened from
	 * here.
	 */
	public static void handle(S2CPactDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// Queued for the main thread, and run only on the client, where the screen classes exist.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			if (Minecraft.m_91087_().f_91080_ instanceof GOTGuiPacts screen)
				screen.updateSnapshot(packet);
		}));
		context.setPacketHandled(true);
	}
}
