/*
 * Builds, for one player's pact, a list of its diplomatic standing with every other pact, sends it
 * to the client and shows it on the town hall diplomacy screen. fromServer reads each pact pair's
 * stored relation and fills in defaults when none exists. It adds debt and garnishment figures
 * from the debt service, then sorts the rows by name. encode and decode mirror each other field by
 * field: nullable UUIDs travel behind a presence flag, and strings are held to fixed length
 * limits. On the client, handle refreshes an open diplomacy screen in place or opens a new one.
 */
package got.network.settlement;

import got.client.gui.GOTGuiTownHallDiplomacy;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTCommunicationPolicy;
import got.conquest.diplomacy.GOTDiplomaticRelationState;
import got.conquest.diplomacy.GOTDiplomaticStatus;
import got.conquest.diplomacy.GOTWarControlService;
import got.conquest.economy.GOTDebtService;
import got.conquest.settlement.GOTSettlementAccessService;
import got.pact.GOTPact;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record S2CTownHallDiplomacyDataPacket(BlockPos hallPos, boolean canManage, UUID viewerPactId, String viewerPactName,
		List<RelationView> relations) {
	/**
	 * Fields starting with "your" are measured from the viewer toward the target, and fields
	 * starting with "their" from the target toward the viewer. Status and communication travel as
	 * enum names.
	 */
	public record RelationView(UUID pactId, String pactName, boolean canonical, String status,
			int yourOpinion, int theirOpinion, int yourTrust, int theirTrust, int yourFear, int theirFear,
			String yourCommunication, String theirCommunication, boolean tradeAgreement, boolean nonAggressionPact,
			UUID tradeOfferFrom, UUID nonAggressionOfferFrom, UUID allianceOfferFrom,
			long truceRemainingTicks, long targetOwesViewer, long viewerOwesTarget,
			boolean targetDefaultedToViewer, int viewerGarnishmentPercent, int targetGarnishmentPercent) {}
	public static S2CTownHallDiplomacyDataPacket fromServer(ServerPlayer player, BlockPos hallPos) {
		// The management right here depends only on the player; hallPos is carried along but not
		// checked.
		boolean manage = GOTSettlementAccessService.canManage(player);
		GOTPact viewer = GOTSettlementAccessService.pact(player);
		UUID viewerId = viewer == null ? null : viewer.id();
		String viewerName = viewer == null ? "" : viewer.name();
		ArrayList<RelationView> relations = new ArrayList<>();
		// Without a pact the list stays empty, while the viewer id is null and the name is empty.
		if (player != null && player.f_8924_ != null && viewer != null) {
			// Current game time, used only to turn the truce end time into a remaining duration.
			long now = player.f_8924_.m_129783_().m_46467_();
			GOTConquestSavedData saved = GOTConquestSavedData.get(player.f_8924_);
			for (GOTWarControlService.PactRef target : GOTWarControlService.pacts(player.f_8924_)) {
				// The viewer's own pact is skipped, so it never appears as a relation with itself.
				if (target.id().equals(viewer.id())) {
					continue;
				}
				GOTDiplomaticRelationState relation = saved.diplomaticRelation(viewer.id(), target.id()).orElse(null);
				// A pair with no stored relation is shown as PEACE, with zero opinion, trust and
				// fear, OPEN communication both ways, no agreements and no pending offers.
				GOTDiplomaticStatus status = relation == null ? GOTDiplomaticStatus.PEACE : relation.status();
				// Remaining truce time is clamped at zero: a truce ending at tick 24000 seen at
				// tick 20000 gives 4000, and one that has already ended gives 0. Debt and
				// garnishment values come from the debt service, so they appear even when no
				// relation is stored.
				relations.add(new RelationView(target.id(), target.name(), target.canonical(),
						status.name(), relation == null ? 0 : relation.opinion(viewer.id(), target.id()),
						relation == null ? 0 : relation.opinion(target.id(), viewer.id()),
						relation == null ? 0 : relation.trust(viewer.id(), target.id()),
						relation == null ? 0 : relation.trust(target.id(), viewer.id()),
						relation == null ? 0 : relation.fear(viewer.id(), target.id()),
						relation == null ? 0 : relation.fear(target.id(), viewer.id()),
						(relation == null ? GOTCommunicationPolicy.OPEN : relation.communication(viewer.id(), target.id())).name(),
						(relation == null ? GOTCommunicationPolicy.OPEN : relation.communication(target.id(), viewer.id())).name(),
						relation != null && relation.tradeAgreement(),
						relation != null && relation.nonAggressionPact(),
						relation == null ? null : relation.tradeOfferFrom(),
						relation == null ? null : relation.nonAggressionOfferFrom(),
						relation == null ? null : relation.allianceOfferFrom(),
						relation == null ? 0L : Math.max(0L, relation.truceUntilGameTime() - now),
						GOTDebtService.amountOwed(player.f_8924_, target.id(), viewer.id()),
						GOTDebtService.amountOwed(player.f_8924_, viewer.id(), target.id()),
						GOTDebtService.hasDefaultedDebt(player.f_8924_, target.id(), viewer.id()),
						GOTDebtService.combinedGarnishmentPercent(player.f_8924_, viewer.id()),
						GOTDebtService.combinedGarnishmentPercent(player.f_8924_, target.id())));
			}
			// Sorting ignores case, so "alpha" comes before "Beta".
			relations.sort(Comparator.comparing(RelationView::pactName, String.CASE_INSENSITIVE_ORDER));
		}
		return new S2CTownHallDiplomacyDataPacket(hallPos, manage, viewerId, viewerName, List.copyOf(relations));
	}
	public static void encode(S2CTownHallDiplomacyDataPacket p, FriendlyByteBuf b) {
		b.m_130064_(p.hallPos);
		b.writeBoolean(p.canManage);
		// A presence flag comes before the viewer UUID because that UUID is null when the player
		// has no pact.
		b.writeBoolean(p.viewerPactId != null);
		if (p.viewerPactId != null) {
			b.m_130077_(p.viewerPactId);
		}
		// A null name is sent as an empty string, so the decoded name is never null.
		b.m_130072_(p.viewerPactName == null ? "" : p.viewerPactName, 128);
		b.m_130130_(p.relations.size());
		for (RelationView r : p.relations) {
			// Each relation starts with pact id, name up to 128 chars, canonical flag and status
			// up to 32 chars. decode reads with the same limits and in the same order.
			b.m_130077_(r.pactId()); b.m_130072_(r.pactName(), 128); b.writeBoolean(r.canonical()); b.m_130072_(r.status(), 32);
			b.writeInt(r.yourOpinion()); b.writeInt(r.theirOpinion()); b.writeInt(r.yourTrust()); b.writeInt(r.theirTrust());
			b.writeInt(r.yourFear()); b.writeInt(r.theirFear()); b.m_130072_(r.yourCommunication(), 32);
			b.m_130072_(r.theirCommunication(), 32); b.writeBoolean(r.tradeAgreement()); b.writeBoolean(r.nonAggressionPact());
			writeNullableUuid(b, r.tradeOfferFrom()); writeNullableUuid(b, r.nonAggressionOfferFrom()); writeNullableUuid(b, r.allianceOfferFrom());
			b.writeLong(r.truceRemainingTicks()); b.writeLong(r.targetOwesViewer()); b.writeLong(r.viewerOwesTarget());
			b.writeBoolean(r.targetDefaultedToViewer()); b.m_130130_(r.viewerGarnishmentPercent()); b.m_130130_(r.targetGarnishmentPercent());
		}
	}
	public static S2CTownHallDiplomacyDataPacket decode(FriendlyByteBuf b) {
		BlockPos hall = b.m_130135_(); boolean manage = b.readBoolean(); UUID viewer = b.readBoolean() ? b.m_130259_() : null; String name = b.m_130136_(128);
		// The count is clamped to the range 0 to 512 before the loop.
		ArrayList<RelationView> relations = new ArrayList<>(); int count = Math.max(0, Math.min(512, b.m_130242_()));
		// Negative truce, debt and garnishment values read from the buffer are raised to zero.
		for (int i = 0; i < count; i++) relations.add(new RelationView(b.m_130259_(), b.m_130136_(128), b.readBoolean(), b.m_130136_(32),
				b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.readInt(), b.m_130136_(32), b.m_130136_(32),
			b.readBoolean(), b.readBoolean(), readNullableUuid(b), readNullableUuid(b), readNullableUuid(b), Math.max(0L, b.readLong()),
			Math.max(0L, b.readLong()), Math.max(0L, b.readLong()), b.readBoolean(), Math.max(0, b.m_130242_()),
			Math.max(0, b.m_130242_())));
		return new S2CTownHallDiplomacyDataPacket(hall, manage, viewer, name, List.copyOf(relations));
	}

	/**
	 * Writes a flag, then the UUID only when it is non-null; readNullableUuid reads the same
	 * layout back.
	 */
	private static void writeNullableUuid(FriendlyByteBuf buffer, UUID value) {
		buffer.writeBoolean(value != null);
		if (value != null) {
			buffer.m_130077_(value);
		}
	}

	private static UUID readNullableUuid(FriendlyByteBuf buffer) {
		return buffer.readBoolean() ? buffer.m_130259_() : null;
	}
	public static void handle(S2CTownHallDiplomacyDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get(); context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			Minecraft minecraft = Minecraft.m_91087_();
			Screen currentScreen = minecraft.f_91080_;
			// An open diplomacy screen is updated in place rather than replaced, so a fresh
			// snapshot from the server refreshes it without opening a new screen.
			if (currentScreen instanceof GOTGuiTownHallDiplomacy screen) {
				screen.updateSnapshot(packet);
			}
			else {
				minecraft.m_91152_(new GOTGuiTownHallDiplomacy(packet));
			}
		}));
		context.setPacketHandled(true);
	}
}
