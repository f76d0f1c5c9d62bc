/*
 * Builds one player's command-table snapshot on the server, sends it to the client and shows it
 * there. fromServer fills relations, armies and stationed troops only when the viewer belongs to a
 * pact, but lists wars and active battles for every viewer. encode and decode must walk the same
 * fields in the same order, and every nested list goes through writeList and readList, which put
 * the element count in front. handle runs on the client and gives the decoded snapshot to an open
 * GOTGuiCommandTable, or opens one when the open flag is set.
 */
package got.network;

import got.client.gui.GOTGuiCommandTable;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomaticRelationState;
import got.conquest.diplomacy.GOTWarControlService;
import got.conquest.economy.GOTDebtService;
import got.conquest.military.GOTBattleService;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTMilitaryUpkeepService;
import got.conquest.military.GOTPactArmyState;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.war.GOTWarService;
import got.conquest.war.GOTWarState;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * What the command table shows to one player: relations to every other pact, all wars and active
 * battles, and the viewer's pact's armies and movable stationed troops. open is true only for the
 * reply that opens the screen; refresh replies never open it.
 */
public record S2CCommandTableBattleDataPacket(boolean open, boolean viewerHasPact, boolean viewerCanManage,
		@Nullable UUID viewerPactId, String viewerPactName,
		List<RelationView> relations, List<WarView> wars, List<BattleView> battles,
		List<ArmyView> armies, List<StationedView> stationed) {
	/**
	 * status is the stored relation's enum name, or "PEACE" when no relation is stored.
	 * conquestTargets are the sorted names of the waypoints the target pact controls.
	 * canTreasuryWar holds only when canDeclareWar and targetDefaultedToViewer are both true.
	 */
	public record RelationView(UUID pactId, String pactName, String status, long truceRemainingTicks, long targetOwesViewer,
			boolean targetDefaultedToViewer, List<String> conquestTargets, boolean canDeclareWar,
			boolean canTreasuryWar) {}
	/**
	 * elapsedTicks is game time since the war started, never below zero. peaceOfferFrom may be
	 * null and goes over the wire behind a presence flag.
	 */
	public record WarView(UUID id, UUID attackerPact, UUID defenderPact, String attackerName, String defenderName, String goal,
			String targetWaypoint, long reparationsDemand, int warScore, int battleScore, int territoryScore,
			int objectiveScore, int attackerCasualties, int defenderCasualties, int attackerBattleWins,
			int defenderBattleWins, long elapsedTicks, @Nullable UUID peaceOfferFrom) {}
	/**
	 * Only battles whose active flag is set are sent. rounds is the battle's simulation round
	 * count.
	 */
	public record BattleView(UUID id, String location, String mode, int rounds, SideView attacker, SideView defender) {}
	/**
	 * currentStrength is the side's surviving strength, next to the strength it started with.
	 */
	public record SideView(String armyName, String pactName, int currentStrength, int startingStrength, int casualties,
			List<UnitRow> units) {}
	/**
	 * This row has no template key; writeSide writes an empty key in its place and readSide reads
	 * it and throws it away.
	 */
	public record UnitRow(String name, int count) {}
	/**
	 * etaTicks is zero for an army that is not moving. foodUpkeep and livestockUpkeep come from
	 * the deployed cost of the army's composition.
	 */
	public record ArmyView(UUID id, String name, String currentWaypoint, int strength, boolean engaged, boolean moving,
			String destination, long etaTicks, String supplyStatus, boolean supplyLine, long foodUpkeep,
			long livestockUpkeep, List<String> plannedRoute, boolean temporaryGarrison, List<ArmyUnitRow> units) {}
	public record ArmyUnitRow(String templateKey, String name, int count) {}
	/**
	 * total is the sum of the counts of units, so it matches the rows it carries.
	 */
	public record StationedView(String waypoint, int total, List<StationedUnitRow> units) {}
	public record StationedUnitRow(String templateKey, String name, int count) {}

	/**
	 * now is read once, so every remaining and elapsed time in the snapshot is measured against
	 * the same game time.
	 */
	public static S2CCommandTableBattleDataPacket fromServer(ServerPlayer player, boolean open) {
		MinecraftServer server = player.f_8924_;
		GOTConquestSavedData data = GOTConquestSavedData.get(server);
		long now = server.m_129783_().m_46467_();
		GOTPact pact = GOTPactService.forPlayer(server, player.m_20148_()).orElse(null);
		// viewer stays null for a player without a pact, and then relations, armies and stationed
		// are sent empty.
		UUID viewer = pact == null ? null : pact.id();
		List<GOTWarControlService.PactRef> pacts = GOTWarControlService.pacts(server);
		ArrayList<RelationView> relations = new ArrayList<>();
		ArrayList<ArmyView> armies = new ArrayList<>();
		ArrayList<StationedView> stationed = new ArrayList<>();
		if (viewer != null) {
			for (GOTWarControlService.PactRef target : pacts) {
				// The viewer's own pact gets no relation row.
				if (target.id().equals(viewer)) {
					continue;
				}
				GOTDiplomaticRelationState relation = data.diplomaticRelation(viewer, target.id()).orElse(null);
				// Remaining truce ticks are clamped at zero; for example, truceUntil 1200 with now
				// 1000 gives 200, and any time already past gives 0. With no stored relation the
				// value is 0.
				long truce = relation == null ? 0L : Math.max(0L, relation.truceUntilGameTime() - now);
				boolean defaulted = GOTDebtService.hasDefaultedDebt(server, target.id(), viewer);
				// War can be declared only with no truce ticks left and when warBetween finds no
				// war for the pair.
				boolean canDeclare = truce == 0L && GOTWarService.warBetween(server, viewer, target.id()).isEmpty();
				// Walks every waypoint and keeps those controlled by the target pact. Only the
				// names are kept, sorted alphabetically.
				List<String> targets = data.allWaypoints().stream()
						.filter(state -> state.controllingPact().filter(target.id()::equals).isPresent())
						.map(state -> state.waypoint().name()).sorted().toList();
				relations.add(new RelationView(target.id(), target.name(), relation == null ? "PEACE" : relation.status().name(),
						truce, GOTDebtService.amountOwed(server, target.id(), viewer), defaulted, targets, canDeclare,
						canDeclare && defaulted));
			}
			// A pact with no army state yields an empty list, so no army rows are built.
			for (GOTPactArmyState.Army army : data.armies(viewer).map(GOTPactArmyState::armies).orElse(List.of())) {
				GOTMilitaryUpkeepService.Cost cost = GOTMilitaryUpkeepService.deployedCost(server, viewer, army.composition());
				// The ETA is the planned arrival time minus now, clamped at zero, and only for a
				// moving army.
				armies.add(new ArmyView(army.id(), army.name(), army.currentWaypoint(), army.totalTroops(),
						GOTBattleService.isArmyEngaged(server, army.id()), army.moving(), army.destination(),
						army.moving() ? Math.max(0L, army.plannedArrivalGameTime() - now) : 0L, GOTMilitaryUpkeepService.status(army),
						GOTMilitaryUpkeepService.hasSupplyLine(server, viewer, army.currentWaypoint()), cost.food(), cost.livestock(),
						List.copyOf(army.plannedRoute()), army.temporaryGarrison(), rows(server, viewer, army.composition(), ArmyUnitRow::new)));
			}
			GOTPactMilitaryState military = data.military(viewer).orElse(null);
			if (military != null) {
				// The TreeSet merges the sites that hold stationed troops with those that wait for
				// reinforcements, drops duplicates and sorts them by name.
				TreeSet<String> sites = new TreeSet<>(military.stationedTroops().keySet());
				sites.addAll(military.waitingReinforcements().keySet());
				for (String site : sites) {
					List<StationedUnitRow> units = rows(server, viewer, military.movableComposition(site), StationedUnitRow::new);
					// A site whose movable composition has no positive count produces no rows and
					// is left out.
					if (!units.isEmpty()) {
						stationed.add(new StationedView(site, units.stream().mapToInt(StationedUnitRow::count).sum(), units));
					}
				}
			}
		}
		ArrayList<WarView> wars = new ArrayList<>();
		// Wars are listed for every viewer, whether or not the viewer has a pact.
		for (GOTWarState war : GOTWarService.wars(server)) {
			wars.add(new WarView(war.id(), war.attackerPactId(), war.defenderPactId(), name(pacts, war.attackerPactId()),
					name(pacts, war.defenderPactId()), war.goal().name(), war.targetWaypoint(), war.reparationsDemand(),
					GOTWarService.warScore(server, war), war.battleScore(), war.territoryScore(), GOTWarService.objectiveScore(server, war),
					war.attackerCasualties(), war.defenderCasualties(), war.attackerBattleWins(), war.defenderBattleWins(),
					Math.max(0L, now - war.startedGameTime()), war.peaceOfferFrom()));
		}
		ArrayList<BattleView> battles = new ArrayList<>();
		for (GOTBattleState battle : GOTBattleService.battles(server)) {
			// Finished battles are skipped.
			if (battle.active()) {
				battles.add(new BattleView(battle.id(), battle.waypoint(), battle.mode().name(), battle.simulationRounds(),
						side(server, battle, GOTBattleState.Side.ATTACKER), side(server, battle, GOTBattleState.Side.DEFENDER)));
			}
		}
		// viewerCanManage needs both a pact and admin rights in it. A viewer without a pact gets
		// an empty pact name.
		return new S2CCommandTableBattleDataPacket(open, pact != null, pact != null && pact.isAdmin(player.m_20148_()), viewer,
				pact == null ? "" : pact.name(), relations, wars, battles, armies, stationed);
	}

	/**
	 * Lets rows build ArmyUnitRow, StationedUnitRow or UnitRow from the same key, name and count
	 * triple.
	 */
	private interface RowFactory<T> {
		T make(String templateKey, String name, int count);
	}

	/**
	 * Walks the composition in the map's own iteration order and skips counts of zero or less.
	 * Each display name comes from GOTBattleService.templateDisplay for the given pact.
	 */
	private static <T> List<T> rows(MinecraftServer server, UUID pactId, Map<String, Integer> composition, RowFactory<T> factory) {
		ArrayList<T> rows = new ArrayList<>();
		composition.forEach((key, count) -> {
			if (count > 0) {
				rows.add(factory.make(key, GOTBattleService.templateDisplay(server, pactId, key), count));
			}
		});
		return rows;
	}

	private static SideView side(MinecraftServer server, GOTBattleState battle, GOTBattleState.Side side) {
		UUID pactId = battle.pactId(side);
		// The pact name comes from GOTBattleService here, not from the pact list used for wars.
		return new SideView(battle.armyName(side), GOTBattleService.pactName(server, pactId), battle.survivingStrength(side),
				battle.startingStrength(side), battle.casualties(side),
				rows(server, pactId, battle.composition(side), (key, name, count) -> new UnitRow(name, count)));
	}

	/**
	 * Linear search of the pact list. An id that is not in the list shows as "Unknown Pact".
	 */
	private static String name(List<GOTWarControlService.PactRef> pacts, UUID pactId) {
		return pacts.stream().filter(ref -> ref.id().equals(pactId)).map(GOTWarControlService.PactRef::name).findFirst().orElse("Unknown Pact");
	}

	/**
	 * The field order here is the wire format. Every write must have a read at the same position
	 * in decode, or all later fields are read wrongly.
	 */
	public static void encode(S2CCommandTableBattleDataPacket p, FriendlyByteBuf b) {
		b.writeBoolean(p.open);
		b.writeBoolean(p.viewerHasPact);
		b.writeBoolean(p.viewerCanManage);
		// Presence flag first, then the UUID only when there is one.
		writeNullableUuid(b, p.viewerPactId);
		b.m_130072_(p.viewerPactName, 128);
		writeList(b, p.relations, (buf, r) -> {
			buf.m_130077_(r.pactId);
			buf.m_130072_(r.pactName, 128);
			buf.m_130072_(r.status, 32);
			buf.writeLong(r.truceRemainingTicks);
			buf.writeLong(r.targetOwesViewer);
			buf.writeBoolean(r.targetDefaultedToViewer);
			// Conquest targets are a nested list, with their own count in front of them.
			writeList(buf, r.conquestTargets, (x, s) -> x.m_130072_(s, 64));
			buf.writeBoolean(r.canDeclareWar);
			buf.writeBoolean(r.canTreasuryWar);
		});
		writeList(b, p.wars, (buf, w) -> {
			buf.m_130077_(w.id);
			buf.m_130077_(w.attackerPact);
			buf.m_130077_(w.defenderPact);
			buf.m_130072_(w.attackerName, 128);
			buf.m_130072_(w.defenderName, 128);
			buf.m_130072_(w.goal, 32);
			buf.m_130072_(w.targetWaypoint, 64);
			buf.writeLong(w.reparationsDemand);
			// Eight ints in a fixed order. decode reads them back with eight readInt calls in the
			// same order.
			for (int v : new int[] {w.warScore, w.battleScore, w.territoryScore, w.objectiveScore, w.attackerCasualties,
					w.defenderCasualties, w.attackerBattleWins, w.defenderBattleWins}) {
				buf.writeInt(v);
			}
			buf.writeLong(w.elapsedTicks);
			writeNullableUuid(buf, w.peaceOfferFrom);
		});
		writeList(b, p.battles, (buf, v) -> {
			buf.m_130077_(v.id);
			buf.m_130072_(v.location, 64);
			buf.m_130072_(v.mode, 16);
			buf.writeInt(v.rounds);
			writeSide(buf, v.attacker);
			writeSide(buf, v.defender);
		});
		writeList(b, p.armies, (buf, a) -> {
			buf.m_130077_(a.id);
			buf.m_130072_(a.name, 128);
			buf.m_130072_(a.currentWaypoint, 64);
			buf.writeInt(a.strength);
			buf.writeBoolean(a.engaged);
			buf.writeBoolean(a.moving);
			buf.m_130072_(a.destination, 64);
			buf.writeLong(a.etaTicks);
			buf.m_130072_(a.supplyStatus, 32);
			buf.writeBoolean(a.supplyLine);
			buf.writeLong(a.foodUpkeep);
			buf.writeLong(a.livestockUpkeep);
			writeList(buf, a.plannedRoute, (x, s) -> x.m_130072_(s, 64));
			buf.writeBoolean(a.temporaryGarrison);
			// Army unit rows keep their template key, written through writeRow.
			writeList(buf, a.units, (x, u) -> writeRow(x, u.templateKey, u.name, u.count));
		});
		writeList(b, p.stationed, (buf, s) -> {
			buf.m_130072_(s.waypoint, 64);
			buf.writeInt(s.total);
			// Stationed rows use the same writeRow layout as army unit rows.
			writeList(buf, s.units, (x, u) -> writeRow(x, u.templateKey, u.name, u.count));
		});
	}

	/**
	 * This depends on Java evaluating constructor arguments from left to right, so each read
	 * happens in the order encode wrote it.
	 */
	public static S2CCommandTableBattleDataPacket decode(FriendlyByteBuf b) {
		return new S2CCommandTableBattleDataPacket(b.readBoolean(), b.readBoolean(), b.readBoolean(), readNullableUuid(b), b.m_130136_(128),
				readList(b, buf -> new RelationView(buf.m_130259_(), buf.m_130136_(128), buf.m_130136_(32), buf.readLong(), buf.readLong(),
						buf.readBoolean(), readList(buf, x -> x.m_130136_(64)), buf.readBoolean(), buf.readBoolean())),
				readList(b, buf -> new WarView(buf.m_130259_(), buf.m_130259_(), buf.m_130259_(), buf.m_130136_(128), buf.m_130136_(128),
						buf.m_130136_(32), buf.m_130136_(64), buf.readLong(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(),
						buf.readInt(), buf.readInt(), buf.readInt(), buf.readInt(), buf.readLong(), readNullableUuid(buf))),
				readList(b, buf -> new BattleView(buf.m_130259_(), buf.m_130136_(64), buf.m_130136_(16), buf.readInt(), readSide(buf),
						readSide(buf))),
				readList(b, buf -> new ArmyView(buf.m_130259_(), buf.m_130136_(128), buf.m_130136_(64), buf.readInt(), buf.readBoolean(),
						buf.readBoolean(), buf.m_130136_(64), buf.readLong(), buf.m_130136_(32), buf.readBoolean(), buf.readLong(),
						buf.readLong(), readList(buf, x -> x.m_130136_(64)), buf.readBoolean(),
						readList(buf, x -> new ArmyUnitRow(x.m_130136_(128), x.m_130136_(128), x.m_130242_())))),
				readList(b, buf -> new StationedView(buf.m_130136_(64), buf.readInt(),
						readList(buf, x -> new StationedUnitRow(x.m_130136_(128), x.m_130136_(128), x.m_130242_())))));
	}

	private static void writeSide(FriendlyByteBuf b, SideView s) {
		b.m_130072_(s.armyName, 128);
		b.m_130072_(s.pactName, 128);
		b.writeInt(s.currentStrength);
		b.writeInt(s.startingStrength);
		b.writeInt(s.casualties);
		// An empty template key keeps battle rows in the shared key, name and count layout.
		writeList(b, s.units, (x, u) -> writeRow(x, "", u.name, u.count));
	}

	private static SideView readSide(FriendlyByteBuf b) {
		return new SideView(b.m_130136_(128), b.m_130136_(128), b.readInt(), b.readInt(), b.readInt(),
				readList(b, x -> {
					// Reads and discards the empty key that writeSide wrote.
					x.m_130136_(128);
					return new UnitRow(x.m_130136_(128), x.m_130242_());
				}));
	}

	/**
	 * Row layout on the wire: template key, then display name, then count.
	 */
	private static void writeRow(FriendlyByteBuf b, String templateKey, String name, int count) {
		b.m_130072_(templateKey, 128);
		b.m_130072_(name, 128);
		b.m_130130_(count);
	}

	private static <T> void writeList(FriendlyByteBuf b, List<T> list, BiConsumer<FriendlyByteBuf, T> writer) {
		// Size first, so readList knows how many elements follow. An empty list writes only the
		// size.
		b.m_130130_(list.size());
		list.forEach(item -> writer.accept(b, item));
	}

	private static <T> List<T> readList(FriendlyByteBuf b, Function<FriendlyByteBuf, T> reader) {
		// A count of zero gives an empty list. The result is an unmodifiable copy.
		int count = b.m_130242_();
		ArrayList<T> list = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			list.add(reader.apply(b));
		}
		return List.copyOf(list);
	}

	private static void writeNullableUuid(FriendlyByteBuf b, @Nullable UUID value) {
		b.writeBoolean(value != null);
		if (value != null) {
			b.m_130077_(value);
		}
	}

	@Nullable
	private static UUID readNullableUuid(FriendlyByteBuf b) {
		// Reads the flag written by writeNullableUuid, and reads the UUID only when the flag is
		// true.
		return b.readBoolean() ? b.m_130259_() : null;
	}

	/**
	 * An open reply opens the screen (or updates it when already open). A refresh reply only
	 * updates an open screen, so a reply still in flight after Done does not reopen it.
	 */
	public static void handle(S2CCommandTableBattleDataPacket packet, Supplier<NetworkEvent.Context> contextSupplier) {
		NetworkEvent.Context context = contextSupplier.get();
		// The work is queued rather than run on the network thread. DistExecutor runs the body
		// only on the client, where the Minecraft and screen classes exist.
		context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
			Minecraft minecraft = Minecraft.m_91087_();
			if (minecraft.f_91080_ instanceof GOTGuiCommandTable screen) {
				screen.updateSnapshot(packet);
			} else if (packet.open) {
				minecraft.m_91152_(new GOTGuiCommandTable(packet));
			}
		}));
		// The packet is marked handled right away; the screen update happens later, on the queued
		// task.
		context.setPacketHandled(true);
	}
}
