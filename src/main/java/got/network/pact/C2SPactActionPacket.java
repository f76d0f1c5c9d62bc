/*
 * Takes pact administration requests from the client and applies them to GOTPactSavedData on the
 * server thread. handle sends each action to create, invite, accept or leave. Each checks its
 * conditions in order and returns the chat line for the sender. Afterwards the sender always gets
 * a new S2CPactDataPacket. Accepting an invitation updates settlement ownership for the player,
 * and leaving also releases hired troops and workers for each member who loses the pact.
 */
package got.network.pact;

import got.conquest.economy.GOTPactWorkerService;
import got.conquest.military.GOTPactMilitaryService;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.network.GOTNetwork;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Client request from the Pact Administration screen. The text is the new pact's name for CREATE,
 * a player name for INVITE and the inviting pact's name for ACCEPT; REFRESH and LEAVE ignore it.
 */
public record C2SPactActionPacket(Action action, String text) {
	public enum Action { REFRESH, CREATE, INVITE, ACCEPT, LEAVE }

	/**
	 * The text is empty because REFRESH ignores it.
	 */
	public static C2SPactActionPacket refresh() {
		return new C2SPactActionPacket(Action.REFRESH, "");
	}

	public static void encode(C2SPactActionPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130068_(packet.action);
		buffer.m_130072_(packet.text, 128);
	}

	public static C2SPactActionPacket decode(FriendlyByteBuf buffer) {
		return new C2SPactActionPacket(buffer.m_130066_(Action.class), buffer.m_130136_(128));
	}

	/**
	 * Every action except REFRESH answers in chat, and the sender always gets a fresh snapshot,
	 * also after a refusal.
	 */
	public static void handle(C2SPactActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		var context = contextSupplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Without a sender player nothing is changed and no snapshot is sent.
			if (player == null)
				return;
			// REFRESH gives a null answer, so it sends no chat line, only the snapshot.
			String answer = switch (packet.action) {
				case REFRESH -> null;
				// The text is trimmed first, so " North " becomes "North" and a name of only
				// spaces becomes empty, which create refuses.
				case CREATE -> create(player, packet.text.trim());
				case INVITE -> invite(player, packet.text.trim());
				case ACCEPT -> accept(player, packet.text.trim());
				case LEAVE -> leave(player);
			};
			if (answer != null)
				player.m_213846_(Component.m_237113_(answer));
			GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CPactDataPacket.fromServer(player));
		});
		context.setPacketHandled(true);
	}

	private static String create(ServerPlayer player, String name) {
		GOTPactSavedData pacts = GOTPactSavedData.get(player.f_8924_);
		if (name.isEmpty())
			return "Enter a name for the new Pact.";
		// An empty name is refused before membership is checked, and a taken name after it. The
		// reply uses the name of the pact that was created.
		if (pacts.pactFor(player.m_20148_()).isPresent())
			return "You are already in a Pact. Leave it before founding another.";
		if (pacts.named(name).isPresent())
			return "A Pact named " + name + " already exists.";
		return "You founded the Pact " + pacts.create(player.m_20148_(), name).name() + ".";
	}

	private static String invite(ServerPlayer player, String name) {
		GOTPactSavedData pacts = GOTPactSavedData.get(player.f_8924_);
		GOTPact pact = pacts.pactFor(player.m_20148_()).orElse(null);
		if (pact == null)
			return "You are not in a Pact.";
		if (!pact.canManage(player.m_20148_()))
			return "Only the Pact owner or an admin may invite players.";
		// Only online players can be invited. The name is looked up in the server's player list.
		ServerPlayer target = player.f_8924_.m_6846_().m_11255_(name);
		if (target == null)
			return "No online player is named " + name + ".";
		if (pacts.pactFor(target.m_20148_()).isPresent())
			return target.m_36316_().getName() + " is already in a Pact.";
		// The invitation is recorded before the target is told, so the target can accept at once.
		pacts.invite(pact.id(), target.m_20148_());
		target.m_213846_(Component.m_237113_(player.m_36316_().getName() + " invited you to the Pact " + pact.name()
				+ ". Accept it under Pact Administration in a Town Hall."));
		return "Invited " + target.m_36316_().getName() + " to " + pact.name() + ".";
	}

	private static String accept(ServerPlayer player, String pactName) {
		GOTPactSavedData pacts = GOTPactSavedData.get(player.f_8924_);
		if (pacts.pactFor(player.m_20148_()).isPresent())
			return "You are already in a Pact.";
		Optional<GOTPact> pact = pacts.named(pactName);
		// An unknown pact name and a missing invitation get the same reply. accept returning false
		// means no invitation.
		if (pact.isEmpty() || !pacts.accept(player.m_20148_(), pact.get().id()))
			return "You have no invitation from a Pact named " + pactName + ".";
		// Settlement ownership is updated only after the player has joined.
		GOTSettlementOwnershipService.onMembershipChanged(player.f_8924_, player.m_20148_());
		return "You joined the Pact " + pact.get().name() + ".";
	}

	private static String leave(ServerPlayer player) {
		GOTPact pact = GOTPactSavedData.get(player.f_8924_).leave(player.m_20148_()).orElse(null);
		if (pact == null)
			return "You are not in a Pact.";
		// Leaving as the owner disbands the pact rather than just taking the player out.
		boolean disbanded = pact.owner().equals(player.m_20148_());
		// A disbanded pact leaves every member without one.
		for (UUID member : disbanded ? List.copyOf(pact.members()) : List.of(player.m_20148_())) {
			GOTSettlementOwnershipService.onMembershipChanged(player.f_8924_, member);
			// For each affected member, hired units and workers tied to this pact are released,
			// after the settlement update.
			GOTPactMilitaryService.releaseHiredForOwner(player.f_8924_, pact.id(), member);
			GOTPactWorkerService.releaseWorkersForOwner(player.f_8924_, pact.id(), member);
		}
		if (disbanded)
			return "You disbanded the Pact " + pact.name() + ".";
		return "You left the Pact " + pact.name() + ".";
	}
}
