/*
 * Reads from and writes to chests, barrels and shulker boxes in a box around a worksite position:
 * 4 blocks out on x and z, 2 on y, visited in the order BlockPos.m_121940_ yields. Each public
 * operation walks this box and keeps only block entities that pass isWorkContainer, are a
 * Container and pass mayUseContainer for the owner, then works slot by slot. consume checks the
 * total before taking anything, consumeOne and takeFirst take from the first matching slot, and
 * storeOrDrop merges stacks in and drops what is left. mayModify applies the same claim rule with
 * FULL permission instead of CONTAINERS.
 */
package got.conquest.workforce;

import got.claim.GOTBannerPermission;
import got.claim.GOTBannerProtection;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;

public final class GOTWorksiteInventoryService {
	/**
	 * Reach on x and z only; y reach is fixed at 2, so the scanned box is 9 by 5 by 9, or 405
	 * positions.
	 */
	private static final int CONTAINER_RANGE = 4;

	private GOTWorksiteInventoryService() {
	}

	/**
	 * Returns true at once for an amount of zero or less. Otherwise it makes two passes over the
	 * same box. The first pass adds up the m_41613_ of matching stacks and returns false before
	 * any container is touched if the total falls short. The second pass takes from slots in the
	 * same order. For amount 10 with matching stacks of 6 and 7, the first pass stops at 13, and
	 * the second takes 6 and then 4.
	 */
	public static boolean consume(ServerLevel level, BlockPos pos, Item item, int amount, UUID owner) {
		if (amount <= 0) {
			return true;
		}
		int available = 0;
		for (BlockPos scanned : BlockPos.m_121940_(pos.m_7918_(-CONTAINER_RANGE, -2, -CONTAINER_RANGE),
				pos.m_7918_(CONTAINER_RANGE, 2, CONTAINER_RANGE))) {
			BlockEntity entity = level.m_7702_(scanned);
			if (!isWorkContainer(entity) || !(entity instanceof Container container)
					|| !mayUseContainer(level, scanned, owner)) {
				continue;
			}
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stored = container.m_8020_(slot);
				if (!stored.m_41619_() && stored.m_150930_(item)) {
					available += stored.m_41613_();
				}
				// Checked after each slot so counting stops once enough is seen; the check after
				// the slot loop then stops the scan of further containers.
				if (available >= amount) {
					break;
				}
			}
			if (available >= amount) {
				break;
			}
		}
		if (available < amount) {
			return false;
		}
		int remaining = amount;
		for (BlockPos scanned : BlockPos.m_121940_(pos.m_7918_(-CONTAINER_RANGE, -2, -CONTAINER_RANGE),
				pos.m_7918_(CONTAINER_RANGE, 2, CONTAINER_RANGE))) {
			BlockEntity entity = level.m_7702_(scanned);
			if (!isWorkContainer(entity) || !(entity instanceof Container container)
					|| !mayUseContainer(level, scanned, owner)) {
				continue;
			}
			for (int slot = 0; slot < container.m_6643_() && remaining > 0; slot++) {
				ItemStack stored = container.m_8020_(slot);
				if (!stored.m_41619_() && stored.m_150930_(item)) {
					// Never takes more than the slot holds, so a stack can be used in part and
					// later slots cover the rest.
					int taken = Math.min(remaining, stored.m_41613_());
					stored.m_41774_(taken);
					remaining -= taken;
					container.m_6596_();
				}
			}
			if (remaining <= 0) {
				return true;
			}
		}
		// Reached only when the second pass runs out of containers before covering amount;
		// anything already taken stays taken.
		return remaining <= 0;
	}

	/**
	 * Takes one item from the first matching slot of the first usable container in scan order and
	 * returns false if no slot matches. No counting pass is needed, since any matching stack
	 * covers one item.
	 */
	public static boolean consumeOne(ServerLevel level, BlockPos pos, Item item, UUID owner) {
		for (BlockPos scanned : BlockPos.m_121940_(pos.m_7918_(-CONTAINER_RANGE, -2, -CONTAINER_RANGE),
				pos.m_7918_(CONTAINER_RANGE, 2, CONTAINER_RANGE))) {
			BlockEntity entity = level.m_7702_(scanned);
			if (!isWorkContainer(entity) || !(entity instanceof Container container)
					|| !mayUseContainer(level, scanned, owner)) {
				continue;
			}
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stored = container.m_8020_(slot);
				if (!stored.m_41619_() && stored.m_150930_(item)) {
					stored.m_41774_(1);
					container.m_6596_();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Works like consumeOne but selects by predicate and returns a one-item copy of the chosen
	 * stack; a null predicate or no match gives ItemStack.f_41583_. The copy is made and set to a
	 * count of 1 before the stored stack is reduced, so it keeps that stack's other data.
	 */
	public static ItemStack takeFirst(ServerLevel level, BlockPos pos, Predicate<ItemStack> test,
			UUID owner) {
		if (test == null) {
			return ItemStack.f_41583_;
		}
		for (BlockPos scanned : BlockPos.m_121940_(pos.m_7918_(-CONTAINER_RANGE, -2, -CONTAINER_RANGE),
				pos.m_7918_(CONTAINER_RANGE, 2, CONTAINER_RANGE))) {
			BlockEntity entity = level.m_7702_(scanned);
			if (!isWorkContainer(entity) || !(entity instanceof Container container)
					|| !mayUseContainer(level, scanned, owner)) {
				continue;
			}
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stored = container.m_8020_(slot);
				if (!stored.m_41619_() && test.test(stored)) {
					ItemStack taken = stored.m_41777_();
					taken.m_41764_(1);
					stored.m_41774_(1);
					container.m_6596_();
					return taken;
				}
			}
		}
		return ItemStack.f_41583_;
	}

	/**
	 * Each input is copied first, so the caller's stacks are left as they were. The copy is merged
	 * into usable containers in scan order, and any remainder is dropped at dropPos, not at pos.
	 * The box is rescanned for every stack, so containers filled by an earlier stack are tried
	 * again and take nothing.
	 */
	public static void storeOrDrop(ServerLevel level, BlockPos pos, BlockPos dropPos, List<ItemStack> stacks, UUID owner) {
		for (ItemStack original : stacks) {
			ItemStack remaining = original.m_41777_();
			for (BlockPos scanned : BlockPos.m_121940_(pos.m_7918_(-CONTAINER_RANGE, -2, -CONTAINER_RANGE),
					pos.m_7918_(CONTAINER_RANGE, 2, CONTAINER_RANGE))) {
				BlockEntity entity = level.m_7702_(scanned);
				if (!isWorkContainer(entity) || !(entity instanceof Container container)
						|| !mayUseContainer(level, scanned, owner)) {
					continue;
				}
				insert(container, remaining);
				if (remaining.m_41619_()) {
					break;
				}
			}
			if (!remaining.m_41619_()) {
				Block.m_49840_(level, dropPos, remaining);
			}
		}
	}

	/**
	 * An unclaimed position is open to anyone. A claimed one needs the owner to resolve to a
	 * ServerPlayer through m_11259_ who is not denied FULL, so a null owner always fails on
	 * claimed ground.
	 */
	public static boolean mayModify(ServerLevel level, BlockPos pos, UUID owner) {
		if (!GOTBannerProtection.isClaimed(level, pos)) {
			return true;
		}
		ServerPlayer player = owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
		return player != null && !GOTBannerProtection.isDenied(level, pos, player, GOTBannerPermission.FULL, false);
	}

	/**
	 * Same rule as mayModify but with CONTAINERS permission, checked at each container's own
	 * position, so each container is judged by the claim it sits in.
	 */
	private static boolean mayUseContainer(ServerLevel level, BlockPos pos, UUID owner) {
		if (!GOTBannerProtection.isClaimed(level, pos)) {
			return true;
		}
		ServerPlayer player = owner == null ? null : level.m_7654_().m_6846_().m_11259_(owner);
		return player != null && !GOTBannerProtection.isDenied(level, pos, player, GOTBannerPermission.CONTAINERS, false);
	}

	private static boolean isWorkContainer(BlockEntity entity) {
		return entity instanceof ChestBlockEntity || entity instanceof BarrelBlockEntity
				|| entity instanceof ShulkerBoxBlockEntity;
	}

	/**
	 * Walks slots in order, filling empty slots and topping up stacks that ItemStack.m_150942_
	 * accepts, until stored is used up or the slots run out. stored is reduced in place, and that
	 * is how storeOrDrop sees the remainder. Each move is capped by the lower of the stack limit
	 * and the container limit: with both at 64, a slot holding 60 accepts 4 of a 10-count stack,
	 * leaving 6 for later slots.
	 */
	private static void insert(Container container, ItemStack stored) {
		for (int slot = 0; slot < container.m_6643_() && !stored.m_41619_(); slot++) {
			ItemStack current = container.m_8020_(slot);
			if (current.m_41619_()) {
				int amount = Math.min(stored.m_41613_(),
						Math.min(stored.m_41741_(), container.m_6893_()));
				ItemStack moved = stored.m_41777_();
				moved.m_41764_(amount);
				container.m_6836_(slot, moved);
				stored.m_41774_(amount);
			} else if (ItemStack.m_150942_(current, stored)) {
				int limit = Math.min(current.m_41741_(), container.m_6893_());
				int amount = Math.min(stored.m_41613_(), Math.max(0, limit - current.m_41613_()));
				if (amount > 0) {
					current.m_41769_(amount);
					stored.m_41774_(amount);
				}
			}
		}
		container.m_6596_();
	}
}
