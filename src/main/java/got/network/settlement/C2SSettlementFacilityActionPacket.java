/*
 * Lets a settlement manager apply a facility upgrade: hunting at a farm, or a melee, armor or
 * ranged equipment scroll at a smithy. handle checks management rights, then facility access. Each
 * failure sends its own message and ends with no screen refresh. Otherwise it pairs action with
 * worksite type to pick the upgrade, messages the result or "No change.", and resends the facility
 * data.
 */
package got.network.settlement;

import got.conquest.military.GOTMilitaryEquipmentService;
import got.conquest.military.GOTMilitaryEquipmentUpgrade;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.workforce.GOTWorksiteType;
import got.network.GOTNetwork;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public record C2SSettlementFacilityActionPacket(BlockPos pos, GOTWorksiteType type, Action action) {
	public enum Action {
		FARM_HUNTING,
		SMITH_MELEE,
		SMITH_ARMOR,
		SMITH_RANGED
	}

	public static void encode(C2SSettlementFacilityActionPacket packet, FriendlyByteBuf buf) {
		buf.m_130064_(packet.pos);
		buf.m_130068_(packet.type);
		buf.m_130068_(packet.action);
	}

	public static C2SSettlementFacilityActionPacket decode(FriendlyByteBuf buf) {
		return new C2SSettlementFacilityActionPacket(buf.m_130135_(), buf.m_130066_(GOTWorksiteType.class), buf.m_130066_(Action.class));
	}

	public static void handle(C2SSettlementFacilityActionPacket packet, Supplier<NetworkEvent.Context> supplier) {
		NetworkEvent.Context context = supplier.get();
		context.enqueueWork(() -> {
			ServerPlayer player = context.getSender();
			if (player == null) return;
			// Stays as the reply when action and type do not pair, e.g. SMITH_MELEE sent with
			// FARM, or FARM_HUNTING sent with SMITHY.
			String msg = "No change.";
			if (!GOTSettlementAccessService.canManageAt(player, packet.pos)) {
				player.m_213846_(Component.m_237113_("Only the town owner or a controlling Pact administrator may manage settlement upgrades."));
				return;
			}
			if (!GOTSettlementAccessService.canAccessFacility(player, packet.pos, packet.type)) {
				player.m_213846_(Component.m_237113_("That facility is not accessible."));
				return;
			}
			// Both fields must match; FARM_HUNTING for a non-farm type falls to the smithy branch
			// or to no change.
			if (packet.action == Action.FARM_HUNTING && packet.type == GOTWorksiteType.FARM) {
				msg = GOTSettlementAccessService.upgradeFarmHunting(player, packet.pos).message();
			} else if (packet.type == GOTWorksiteType.SMITHY) {
				GOTMilitaryEquipmentUpgrade kind = switch (packet.action) {
					case SMITH_MELEE -> GOTMilitaryEquipmentUpgrade.MELEE;
					case SMITH_ARMOR -> GOTMilitaryEquipmentUpgrade.ARMOR;
					case SMITH_RANGED -> GOTMilitaryEquipmentUpgrade.RANGED;
					// FARM_HUNTING at a smithy lands here, so no scroll is applied and the default
					// message is sent.
					default -> null;
				};
				if (kind != null) {
					msg = GOTMilitaryEquipmentService.applyBestScroll(player, packet.pos, kind).message();
				}
			}
			player.m_213846_(Component.m_237113_(msg));
			// The facility screen is refreshed even on "No change.", so the client always gets
			// current server state after a permitted action.
			GOTNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), S2CSettlementFacilityPacket.fromServer(player, packet.pos, packet.type, false));
		});
		context.setPacketHandled(true);
	}
}
