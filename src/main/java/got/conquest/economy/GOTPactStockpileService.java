/*
 * Routes Pact stockpile reads and changes to one of two backings, chosen per call by
 * GOTStrategicStorageService.hasPhysicalStorage. For a physical pact, counts come from a
 * settlement snapshot that is also written into GOTConquestSavedData, and changes go through the
 * storage service, then a ledger record in the saved data, then synchronizeLedger. Otherwise the
 * abstract stockpile in GOTConquestSavedData is read and changed directly. Player-facing deposit
 * and withdraw check pact membership, registry item and resource family before touching inventory
 * or state, and report through result records carrying error text. Server-facing produce and the
 * consume methods return booleans, and the family variants build on the sorted views from entries
 * and familyTotal.
 */
package got.conquest.economy;

import got.conquest.GOTConquestSavedData;
import got.pact.GOTPact;
import got.pact.GOTPactService;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Transaction boundary for Pact strategic stockpiles.
 * Interactions pass through this service so validation, inventory removal and
 * state mutation occur at a single point.
 */
public final class GOTPactStockpileService {
    /**
     * Holds only static methods, so no instance is ever created.
     */
    private GOTPactStockpileService() {}

    /**
     * Returns the saved state as stored; for a physical pact this is whatever the last
     * physicalSnapshot call wrote, which may lag behind the settlement storage.
     */
    public static Optional<GOTPactStockpileState> stockpile(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).stockpile(pactId);
    }


    /**
     * For a physical pact this takes a fresh snapshot, which also overwrites the saved contents,
     * and clamps a negative entry to 0. For an abstract pact it reads the saved state, giving 0
     * when the pact has no stockpile.
     */
    public static long count(MinecraftServer server, UUID pactId, ResourceLocation itemId) {
        Map<ResourceLocation, Long> physical = physicalSnapshot(server, pactId);
        if (physical != null) {
            return Math.max(0L, physical.getOrDefault(itemId, 0L));
        }
        return stockpile(server, pactId).map(state -> state.count(itemId)).orElse(0L);
    }
    public static MaterialResult deposit(ServerPlayer player, ResourceLocation itemId, int amount) {
        if (amount <= 0) {
            return MaterialResult.fail("Deposit amount must be positive.");
        }
        Optional<GOTPact> pact = GOTPactService.forPlayer(player.f_8924_, player.m_20148_());
        if (pact.isEmpty()) {
            return MaterialResult.fail("You are not in a Pact.");
        }
		Item item = ForgeRegistries.ITEMS.getValue(itemId);
		if (item == null) {
			return MaterialResult.fail("Unknown item: " + itemId);
		}
		Optional<GOTResourceFamily> family = GOTResourceFamily.forItem(item);
		if (family.isEmpty()) {
			return MaterialResult.fail(itemId + " is not an approved Conquest resource.");
		}
		int available = inventoryCount(player, item);
		if (available < amount) {
			return MaterialResult.fail("You only have " + available + " of " + itemId + ".");
		}
		boolean physical = GOTStrategicStorageService.hasPhysicalStorage(player.f_8924_, pact.get().id());
		// storeInSettlement is only reached for physical pacts; if it refuses, the method returns
		// before any item leaves the inventory.
		if (physical && !GOTStrategicStorageService.storeInSettlement(player.f_8924_, pact.get().id(), item, amount)) {
			return MaterialResult.fail("Your settlement does not have enough physical strategic storage space.");
		}
		removeFromInventory(player, item, amount);
		long now = player.f_8924_.m_129783_().m_46467_();
		GOTConquestSavedData data = GOTConquestSavedData.get(player.f_8924_);
		// The deposit is recorded in the saved data for both backings; physical pacts then re-sync
		// the ledger with the settlement contents.
		data.depositStockpile(pact.get().id(), itemId, amount, now);
		if (physical) {
			GOTStrategicStorageService.synchronizeLedger(player.f_8924_, pact.get().id());
		}
		// The reported balance is re-read through count, so a physical pact takes a second
		// snapshot here.
		return MaterialResult.ok(itemId, family.get(), amount, count(player.f_8924_, pact.get().id(), itemId));

    }

    /**
     * Unlike deposit, this records one DepositEntry per qualifying stack, so stackEntries counts
     * stacks rather than distinct items. For example, two stacks of one item holding 64 and 10
     * give two entries and totalUnits 74.
     */
    public static BulkResult depositAll(ServerPlayer player) {
        Optional<GOTPact> pact = GOTPactService.forPlayer(player.f_8924_, player.m_20148_());
        if (pact.isEmpty()) {
            return BulkResult.fail("You are not in a Pact.");
        }
        List<DepositEntry> entries = new ArrayList<>();
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_()) {
                continue;
            }
            Optional<GOTResourceFamily> family = GOTResourceFamily.forItem(stack.m_41720_());
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            if (family.isPresent() && id != null) {
                entries.add(new DepositEntry(id, family.get(), stack.m_41613_()));
            }
        }
		if (entries.isEmpty()) {
			return BulkResult.fail("You are not carrying any approved Conquest resources.");
		}
		// Physical pacts are refused only after collection but before any state or inventory
		// change, so a refusal leaves everything as it was.
		if (GOTStrategicStorageService.hasPhysicalStorage(player.f_8924_, pact.get().id())) {
			return BulkResult.fail("This Pact uses physical strategic storage. Put resources into managed settlement chests/barrels, or deposit one resource stack at a time.");
		}
		long now = player.f_8924_.m_129783_().m_46467_();
		GOTConquestSavedData data = GOTConquestSavedData.get(player.f_8924_);
		long total = 0L;
		// All stockpile deposits are recorded before any slot is cleared.
		for (DepositEntry entry : entries) {
			data.depositStockpile(pact.get().id(), entry.itemId(), entry.amount(), now);
			total += entry.amount();
		}
		// The second pass clears every slot whose item has a resource family, taking the whole
		// stack instead of a counted amount.
		for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
			ItemStack stack = player.m_150109_().f_35974_.get(i);
			if (!stack.m_41619_() && GOTResourceFamily.forItem(stack.m_41720_()).isPresent()) {
				player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
			}
		}
		// Called once after all slots change, in the same way removeFromInventory and giveItems
		// end.
		player.m_150109_().m_6596_();
		return BulkResult.ok(total, entries.size());
    }

    /**
     * Withdrawal needs the same validations as deposit plus an isAdmin check on the pact. Items
     * reach the player only after the stockpile side has succeeded.
     */
    public static MaterialResult withdraw(ServerPlayer player, ResourceLocation itemId, int amount) {
        if (amount <= 0) {
            return MaterialResult.fail("Withdrawal amount must be positive.");
        }
        Optional<GOTPact> pact = GOTPactService.forPlayer(player.f_8924_, player.m_20148_());
        if (pact.isEmpty()) {
            return MaterialResult.fail("You are not in a Pact.");
        }
        if (!pact.get().isAdmin(player.m_20148_())) {
            return MaterialResult.fail("Only the Pact owner/admins may withdraw strategic resources.");
        }
		Item item = ForgeRegistries.ITEMS.getValue(itemId);
		if (item == null) {
			return MaterialResult.fail("Unknown item: " + itemId);
		}
		Optional<GOTResourceFamily> family = GOTResourceFamily.forItem(item);
		if (family.isEmpty()) {
			return MaterialResult.fail(itemId + " is not an approved Conquest resource.");
		}
		GOTConquestSavedData data = GOTConquestSavedData.get(player.f_8924_);
		// Going through count means a physical pact is re-snapshotted here, so current reflects
		// the settlement storage rather than the older saved state.
		long current = count(player.f_8924_, pact.get().id(), itemId);
		if (current < amount) {
			return MaterialResult.fail("Your Pact only has " + current + " of " + itemId + ".");
		}
		long now = player.f_8924_.m_129783_().m_46467_();
		if (GOTStrategicStorageService.hasPhysicalStorage(player.f_8924_, pact.get().id())) {
			// consumeExact can still fail after the count check; the method then returns before
			// recording anything or giving items.
			if (!GOTStrategicStorageService.consumeExact(player.f_8924_, pact.get().id(), itemId, amount)) {
				return MaterialResult.fail("Physical stockpile changed before withdrawal completed.");
			}
			data.recordPhysicalStockpileWithdrawal(pact.get().id(), amount, now);
			GOTStrategicStorageService.synchronizeLedger(player.f_8924_, pact.get().id());
		} else if (!data.withdrawStockpile(pact.get().id(), itemId, amount, now)) {
			return MaterialResult.fail("Stockpile changed before withdrawal completed.");
		}
		giveItems(player, item, amount);
		// The new balance is worked out as current minus amount rather than re-read; with 50
		// stored and 20 withdrawn it reports 30.
		return MaterialResult.ok(itemId, family.get(), amount, current - amount);

    }

    /** Adds to an abstract stockpile. Validates the item/family registry before mutating state; fails for physical storage. */
    public static boolean produce(MinecraftServer server, UUID pactId, ResourceLocation itemId, long amount) {
        // Null arguments or a non-positive amount fail without any registry or storage lookup.
        if (pactId == null || itemId == null || amount <= 0L) {
            return false;
        }
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || GOTResourceFamily.forItem(item).isEmpty()) {
            return false;
        }
		// Production only adds to abstract stockpiles, so a physical pact returns false with no
		// change.
		if (GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
			return false;
		}
			GOTConquestSavedData.get(server).produceStockpile(pactId, itemId, amount, server.m_129783_().m_46467_());
        return true;
    }

    /** Consumes an exact item amount; a non-positive amount counts as success. */
    public static boolean consume(MinecraftServer server, UUID pactId, ResourceLocation itemId, long amount) {
        if (pactId == null || itemId == null || amount <= 0L) {
            // A null id with a non-positive amount returns true, while a null id with a positive
            // amount returns false; consume(server, null, id, 0) therefore succeeds.
            return amount <= 0L;
        }
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || GOTResourceFamily.forItem(item).isEmpty()) {
            return false;
        }
		if (GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
			// The ledger change is recorded and synced only when the settlement storage actually
			// released the items.
			boolean consumed = GOTStrategicStorageService.consumeExact(server, pactId, itemId, amount);
			if (consumed) {
				GOTConquestSavedData.get(server).recordPhysicalStockpileConsumption(pactId, amount, server.m_129783_().m_46467_());
				GOTStrategicStorageService.synchronizeLedger(server, pactId);
			}
			return consumed;
		}
		// The abstract path gives its result straight from consumeStockpile in the saved data.
		return GOTConquestSavedData.get(server).consumeStockpile(pactId, itemId, amount, server.m_129783_().m_46467_());
    }

    /**
     * Consumes from every item belonging to a resource family, taking items
     * in order of their identifiers.
     */
    public static boolean consumeFamily(
        MinecraftServer server,
        UUID pactId,
        GOTResourceFamily family,
        long amount
    ) {
        if (server == null || pactId == null || family == null || amount <= 0L) {
            // Unlike consume, this also treats a null server as a missing argument.
            return amount <= 0L;
        }
		if (GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
			// Wraps the single family in a one-entry bill so physical storage handles both family
			// methods the same way.
			boolean consumed = GOTStrategicStorageService.consumeFamilies(server, pactId, Map.of(family, amount));
			if (consumed) {
				GOTConquestSavedData.get(server).recordPhysicalStockpileConsumption(pactId, amount, server.m_129783_().m_46467_());
				GOTStrategicStorageService.synchronizeLedger(server, pactId);
			}
			return consumed;
		}
        // Sorting by the identifier string gives a fixed drain order, so "a:x" is always drawn
        // before "b:y".
        List<StockpileEntry> matching = entries(server, pactId).stream()
            .filter(candidate -> candidate.family() == family)
            .sorted(Comparator.comparing(candidate -> candidate.itemId().toString()))
            .toList();
        long total = 0L;
        for (StockpileEntry entry : matching) {
            total = saturatedAdd(total, entry.amount());
        }
        // The shortage check comes before any change, so an insufficient family leaves the
        // stockpile as it was.
        if (total < amount) {
            return false;
        }

        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        long remaining = amount;
        // Drains entries in sorted order; for amount 10 across entries of 4 and 8, it takes 4 and
        // then 6, leaving 2 in the second entry.
        for (StockpileEntry entry : matching) {
            if (remaining <= 0L) {
                break;
            }
            long take = Math.min(remaining, entry.amount());
            if (take <= 0L) {
                continue;
            }
            // If a single consumeStockpile call fails, the method returns false, and takes already
            // made on earlier entries stay applied.
            if (!data.consumeStockpile(pactId, entry.itemId(), take, now)) {
                return false;
            }
            remaining -= take;
        }
        return remaining == 0L;
    }


    /**
     * Consumes a bill of resource families. For abstract stockpiles every
     * family total is checked before any family is consumed.
     */
    public static boolean consumeFamilies(
        MinecraftServer server,
        UUID pactId,
        Map<GOTResourceFamily, Long> requirements
    ) {
        // A missing server or pact fails, but a null or empty bill counts as already paid.
        if (server == null || pactId == null) {
            return false;
        }
        if (requirements == null || requirements.isEmpty()) {
            return true;
        }

		if (GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
			boolean consumed = GOTStrategicStorageService.consumeFamilies(server, pactId, requirements);
			if (consumed) {
				long spent = 0L;
				// Null and negative values count as 0 in the recorded spend; {A:5, B:null, C:-2}
				// records 5.
				for (Long value : requirements.values()) spent = saturatedAdd(spent, Math.max(0L, value == null ? 0L : value));
				GOTConquestSavedData.get(server).recordPhysicalStockpileConsumption(pactId, spent, server.m_129783_().m_46467_());
				GOTStrategicStorageService.synchronizeLedger(server, pactId);
			}
			return consumed;
		}
        // First pass checks every family total before consuming anything; with {A:5, B:3} against
        // totals A=10 and B=2, it returns false and no family is consumed.
        for (Map.Entry<GOTResourceFamily, Long> requirement : requirements.entrySet()) {
            long amount = Math.max(0L, requirement.getValue() == null ? 0L : requirement.getValue());
            if (amount > 0L && familyTotal(server, pactId, requirement.getKey()) < amount) {
                return false;
            }
        }
        // Second pass consumes each family through consumeFamily, which repeats its own total
        // check on the abstract stockpile.
        for (Map.Entry<GOTResourceFamily, Long> requirement : requirements.entrySet()) {
            long amount = Math.max(0L, requirement.getValue() == null ? 0L : requirement.getValue());
            if (amount > 0L && !consumeFamily(server, pactId, requirement.getKey(), amount)) {
                return false;
            }
        }
        return true;
    }

    public static MaterialTransferResult transfer(MinecraftServer server, UUID fromPact, UUID toPact, ResourceLocation itemId, long amount) {
        // Pact identity is checked before the physical-storage lookups, so a null pact id never
        // reaches hasPhysicalStorage.
        if (fromPact == null || toPact == null || fromPact.equals(toPact)) {
            return MaterialTransferResult.fail("Transfer requires two different Pacts.");
        }
		// A transfer is refused if either side is physical, since only abstract stockpiles can
		// move here.
		if (GOTStrategicStorageService.hasPhysicalStorage(server, fromPact) || GOTStrategicStorageService.hasPhysicalStorage(server, toPact)) {
			return MaterialTransferResult.fail("Physical settlement stockpiles must be moved through settlement logistics rather than an abstract transfer.");
		}
        if (itemId == null || amount <= 0L) {
            return MaterialTransferResult.fail("Transfer amount must be positive.");
        }
        Item item = ForgeRegistries.ITEMS.getValue(itemId);
        if (item == null || GOTResourceFamily.forItem(item).isEmpty()) {
            return MaterialTransferResult.fail("Item is not an approved Conquest resource.");
        }
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        long now = server.m_129783_().m_46467_();
        // A false result from transferStockpile is reported as the source lacking enough of the
        // item.
        if (!data.transferStockpile(fromPact, toPact, itemId, amount, now)) {
            return MaterialTransferResult.fail("Source Pact does not possess enough of that item.");
        }
        // Both balances are re-read after the move; orElseThrow throws if either pact has no
        // stockpile state at that point.
        return MaterialTransferResult.ok(
            itemId,
            amount,
					data.stockpile(fromPact).orElseThrow().count(itemId),
					data.stockpile(toPact).orElseThrow().count(itemId)
        );
    }

    /**
     * A physical snapshot takes precedence, and the saved state is read only for abstract pacts.
     * Ids whose item has no resource family are dropped, and the result is sorted by family
     * ordinal and then id string, then returned as an unmodifiable copy.
     */
    public static List<StockpileEntry> entries(MinecraftServer server, UUID pactId) {
        Map<ResourceLocation, Long> physical = physicalSnapshot(server, pactId);
        GOTPactStockpileState state = physical == null ? GOTConquestSavedData.get(server).stockpile(pactId).orElse(null) : null;
        if (physical == null && state == null) {
            return List.of();
        }
        Map<ResourceLocation, Long> source = physical != null ? physical : state.items();
        List<StockpileEntry> result = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Long> entry : source.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
            Optional<GOTResourceFamily> family = GOTResourceFamily.forItem(item);
            if (family.isPresent()) {
                result.add(new StockpileEntry(entry.getKey(), family.get(), entry.getValue()));
            }
        }
        result.sort(Comparator.comparing((StockpileEntry e) -> e.family().ordinal()).thenComparing(e -> e.itemId().toString()));
        return List.copyOf(result);
    }

    /**
     * Sums only the entries of the given family, saturating at Long.MAX_VALUE; a pact with no
     * stockpile yields 0.
     */
    public static long familyTotal(MinecraftServer server, UUID pactId, GOTResourceFamily family) {
        long total = 0L;
        for (StockpileEntry entry : entries(server, pactId)) {
            if (entry.family() == family) {
                total = saturatedAdd(total, entry.amount());
            }
        }
        return total;
    }

    /**
     * Adds up the counts of matching stacks across the f_35974_ list; the int total is what
     * deposit compares against the requested amount.
     */
    private static int inventoryCount(ServerPlayer player, Item item) {
        int total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            if (!stack.m_41619_() && stack.m_150930_(item)) {
                total += stack.m_41613_();
            }
        }
        return total;
    }

    /**
     * Walks the slots from first to last and takes from each matching stack until amount is
     * reached. With stacks of 64 and 10 and amount 70, it takes 64 and then 6, leaving 4. Any slot
     * drained to nothing is replaced by ItemStack.f_41583_.
     */
    private static void removeFromInventory(ServerPlayer player, Item item, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().f_35974_.size() && remaining > 0; i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_() || !stack.m_150930_(item)) {
                continue;
            }
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
            if (stack.m_41619_()) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Splits amount into stacks of at most m_41459_, floored at 1; 100 with a limit of 64 gives
     * stacks of 64 and 36. A stack that m_36054_ refuses is passed to m_36176_ instead.
     */
    private static void giveItems(ServerPlayer player, Item item, int amount) {
        int max = Math.max(1, item.m_41459_());
        int remaining = amount;
        while (remaining > 0) {
            int count = Math.min(max, remaining);
            ItemStack stack = new ItemStack(item, count);
            if (!player.m_150109_().m_36054_(stack)) {
                player.m_36176_(stack, false);
            }
            remaining -= count;
        }
        player.m_150109_().m_6596_();
    }

	/**
	 * Returns null to mark an abstract pact. For a physical pact, every call overwrites the saved
	 * stockpile contents with the snapshot, so count and entries write state as well as read it.
	 */
	private static Map<ResourceLocation, Long> physicalSnapshot(MinecraftServer server, UUID pactId) {
		if (!GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
			return null;
		}
		Map<ResourceLocation, Long> snapshot = GOTStrategicStorageService.snapshot(server, pactId);
		GOTConquestSavedData.get(server).replaceStockpileContents(pactId, snapshot, server.m_129783_().m_46467_());
		return snapshot;
	}

    /**
     * A non-positive right operand leaves left unchanged; a sum that would pass Long.MAX_VALUE is
     * clamped, so MAX_VALUE - 5 plus 10 gives MAX_VALUE.
     */
    private static long saturatedAdd(long left, long right) {
        if (right <= 0L) {
            return left;
        }
        return Long.MAX_VALUE - left < right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Holds one carried stack's count, which is why its amount is an int.
     */
    private record DepositEntry(ResourceLocation itemId, GOTResourceFamily family, int amount) {}
    /**
     * One stockpile line as returned by entries, already tied to its resource family.
     */
    public record StockpileEntry(
        ResourceLocation itemId,
        GOTResourceFamily family,
        long amount
    ) {}

    /**
     * On failure, success is false, the item and family are null and both numbers are 0; on
     * success, error is the empty string.
     */
    public record MaterialResult(
        boolean success,
        String error,
        ResourceLocation itemId,
        GOTResourceFamily family,
        long amount,
        long newItemBalance
    ) {
        public static MaterialResult ok(ResourceLocation itemId, GOTResourceFamily family, long amount, long balance) {
            return new MaterialResult(true, "", itemId, family, amount, balance);
        }

        public static MaterialResult fail(String error) {
            return new MaterialResult(false, error, null, null, 0L, 0L);
        }
    }

    /**
     * totalUnits sums all deposited items, while stackEntries counts the deposited stacks.
     */
    public record BulkResult(boolean success, String error, long totalUnits, int stackEntries) {
        public static BulkResult ok(long units, int entries) {
            return new BulkResult(true, "", units, entries);
        }

        public static BulkResult fail(String error) {
            return new BulkResult(false, error, 0L, 0);
        }
    }

    /**
     * sourceRemaining and targetBalance are the two pacts' counts for itemId after the transfer
     * completes.
     */
    public record MaterialTransferResult(
        boolean success,
        String error,
        ResourceLocation itemId,
        long amount,
        long sourceRemaining,
        long targetBalance
    ) {
        public static MaterialTransferResult ok(
            ResourceLocation id,
            long amount,
            long source,
            long target
        ) {
            return new MaterialTransferResult(true, "", id, amount, source, target);
        }

        public static MaterialTransferResult fail(String error) {
            return new MaterialTransferResult(false, error, null, 0L, 0L, 0L);
        }
    }
}
