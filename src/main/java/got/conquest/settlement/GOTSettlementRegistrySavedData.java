/*
 * Persists settlement towns, Pact sites (Pact, dimension, position), and the set of Pacts marked
 * physically activated in one saved-data file. Sites and towns are kept apart: a site can exist
 * without a town, and ensureTown creates the town. affiliate, changeController and register clear
 * other sites at a position before adding their own. Towns are saved first, and the lists are
 * restored from the same tags.
 */
package got.conquest.settlement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public final class GOTSettlementRegistrySavedData extends SavedData {
	private static final String FILE_NAME = "got_settlement_registry";

	/**
	 * Equality covers all three fields, so the set rejects only exact duplicates; two Pacts can
	 * hold sites at one position unless a mutator removes one.
	 */
	public record Site(UUID pactId, ResourceLocation dimension, BlockPos pos) {
	}

	private final ArrayList<GOTSettlementTown> towns = new ArrayList<>();

	private final LinkedHashSet<Site> sites = new LinkedHashSet<>();

	private final LinkedHashSet<UUID> physicalActivated = new LinkedHashSet<>();

	/**
	 * Always resolved through the m_129783_ level's storage, so the same instance comes back
	 * whatever dimension the caller is in.
	 */
	public static GOTSettlementRegistrySavedData get(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(GOTSettlementRegistrySavedData::load,
				GOTSettlementRegistrySavedData::new, FILE_NAME);
	}

	public List<GOTSettlementTown> towns() {
		// The copy lets callers iterate while ensureTown adds towns; tick loops over towns() while
		// register may create more.
		return List.copyOf(towns);
	}

	public GOTSettlementTown town(ResourceLocation dim, BlockPos pos) {
		return towns.stream().filter(town -> town.dimension().equals(dim) && town.pos().equals(pos)).findFirst()
				.orElse(null);
	}

	public GOTSettlementTown named(String name) {
		// The first case-insensitive match wins, so "town_1" and "Town_1" collide.
		return towns.stream().filter(town -> town.name().equalsIgnoreCase(name)).findFirst().orElse(null);
	}

	public GOTSettlementTown ensureTown(ServerLevel level, BlockPos pos, UUID pact, UUID owner) {
		GOTSettlementTown town = town(level.m_46472_().m_135782_(), pos);
		if (town == null) {
			// Example: position (10, 64, -5) gives "Town_10_64_-5". If that name is taken,
			// "Town_10_64_-5_2" is tried, then "_3", and so on.
			String base = "Town_" + pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
			String name = base;
			int suffix = 2;
			// Append a numeric suffix until the name is unique
			while (named(name) != null)
				name = base + "_" + suffix++;
			town = new GOTSettlementTown(level.m_46472_().m_135782_(), pos, name, pact, owner);
			towns.add(town);
			m_77762_();
		}
		return town;
	}

	public void changeController(GOTSettlementTown town, UUID pact, UUID owner) {
		sites.removeIf(site -> site.dimension().equals(town.dimension()) && site.pos().equals(town.pos()));
		town.capture(pact, owner);
		sites.add(new Site(pact, town.dimension(), town.pos()));
		m_77762_();
	}

	public void affiliate(GOTSettlementTown town, UUID pact) {
		// A null pact leaves the position with no site at all, so an independent town appears in
		// no Pact's sites list.
		sites.removeIf(site -> site.dimension().equals(town.dimension()) && site.pos().equals(town.pos()));
		town.affiliate(pact);
		if (pact != null)
			sites.add(new Site(pact, town.dimension(), town.pos()));
		m_77762_();
	}

	/**
	 * Returns the removed town's pactId, or null when no town was found. m_77762_ runs only if a
	 * site or a town was actually removed.
	 */
	public UUID removeTown(ResourceLocation dimension, BlockPos pos) {
		GOTSettlementTown town = town(dimension, pos);
		UUID pact = town == null ? null : town.pactId();
		boolean removed = sites.removeIf(site -> site.dimension().equals(dimension) && site.pos().equals(pos));
		if (town != null) {
			towns.remove(town);
			removed = true;
		}
		if (removed)
			m_77762_();
		return pact;
	}

	/**
	 * Refused when a town at the position belongs to another Pact, including an independent town,
	 * since pactId.equals(null) is false. Other Pacts' sites there are dropped, and false is
	 * returned when this exact site already exists.
	 */
	public boolean register(UUID pactId, ServerLevel level, BlockPos pos) {
		if (pactId == null || level == null || pos == null)
			return false;
		GOTSettlementTown town = town(level.m_46472_().m_135782_(), pos);
		if (town != null && !pactId.equals(town.pactId()))
			return false;
		sites.removeIf(site -> site.dimension().equals(level.m_46472_().m_135782_()) && site.pos().equals(pos)
				&& !site.pactId().equals(pactId));
		// The stored position goes through m_7949_, while the lookups and removals above compare
		// pos directly.
		Site site = new Site(pactId, level.m_46472_().m_135782_(), pos.m_7949_());
		if (!sites.add(site))
			return false;
		m_77762_();
		return true;
	}

	public void unregister(UUID pactId, ResourceLocation dimension, BlockPos pos) {
		if (pactId == null || dimension == null || pos == null)
			return;
		// Removes only an exact match on the Pact, dimension and position triple.
		if (sites.remove(new Site(pactId, dimension, pos)))
			m_77762_();
	}

	public boolean physicalActivated(UUID pactId) {
		return pactId != null && physicalActivated.contains(pactId);
	}

	/**
	 * Returns true only the first time a Pact is added; null or repeat calls change nothing.
	 */
	public boolean markPhysicalActivated(UUID pactId) {
		if (pactId == null || !physicalActivated.add(pactId))
			return false;
		m_77762_();
		return true;
	}

	public List<Site> sites(UUID pactId) {
		if (pactId == null)
			return List.of();
		ArrayList<Site> out = new ArrayList<>();
		for (Site site : sites)
			if (pactId.equals(site.pactId()))
				out.add(site);
		// Sorted by dimension name, then by the long from m_121878_, so callers get a stable order
		// regardless of insertion order.
		out.sort(Comparator.comparing((Site site) -> site.dimension().toString())
				.thenComparingLong(site -> site.pos().m_121878_()));
		return List.copyOf(out);
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (Site site : sites) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Pact", site.pactId());
			entry.m_128359_("Dimension", site.dimension().toString());
			entry.m_128356_("Pos", site.pos().m_121878_());
			list.add(entry);
		}
		tag.m_128365_("Sites", list);
		ListTag townTags = new ListTag();
		for (GOTSettlementTown town : towns)
			townTags.add(town.save());
		tag.m_128365_("Towns", townTags);
		ListTag activated = new ListTag();
		for (UUID pactId : physicalActivated) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Pact", pactId);
			activated.add(entry);
		}
		tag.m_128365_("PhysicalActivated", activated);
		return tag;
	}

	public static GOTSettlementRegistrySavedData load(CompoundTag tag) {
		GOTSettlementRegistrySavedData data = new GOTSettlementRegistrySavedData();
		// Type 10 selects compound entries. Towns whose load returns null are skipped.
		ListTag townTags = tag.m_128437_("Towns", 10);
		for (int i = 0; i < townTags.size(); i++) {
			GOTSettlementTown town = GOTSettlementTown.load(townTags.m_128728_(i));
			if (town != null)
				data.towns.add(town);
		}
		ListTag list = tag.m_128437_("Sites", 10);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag entry = list.m_128728_(i);
			if (!entry.m_128403_("Pact"))
				continue;
			// Site entries without a Pact, or with a dimension for which m_135820_ yields null,
			// are skipped rather than failing the load.
			ResourceLocation dimension = ResourceLocation.m_135820_(entry.m_128461_("Dimension"));
			if (dimension != null)
				data.sites.add(new Site(entry.m_128342_("Pact"), dimension, BlockPos.m_122022_(entry.m_128454_("Pos"))));
		}
		ListTag activated = tag.m_128437_("PhysicalActivated", 10);
		for (int i = 0; i < activated.size(); i++) {
			CompoundTag entry = activated.m_128728_(i);
			if (entry.m_128403_("Pact"))
				data.physicalActivated.add(entry.m_128342_("Pact"));
		}
		return data;
	}
}
