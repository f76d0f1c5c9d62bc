/*
 * A client-to-server record for the command table's army actions. Each factory fills only the
 * fields its Action needs, and encode and decode move all fields in one fixed order. On the
 * server, handle passes the fields to the matching GOTPactArmyService method. It then posts the
 * result message to the sender's chat and sends back a fresh S2CCommandTableBattleDataPacket.
 */
package got.network;

import got.conquest.military.GOTPactArmyService;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * An army button of the command table or a route picked on the strategic map. Fields an action
 * does not use hold NONE, "" or empty collections.
 */
public record C2SCommandTableArmyActionPacket(Action action, UUID armyId, UUID otherArmyId, String site, String name,
		Map<String, Integer> troops, List<String> route) {
	private static final UUID NONE = new UUID(0L, 0L);

	public enum Action { MUSTER, REINFORCE, SPLIT, MERGE, DISBAND, PLAN_ROUTE, CLEAR_ROUTE }

	public static C2SCommandTableArmyActionPacket muster(String waypoint, String armyName, Map<String, Integer> troops) {
		// The waypoint travels in site, and muster is the only factory that sets site.
		return new C2SCommandTableArmyActionPacket(Action.MUSTER, NONE, NONE, waypoint, armyName, troops, List.of());
	}

	public static C2SCommandTableArmyActionPacket reinforce(UUID armyId, Map<String, Integer> troops) {
		return new C2SCommandTableArmyActionPacket(Action.REINFORCE, armyId, NONE, "", "", troops, List.of());
	}

	public static C2SCommandTableArmyActionPacket split(UUID armyId, String newName, Map<String, Integer> troops) {
		// For SPLIT, name carries the name given for the new army.
		return new C2SCommandTableArmyActionPacket(Action.SPLIT, armyId, NONE, "", newName, troops, List.of());
	}

	public static C2SCommandTableArmyActionPacket merge(UUID armyId, UUID otherArmyId) {
		return new C2SCommandTableArmyActionPacket(Action.MERGE, armyId, otherArmyId, "", "", Map.of(), List.of());
	}

	public static C2SCommandTableArmyActionPacket disband(UUID armyId) {
		return new C2SCommandTableArmyActionPacket(Action.DISBAND, armyId, NONE, "", "", Map.of(), List.of());
	}

	public static C2SCommandTableArmyActionPacket route(UUID armyId, List<String> route) {
		// List.copyOf copies the route and rejects null nodes, so later changes to the caller's
		// list do not reach the packet.
		return new C2SCommandTableArmyActionPacket(Action.PLAN_ROUTE, armyId, NONE, "", "", Map.of(), List.copyOf(route));
	}

	public static C2SCommandTableArmyActionPacket clearRoute(UUID armyId) {
		return new C2SCommandTableArmyActionPacket(Action.CLEAR_ROUTE, armyId, NONE, "", "", Map.of(), List.of());
	}

	/**
	 * Writes in the order decode reads. That order is the action, both ids, site capped at 64
	 * characters, and name at 128. Then comes a count-prefixed list of troop key and count pairs,
	 * followed by a count-prefixed list of route nodes capped at 64.
	 */
	public static void encode(C2SCommandTableArmyActionPacket packet, FriendlyByteBuf buffer) {
		buffer.m_130068_(packet.action);
		buffer.m_130077_(packet.armyId);
		buffer.m_130077_(packet.otherArmyId);
		buffer.m_130072_(packet.site, 64);
		buffer.m_130072_(packet.name, 128);
		buffer.m_130130_(packet.troops.size());
		packet.troops.forEach((key, count) -> {
			buffer.m_130072_(key, 128);
			buffer.m_130130_(count);
		});
		buffer.m_130130_(packet.route.size());
		packet.route.forEach(node -> buffer.m_130072_(node, 64));
	}

	public static C2SCommandTableArmyActionPacket decode(FriendlyByteBuf buffer) {
		Action action = buffer.m_130066_(Action.class);
		UUID armyId = buffer.m_130259_();
		UUID otherArmyId = buffer.m_130259_();
		String site = buffer.m_130136_(64);
		String name = buffer.m_130136_(128);
		LinkedHashMap<String, Integer> troops = new LinkedHashMap<>();
		// At most 64 troop entries and 64 route nodes are read. Troops go into a LinkedHashMap, so
		// their order is kept and a repeated key keeps its last count.
		for (int i = Math.min(64, buffer.m_130242_()); i > 0; i--) {
			troops.put(buffer.m_130136_(128), buffer.m_130242_());
		}
		ArrayList<String> route = new ArrayList<>();
		for (int i = Math.min(64, buffer.m_130242_()); i > 0; i--) {
			route.add(buffer.m_130136_(64));
		}
		return new C2SCommandTableArmyActionPacket(action, armyId, otherArmyId, site, name, troops, route);
	}

	public static void handle(C2SCommandTableArmyActionPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The work runs later on the server thread, while setPacketHandled below runs at once.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Without a sender player there is nobody to act for or answer.
			if (player == null) {
				return;
			}
			// A switch expression over an enum must be exhaustive, so a new Action constant fails
			// to compile until it gets a case here.
			GOTPactArmyService.Result result = switch (packet.action) {
				case MUSTER -> GOTPactArmyService.muster(player, packet.site, packet.name, packet.troops);
				case REINFORCE -> GOTPactArmyService.reinforce(player, packet.armyId, packet.troops);
				case SPLIT -> GOTPactArmyService.split(player, packet.armyId, packet.name, packet.troops);
				case MERGE -> GOTPactArmyService.merge(player, packet.armyId, packet.otherArmyId);
				case DISBAND -> GOTPactArmyService.disband(player, packet.armyId);
				case PLAN_ROUTE -> GOTPactArmyService.planRoute(player, packet.armyId, packet.route);
				case CLEAR_ROUTE -> GOTPactArmyService.clearRoute(player, packet.armyId);
			};
			player.m_213846_(Component.m_237113_("[Conquest] " + result.message()));
			// The snapshot is sent whatever the result, so the sender also gets fresh data after
			// an action fails.
			GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CCommandTableBattleDataPacket.fromServer(player, false));
		});
		context.setPacketHandled(true);
	}
}
