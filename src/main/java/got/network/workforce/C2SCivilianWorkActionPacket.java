/*
 * Carries a player's request to act on one civilian, given by entity id, from client to server.
 * encode and decode move the id and the chosen Action in a fixed order. handle then turns each
 * Action into one GOTCivilianTrainingService call, passing the sending player and the id: the six
 * TRAIN_ actions each pass one GOTCivilianProfession, and the rest each call their own service
 * method.
 */
package got.network.workforce;

import got.conquest.workforce.GOTCivilianProfession;
import got.conquest.workforce.GOTCivilianTrainingService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public record C2SCivilianWorkActionPacket(int entityId, Action action) {
	/**
	 * Each constant picks exactly one branch of the switch in handle; a constant added here does
	 * nothing until a case for it is added there.
	 */
	public enum Action {
		TRAIN_BUILDER,
		TRAIN_FARMHAND,
		TRAIN_BUILDING_LABORER,
		TRAIN_PRODUCTION_WORKER,
		TRAIN_TAVERN_STAFF,
		TRAIN_FORT_GUARD,
		ASSIGN_WORKSITE,
		ADD_FARM_PLOT,
		CLEAR_FARM_PLOTS,
		CYCLE_PRODUCTION,
		QUEUE_FOUNDATION,
		CLEAR_WORK_ORDER,
		CLEAR_JOB
	}

	public static void encode(C2SCivilianWorkActionPacket packet, FriendlyByteBuf buf) {
		buf.m_130130_(packet.entityId);
		buf.m_130068_(packet.action);
	}

	public static C2SCivilianWorkActionPacket decode(FriendlyByteBuf buf) {
		// Reads the id, then the action, in the same order encode writes them; changing the order
		// on only one side would misread both fields.
		return new C2SCivilianWorkActionPacket(buf.m_130242_(), buf.m_130066_(Action.class));
	}

	public static void handle(C2SCivilianWorkActionPacket packet, Supplier<NetworkEvent.Context> ctxSupplier) {
		NetworkEvent.Context context = ctxSupplier.get();
		// The service calls run in the queued work rather than directly in the handler that
		// receives the packet.
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// Without a sending player the request is dropped, since every service call needs one.
			if (player == null) {
				return;
			}

			switch (packet.action) {
				case TRAIN_BUILDER -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.BUILDER);
				case TRAIN_FARMHAND -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.FARMHAND);
				case TRAIN_BUILDING_LABORER -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.BUILDING_LABORER);
				case TRAIN_PRODUCTION_WORKER -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.PRODUCTION_WORKER);
				case TRAIN_TAVERN_STAFF -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.TAVERN_STAFF);
				case TRAIN_FORT_GUARD -> GOTCivilianTrainingService.train(player, packet.entityId, GOTCivilianProfession.FORT_GUARD);
				case ASSIGN_WORKSITE -> GOTCivilianTrainingService.assignWorksite(player, packet.entityId);
				case ADD_FARM_PLOT -> GOTCivilianTrainingService.beginFarmPlotBinding(player, packet.entityId);
				case CLEAR_FARM_PLOTS -> GOTCivilianTrainingService.clearFarmPlots(player, packet.entityId);
				case CYCLE_PRODUCTION -> GOTCivilianTrainingService.cycleProduction(player, packet.entityId);
				case QUEUE_FOUNDATION -> GOTCivilianTrainingService.queueFoundation(player, packet.entityId);
				case CLEAR_WORK_ORDER -> GOTCivilianTrainingService.clearWorkOrder(player, packet.entityId);
				case CLEAR_JOB -> GOTCivilianTrainingService.clearJob(player, packet.entityId);
			}
		});
		// The packet is marked handled at once, before the queued work has run.
		context.setPacketHandled(true);
	}
}
