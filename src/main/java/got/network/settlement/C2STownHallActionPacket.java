/*
 * Handles Town Hall panel actions from the client: upgrading the hall, refreshing its data,
 * opening diplomacy, or opening a managed facility's screen. Guards run in a fixed order, which
 * sets what each action needs. Every action needs the player near the hall. Diplomacy and facility
 * opening also need an upgraded hall. Diplomacy then needs Pact membership and a matching Pact,
 * and facility opening needs management rights. Each failed guard messages the player and stops.
 */
package got.network.settlement;

import got.GOTTownHallBlockEntity;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.conquest.workforce.GOTWorksiteType;
import got.network.GOTNetwork;
import got.pact.GOTPact;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2STownHallActionPacket(BlockPos pos, Action action, BlockPos facilityPos, GOTWorksiteType facilityType) {
	public enum Action {
		UPGRADE,
		OPEN_FACILITY,
		OPEN_DIPLOMACY,
		REFRESH
	}

	public static C2STownHallActionPacket upgrade(BlockPos hallPos) {
		// Only OPEN_FACILITY reads facilityPos and facilityType; the other factories set fixed
		// values so encode always has all four fields to write.
		return new C2STownHallActionPacket(hallPos, Action.UPGRADE, BlockPos.f_121853_, GOTWorksiteType.FARM);
	}

	public static C2STownHallActionPacket refresh(BlockPos hallPos) {
		return new C2STownHallActionPacket(hallPos, Action.REFRESH, BlockPos.f_121853_, GOTWorksiteType.FARM);
	}

	public static C2STownHallActionPacket diplomacy(BlockPos hallPos) {
		return new C2STownHallActionPacket(hallPos, Action.OPEN_DIPLOMACY, BlockPos.f_121853_, GOTWorksiteType.FARM);
	}

	public static C2STownHallActionPacket open(BlockPos hallPos, BlockPos facilityPos, GOTWorksiteType facilityType) {
		return new C2STownHallActionPacket(hallPos, Action.OPEN_FACILITY, facilityPos, facilityType);
	}

	public static void encode(C2STownHallActionPacket packet, FriendlyByteBuf buf) {
		buf.m_130064_(packet.pos);
		buf.m_130068_(packet.action);
		buf.m_130064_(packet.facilityPos);
		buf.m_130068_(packet.facilityType);
	}

	public static C2STownHallActionPacket decode(FriendlyByteBuf buf) {
		return new C2STownHallActionPacket(buf.m_130135_(), buf.m_130066_(Action.class), buf.m_130135_(), buf.m_130066_(GOTWorksiteType.class));
	}

	public static void handle(C2STownHallActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			// The ServerLevel binding is needed for the block-entity and facility lookups further
			// down.
			if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return;
			// This proximity guard is the one check every action passes through, REFRESH included.
			if (!GOTSettlementAccessService.near(player, packet.pos, 10)) {
				player.m_213846_(Component.m_237113_("Stand near the Town Hall to use centralized settlement management."));
				return;
			}
			// UPGRADE and REFRESH return before the upgraded-hall check below, so both work on a
			// hall that has not been upgraded yet.
			if (packet.action == Action.UPGRADE) {
				GOTSettlementAccessService.UpgradeResult result = GOTSettlementAccessService.upgradeTownHall(player, packet.pos);
				player.m_213846_(Component.m_237113_(result.message()));
				GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CTownHallDataPacket.fromServer(player, packet.pos, false));
				return;
			}
			if (packet.action == Action.REFRESH) {
				GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CTownHallDataPacket.fromServer(player, packet.pos, false));
				return;
			}
			BlockEntity blockEntity = level.m_7702_(packet.pos);
			// A missing or non-hall block entity gives the same message as an un-upgraded hall.
			if (!(blockEntity instanceof GOTTownHallBlockEntity hall) || !hall.upgraded()) {
				player.m_213846_(Component.m_237113_("Upgrade the Town Hall before using centralized settlement administration."));
				return;
			}
			if (packet.action == Action.OPEN_DIPLOMACY) {
				GOTPact pact = GOTSettlementAccessService.pact(player);
				if (pact == null) {
					player.m_213846_(Component.m_237113_("Join a Pact before using Town Hall diplomacy."));
					return;
				}
				// town may be null when the registry holds no record for this dimension and
				// position.
				GOTSettlementTown town = GOTSettlementRegistrySavedData.get(player.f_8924_)
					.town(level.m_46472_().m_135782_(), packet.pos);
				// reconcile runs before the ownership test below, which reads the same town
				// record.
				if (town != null) GOTSettlementOwnershipService.reconcile(player.f_8924_, town);
				// Rejected if the hall's pact id differs from the player's pact, or if a town
				// record exists and the player may not use Pact support there; with no record,
				// only the pact ids are compared.
				if (!pact.id().equals(hall.pactId())
					|| (town != null && !GOTSettlementOwnershipService.canUsePactSupport(player, town))) {
					player.m_213846_(Component.m_237113_("This Town Hall belongs to another Pact."));
					return;
				}
				GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CTownHallDiplomacyDataPacket.fromServer(player, packet.pos));
				return;
			}
			// Diplomacy has already returned, so only facility opening needs management rights.
			if (!GOTSettlementAccessService.canManageAt(player, packet.pos)) {
				player.m_213846_(Component.m_237113_("Only the town owner or a controlling Pact administrator may manage settlement facilities."));
				return;
			}
			// Any request reaching here that is not OPEN_FACILITY, or that has a null or
			// non-managed type, ends with no reply.
			if (packet.action == Action.OPEN_FACILITY && packet.facilityType != null && packet.facilityType.townHallManaged()) {
				// The m_123331_ value between hall and facility is compared with MANAGEMENT_RADIUS
				// squared, e.g. a radius of 16 gives a limit of 256. On failure the hall data is
				// resent so the client drops the stale directory entry.
				if (packet.pos.m_123331_(packet.facilityPos) > GOTSettlementAccessService.MANAGEMENT_RADIUS * GOTSettlementAccessService.MANAGEMENT_RADIUS
					|| !GOTSettlementAccessService.validFacility(level, packet.facilityPos, packet.facilityType)) {
					player.m_213846_(Component.m_237113_("That facility is no longer part of this Town Hall's settlement directory."));
					GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CTownHallDataPacket.fromServer(player, packet.pos, false));
					return;
				}
				// Barracks open through their own screen packet and every other managed type
				// through the generic facility packet; both pass true here, while the refresh
				// paths above pass false.
				if (packet.facilityType == GOTWorksiteType.BARRACKS) {
					GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2COpenBarracksScreenPacket.fromServer(player, packet.facilityPos, true));
				} else {
					GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CSettlementFacilityPacket.fromServer(player, packet.facilityPos, packet.facilityType, true));
				}
			}
		});
		context.setPacketHandled(true);
	}
}
