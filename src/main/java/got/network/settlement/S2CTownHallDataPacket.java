/*
 * Builds a snapshot of a town hall for one player on the server, writes it to a buffer, rebuilds
 * it on the client and opens the town hall screen with it. fromServer first reconciles ownership
 * of any town at the hall and may register the hall's storage for the viewer's pact. It then
 * collects managed facilities, but only for an upgraded hall, and pact-wide treasury, stockpile
 * and military upkeep figures, but only when the player has a pact. encode and decode must keep
 * exactly the same field order, because the buffer carries no field names. handle defers opening
 * the screen to the client's main thread.
 */
package got.network.settlement;

import got.GOTTownHallBlockEntity;
import got.client.gui.GOTGuiTownHall;
import got.conquest.economy.GOTPactEconomyService;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.military.GOTMilitaryUpkeepService;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Immutable snapshot. When the hall is not upgraded the facility list is empty, and when the
 * player has no pact every numeric field is zero.
 */
public record S2CTownHallDataPacket(BlockPos pos, boolean upgraded, boolean canManage, List<FacilityView> facilities,
		long treasury, long food, long livestock, long ore, long metal, long coal, long wood,
		long militaryFoodUpkeep, long militaryLivestockUpkeep, int undersuppliedArmies, int garrisonSupplyDeficitDays) {
	public static S2CTownHallDataPacket fromServer(ServerPlayer player, BlockPos pos, boolean open) {
		// The town is looked up by the player's dimension id and the hall position. Ownership is
		// reconciled before any pact data is read, so the snapshot reflects the current owner.
		GOTSettlementTown existingTown = GOTSettlementRegistrySavedData.get(player.f_8924_).town(player.m_9236_().m_46472_().m_135782_(), pos);
		if (existingTown != null) {
			GOTSettlementOwnershipService.reconcile(player.f_8924_, existingTown);
		}
		GOTPact pact = GOTSettlementAccessService.pact(player);
		boolean upgraded = player.m_9236_().m_7702_(pos) instanceof GOTTownHallBlockEntity be && be.upgraded();
		// Managing needs both the access check and proximity, so a player with rights who stands
		// beyond distance 10 still gets a read-only view.
		boolean manage = GOTSettlementAccessService.canManageAt(player, pos) && GOTSettlementAccessService.near(player, pos, 10);
		// Register the hall's storage when it is unclaimed in a new town or already belongs to the viewer's pact
		if (upgraded && pact != null && player.m_9236_() instanceof ServerLevel level
				&& player.m_9236_().m_7702_(pos) instanceof GOTTownHallBlockEntity hall
				&& (existingTown == null && hall.pactId() == null || pact.id().equals(hall.pactId()))) {
			// Because && binds tighter than ||, the condition reads as (no town and no hall pact)
			// or (hall pact equals the viewer's pact). registerTownHall reports whether the
			// storage could be made physical.
			boolean physical = GOTStrategicStorageService.registerTownHall(player.f_8924_, pact.id(), level, pos);
			// The warning is sent only when open is true, so requests that pass false do not
			// repeat it.
			if (open && !physical) player.m_213846_(Component.m_237113_("Physical stockpile migration is waiting for more managed chest/barrel capacity. Legacy resources remain preserved until they can all be materialized."));
		}
		// These defaults are what the client receives for a non-upgraded hall or for a player
		// without a pact.
		List<FacilityView> views = List.of();
		int undersupplied = 0, garrisonDeficit = 0;
		long treasury = 0, food = 0, livestock = 0, ore = 0, metal = 0, coal = 0, wood = 0, foodUpkeep = 0, livestockUpkeep = 0;
		if (upgraded && player.m_9236_() instanceof ServerLevel level) {
			ArrayList<FacilityView> out = new ArrayList<>();
			// Each facility is reduced to a FacilityView, so only its type, position and distance
			// cross the network.
			for (var f : GOTSettlementAccessService.managedFacilities(level, pos)) out.add(new FacilityView(f.type(), f.pos(), f.distance()));
			views = List.copyOf(out);
		}
		if (pact != null) {
			treasury = GOTPactEconomyService.balance(player.f_8924_, pact.id());
			food = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.GRAIN);
			livestock = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.LIVESTOCK);
			ore = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.ORE);
			metal = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.METAL);
			coal = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.COAL);
			wood = GOTPactStockpileService.familyTotal(player.f_8924_, pact.id(), GOTResourceFamily.WOOD);
			// One upkeep snapshot supplies all four military fields, so they describe the same
			// moment.
			GOTMilitaryUpkeepService.Snapshot upkeep = GOTMilitaryUpkeepService.snapshot(player.f_8924_, pact.id());
			foodUpkeep = upkeep.foodPerDay();
			livestockUpkeep = upkeep.livestockPerDay();
			undersupplied = upkeep.undersuppliedArmies();
			garrisonDeficit = upkeep.garrisonDeficitDays();
		}
		return new S2CTownHallDataPacket(pos, upgraded, manage, views, treasury, food, livestock, ore, metal, coal, wood,
				foodUpkeep, livestockUpkeep, undersupplied, garrisonDeficit);
	}
	public static void encode(S2CTownHallDataPacket p, FriendlyByteBuf b) {
		// Wire order is position, two flags, facility count, then each facility as type, position
		// and distance, then seven stockpile longs, two upkeep longs and two ints. decode must
		// read in this same order.
		b.m_130064_(p.pos); b.writeBoolean(p.upgraded); b.writeBoolean(p.canManage); b.m_130130_(p.facilities.size());
		for (FacilityView f : p.facilities) { b.m_130068_(f.type); b.m_130064_(f.pos); b.m_130130_(f.distance); }
		b.writeLong(p.treasury); b.writeLong(p.food); b.writeLong(p.livestock); b.writeLong(p.ore); b.writeLong(p.metal); b.writeLong(p.coal); b.writeLong(p.wood);
		b.writeLong(p.militaryFoodUpkeep); b.writeLong(p.militaryLivestockUpkeep); b.m_130130_(p.undersuppliedArmies); b.m_130130_(p.garrisonSupplyDeficitDays);
	}
	public static S2CTownHallDataPacket decode(FriendlyByteBuf b) {
		// The facility count is capped at 1024, so a bad length cannot drive an unbounded loop.
		BlockPos pos = b.m_130135_(); boolean upgraded = b.readBoolean(), manage = b.readBoolean(); int count = Math.min(1024, b.m_130242_()); ArrayList<FacilityView> facilities = new ArrayList<>();
		for (int i = 0; i < count; i++) facilities.add(new FacilityView(b.m_130066_(GOTWorksiteType.class), b.m_130135_(), b.m_130242_()));
		// Java evaluates constructor arguments left to right, so the nine long reads fill treasury
		// through militaryLivestockUpkeep in the order encode wrote them.
		return new S2CTownHallDataPacket(pos, upgraded, manage, List.copyOf(facilities), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.readLong(), b.m_130242_(), b.m_130242_());
	}
	public static void handle(S2CTownHallDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		// enqueueWork moves the work onto the main thread, and DistExecutor keeps the GUI call
		// from running anywhere but the client.
		NetworkEvent.Context context = contextSupplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GOTGuiTownHall.open(packet))); context.setPacketHandled(true);
	}
	public record FacilityView(GOTWorksiteType type, BlockPos pos, int distance) {}
}
