/*
 * Holds one pact's id, name and owner, plus admin and member sets that each keep insertion order,
 * and writes these to NBT and reads them back. The membership changes are package-private and are
 * made from within the pact package, as GOTPactSavedData does.
 */
package got.pact;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * A player pact. The owner is always an admin and a member.
 */
public final class GOTPact {
	private final UUID id;
	private final String name;
	private final UUID owner;
	private final LinkedHashSet<UUID> admins = new LinkedHashSet<>();
	private final LinkedHashSet<UUID> members = new LinkedHashSet<>();

	/**
	 * The owner is seeded into both sets, and load relies on this to keep the owner an admin and a
	 * member even when the saved lists leave them out.
	 */
	GOTPact(UUID id, String name, UUID owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
		admins.add(owner);
		members.add(owner);
	}

	public UUID id() {
		return id;
	}

	public String name() {
		return name;
	}

	public UUID owner() {
		return owner;
	}

	/**
	 * Read-only view that includes the owner, in joining order.
	 */
	public Collection<UUID> members() {
		return Collections.unmodifiableCollection(members);
	}

	public boolean contains(UUID player) {
		// A null player is never a member.
		return player != null && members.contains(player);
	}

	public boolean isAdmin(UUID player) {
		return player != null && admins.contains(player);
	}

	public boolean canManage(UUID player) {
		// Exactly the admins may manage the pact, and the owner is one of them.
		return isAdmin(player);
	}

	void addMember(UUID player) {
		members.add(player);
	}

	void removeMember(UUID player) {
		// Admin rights are dropped as well, so a player who rejoins comes back as a plain member.
		members.remove(player);
		admins.remove(player);
	}

	CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.m_128362_("Id", id);
		tag.m_128359_("Name", name);
		tag.m_128362_("Owner", owner);
		tag.m_128365_("Admins", uuidList(admins));
		tag.m_128365_("Members", uuidList(members));
		return tag;
	}

	static GOTPact load(CompoundTag tag) {
		// An entry without an Id or Owner UUID gives null, and GOTPactSavedData.load skips it.
		if (!tag.m_128403_("Id") || !tag.m_128403_("Owner"))
			return null;
		GOTPact pact = new GOTPact(tag.m_128342_("Id"), tag.m_128461_("Name"), tag.m_128342_("Owner"));
		// Type 10 selects the compound entries, which is the form uuidList writes.
		ListTag admins = tag.m_128437_("Admins", 10);
		for (int i = 0; i < admins.size(); i++)
			pact.admins.add(admins.m_128728_(i).m_128342_("Player"));
		ListTag members = tag.m_128437_("Members", 10);
		for (int i = 0; i < members.size(); i++)
			pact.members.add(members.m_128728_(i).m_128342_("Player"));
		return pact;
	}

	private static ListTag uuidList(Collection<UUID> players) {
		ListTag list = new ListTag();
		for (UUID player : players) {
			CompoundTag entry = new CompoundTag();
			entry.m_128362_("Player", player);
			list.add(entry);
		}
		return list;
	}
}
