/*
 * Lists barracks positions that a defending pact may use as spawn anchors for one named waypoint
 * in the given level. The pact's registered sites are filtered to this level's dimension and to an
 * upgraded town hall that belongs to this pact or to none. Each hall's barracks facilities are
 * kept when the block is still a barracks and its training site name equals the waypoint. The
 * positions are then deduplicated, sorted and returned as an immutable list.
 */
package got.conquest.military;

import got.GOTTownHallBlockEntity;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.workforce.GOTWorksiteBlock;
import got.conquest.workforce.GOTWorksiteType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public final class GOTSiegeBarracksService {
	private GOTSiegeBarracksService() {
	}

	public static List<BlockPos> defenderSpawnAnchors(MinecraftServer server, ServerLevel level, UUID defenderPact,
			String waypointName) {
		// Any missing input gives an empty list rather than an error.
		if (server == null || level == null || defenderPact == null || waypointName == null || waypointName.isBlank()) {
			return List.of();
		}
		// A set, because several sites can list the same barracks position.
		Set<BlockPos> dedupe = new LinkedHashSet<>();
		GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(server);
		for (GOTSettlementRegistrySavedData.Site site : registry.sites(defenderPact)) {
			if (!site.dimension().equals(level.m_46472_().m_135782_())
					|| !(level.m_7702_(site.pos()) instanceof GOTTownHallBlockEntity hall)
					|| !hall.upgraded() || hall.pactId() != null && !defenderPact.equals(hall.pactId())) {
				continue;
			}
			for (BlockPos barracks : GOTSettlementAccessService.facilities(level, site.pos(),
					GOTWorksiteType.BARRACKS)) {
				// Rechecks the block, so facility entries whose block is no longer a barracks are
				// skipped.
				if (GOTWorksiteBlock.typeAt(level, barracks) != GOTWorksiteType.BARRACKS) {
					continue;
				}
				// Exact string match against the waypoint name; no trimming or case folding.
				if (!GOTBarracksTrainingService.siteFor(barracks).equals(waypointName)) {
					continue;
				}
				dedupe.add(barracks.m_7949_());
			}
		}
		ArrayList<BlockPos> out = new ArrayList<>(dedupe);
		// Sorted by the position's three integer components in turn, so the order does not depend
		// on registry order.
		out.sort(Comparator.<BlockPos>comparingInt(pos -> pos.m_123341_()).thenComparingInt(pos -> pos.m_123342_())
				.thenComparingInt(pos -> pos.m_123343_()));
		return List.copyOf(out);
	}
}
