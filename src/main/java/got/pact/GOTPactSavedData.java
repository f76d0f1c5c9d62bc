/*
 * Keeps every pact keyed by id in creation order and, for each player, the pact ids they were
 * invited to, and saves both through the server's saved-data storage. Each change marks the data
 * dirty so that it is written out. Removing a pact leaves invitations to it in storage, and
 * invitations() filters them out when read.
 */
package got.pact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * One file per server holding every pact and the pending invitations. A player belongs to at most
 * one pact.
 */
public final class GOTPactSavedData extends SavedData {
	private static final String FILE_NAME = "got_pacts";

	private final LinkedHashMap<UUID, GOTPact> pacts = new LinkedHashMap<>();

	/**
	 * Maps each player id to their invited pact ids, kept in arrival order without duplicates.
	 */
	private final LinkedHashMap<UUID, LinkedHashSet<UUID>> invitations = new LinkedHashMap<>();

	public static GOTPactSavedData get(MinecraftServer server) {
		// Loads the data stored under FILE_NAME, or creates an empty instance on first use.
		return server.m_129783_().m_8895_().m_164861_(GOTPactSavedData::load, GOTPactSavedData::new, FILE_NAME);
	}

	/**
	 * A null id gives an empty result without a map lookup.
	 */
	public Optional<GOTPact> pact(UUID pactId) {
		return Optional.ofNullable(pactId == null ? null : pacts.get(pactId));
	}

	public Optional<GOTPact> pactFor(UUID player) {
		// The first pact in creation order that holds the player is returned.
		return pacts.values().stream().filter(pact -> pact.contains(player)).findFirst();
	}

	public Collection<GOTPact> all() {
		return List.copyOf(pacts.values());
	}

	/**
	 * The match ignores case.
	 */
	public Optional<GOTPact> named(String name) {
		return pacts.values().stream().filter(pact -> pact.name().equalsIgnoreCase(name)).findFirst();
	}

	public GOTPact create(UUID owner, String name) {
		GOTPact pact = new GOTPact(UUID.randomUUID(), name, owner);
		pacts.put(pact.id(), pact);
		// Creating a pact clears the owner's pending invitations, so older ones cannot be accepted
		// afterwards.
		invitations.remove(owner);
		m_77762_();
		return pact;
	}

	public void invite(UUID pactId, UUID player) {
		// The data is marked dirty only when the id is new; a repeated invite keeps its first
		// arrival position.
		if (invitations.computeIfAbsent(player, key -> new LinkedHashSet<>()).add(pactId))
			m_77762_();
	}

	/**
	 * Pact ids in the order the invitations arrived, skipping pacts that were disbanded since.
	 */
	public List<UUID> invitations(UUID player) {
		ArrayList<UUID> out = new ArrayList<>();
		for (UUID pactId : invitations.getOrDefault(player, new LinkedHashSet<>()))
			if (pacts.containsKey(pactId))
				out.add(pactId);
		return out;
	}

	/**
	 * Joins the pact and drops all of the player's invitations. Returns false when there is no
	 * such invitation.
	 */
	public boolean accept(UUID player, UUID pactId) {
		GOTPact pact = pacts.get(pactId);
		if (pact == null || !invitations(player).contains(pactId))
			return false;
		pact.addMember(player);
		invitations.remove(player);
		m_77762_();
		return true;
	}

	/**
	 * Removes the player from their pact; the owner leaving disbands it. Returns the pact left.
	 */
	public Optional<GOTPact> leave(UUID player) {
		Optional<GOTPact> left = pactFor(player);
		left.ifPresent(pact -> {
			// When the owner leaves, the whole pact is removed, so pactFor no longer finds any of
			// its other members.
			if (pact.owner().equals(player))
				pacts.remove(pact.id());
			else
				pact.removeMember(player);
			m_77762_();
		});
		return left;
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		ListTag list = new ListTag();
		for (GOTPact pact : pacts.values())
			list.add(pact.save());
		tag.m_128365_("Pacts", list);
		ListTag invites = new ListTag();
		// Each invitation becomes its own Player and Pact entry, and load regroups them by player
		// in the same order.
		invitations.forEach((player, pactIds) -> {
			for (UUID pactId : pactIds) {
				CompoundTag entry = new CompoundTag();
				entry.m_128362_("Player", player);
				entry.m_128362_("Pact", pactId);
				invites.add(entry);
			}
		});
		tag.m_128365_("Invitations", invites);
		return tag;
	}

	public static GOTPactSavedData load(CompoundTag tag) {
		GOTPactSavedData data = new GOTPactSavedData();
		ListTag list = tag.m_128437_("Pacts", 10);
		for (int i = 0; i < list.size(); i++) {
			GOTPact pact = GOTPact.load(list.m_128728_(i));
			// Pacts missing their Id or Owner are dropped here.
			if (pact != null)
				data.pacts.put(pact.id(), pact);
		}
		ListTag invites = tag.m_128437_("Invitations", 10);
		for (int i = 0; i < invites.size(); i++) {
			CompoundTag entry = invites.m_128728_(i);
			data.invitations.computeIfAbsent(entry.m_128342_("Player"), key -> new LinkedHashSet<>())
					.add(entry.m_128342_("Pact"));
		}
		return data;
	}
}
