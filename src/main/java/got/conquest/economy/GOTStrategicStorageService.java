package got.conquest.economy;

import got.GOTTownHallBlockEntity;
import got.conquest.GOTConquestSavedData;
import got.conquest.settlement.GOTSettlementOwnershipService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.conquest.workforce.GOTWorksiteBlock;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BarrelBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Physical storage of a pact's goods.
 *
 * <p>Storage blocks are <b>chests, barrels and shulker boxes</b> close to a registered upgraded
 * Town Hall or to one of its town-hall-managed worksites.
 *
 * <p>Snapshots are cached per pact with a tick timestamp and invalidated whenever this service
 * mutates the containers.
 */
public final class GOTStrategicStorageService {

	/** Container search radius around a worksite. */
	private static final int WORKSITE_RANGE = 4;
	private static final int WORKSITE_Y_RANGE = 2;
	/** Radius around the hall within which every container counts. */
	private static final int HALL_RANGE = 6;

	/**
	 * Keyed weakly by server, so a stopped server's cache can be garbage-collected with it. The
	 * inner map is keyed by pact.
	 */
	private static final Map<MinecraftServer, Map<UUID, CachedSnapshot>> SNAPSHOT_CACHE = new WeakHashMap<>();

	private GOTStrategicStorageService() {
	}

	/** Activates physical storage when an upgraded Town Hall is successfully registered. */
	public static boolean registerTownHall(MinecraftServer server, UUID pactId, ServerLevel level, BlockPos hall) {
		if (server == null || pactId == null || level == null || hall == null) {
			return false;
		}
		GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(server);
		// Only an upgraded Town Hall block entity at the given position can activate storage.
		if (!(level.m_7702_(hall) instanceof GOTTownHallBlockEntity hallEntity) || !hallEntity.upgraded()) {
			return false;
		}

		GOTPact pact = GOTPactSavedData.get(server).pact(pactId).orElse(null);
		if (pact != null) {
			// When the pact record exists, ownership registration must hand back a town owned by
			// this same pact, or activation is refused.
			GOTSettlementTown town = GOTSettlementOwnershipService.register(level, hall, hallEntity, pact);
			if (town == null || !pactId.equals(town.pactId())) {
				return false;
			}
		} else if (hallEntity.pactId() != null && !pactId.equals(hallEntity.pactId())) {
			return false;
		}

		GOTSettlementTown registeredTown = registry.town(level.m_46472_().m_135782_(), hall);
		if (registeredTown != null && !pactId.equals(registeredTown.pactId())) {
			return false;
		}
		// The site is registered before the activation check, so an already-activated pact only
		// gains this hall as another site.
		registry.register(pactId, level, hall);
		if (registry.physicalActivated(pactId)) {
			return true;
		}

		// First activation: import the registered virtual ledger into the physical store.
		Map<ResourceLocation, Long> legacy = GOTConquestSavedData.get(server).stockpile(pactId).map(GOTPactStockpileState::items).orElse(Map.of());
		// The legacy ledger is imported only on first activation. Later registrations skip
		// straight to the return above.
		if (!legacy.isEmpty()) {
			LinkedHashMap<Item, Long> batch = new LinkedHashMap<>();
			for (Map.Entry<ResourceLocation, Long> entry : legacy.entrySet()) {
				Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
				// Unknown ids, items outside every resource family and non-positive counts are
				// dropped from the import.
				if (item == null || GOTResourceFamily.forItem(item).isEmpty() || entry.getValue() <= 0L) {
					continue;
				}
				batch.merge(item, entry.getValue(), GOTStrategicStorageService::saturatedAdd);
			}
			// Preflight the whole import against the settlement containers. If they cannot hold
			// the complete legacy stockpile, activation is refused and nothing is moved.
			List<ContainerRef> containers = settlementContainers(server, pactId);
			if (!canFitBatch(containers, batch)) {
				return false;
			}
			// Insertion in stable item order.
			insertBatch(containers, batch);
		}
		// Activation is marked only after the import fit and was inserted, so a refused import
		// leaves the pact on the virtual ledger.
		registry.markPhysicalActivated(pactId);
		invalidate(server, pactId);
		// Runs after the invalidate, so the ledger is rewritten from a fresh scan rather than a
		// stale cached snapshot.
		synchronizeLedger(server, pactId);
		return true;
	}

	/** True once an upgraded Town Hall has physically activated storage for this pact. */
	public static boolean hasPhysicalStorage(MinecraftServer server, UUID pactId) {
		if (server == null || pactId == null) {
			return false;
		}
		GOTSettlementRegistrySavedData registry = GOTSettlementRegistrySavedData.get(server);
		// Requires both the activation flag and at least one registered site.
		return registry.physicalActivated(pactId) && !registry.sites(pactId).isEmpty();
	}

	/** Worksite production space is judged by the worksite's local physical containers. */
	public static boolean hasLocalCapacity(ServerLevel level, BlockPos worksite, Item item, int amount) {
		// An amount of 0 always fits, even with no containers nearby.
		return level != null && worksite != null && item != null && amount >= 0
				&& canFit(localContainers(level, worksite, WORKSITE_RANGE, WORKSITE_Y_RANGE), item, amount);
	}

	/**
	 * Production credit. Before activation the virtual ledger remains authoritative. After
	 * activation the goods are inserted into the containers around the worksite.
	 */
	public static boolean storeProduced(ServerLevel level, BlockPos worksite, UUID pactId, ResourceLocation itemId, long amount) {
		if (level == null || worksite == null || pactId == null || itemId == null || amount <= 0L) {
			return false;
		}
		Item item = ForgeRegistries.ITEMS.getValue(itemId);
		if (item == null || GOTResourceFamily.forItem(item).isEmpty()) {
			return false;
		}
		MinecraftServer server = level.m_7654_();
		// A production site inside another pact's town produces nothing.
		GOTSettlementTown town = GOTSettlementOwnershipService.at(level, worksite);
		if (town != null && !pactId.equals(town.pactId())) {
			return false;
		}
		if (!hasPhysicalStorage(server, pactId)) {
			// Before activation only the virtual ledger is credited. No container is touched.
			GOTConquestSavedData.get(server).produceStockpile(pactId, itemId, amount, server.m_129783_().m_46467_());
			return true;
		}
		if (!belongsToRegisteredSettlement(server, pactId, level, worksite)) {
			return false;
		}
		// Guards the int casts below. Physical inserts are limited to Integer.MAX_VALUE per call.
		if (amount > Integer.MAX_VALUE) {
			return false;
		}
		List<ContainerRef> containers = localContainers(level, worksite, WORKSITE_RANGE, WORKSITE_Y_RANGE);
		if (!canFit(containers, item, (int) amount)) {
			return false;
		}
		insert(containers, item, (int) amount);
		invalidate(server, pactId);
		// After a physical insert the virtual ledger is credited too, so it keeps tracking
		// production.
		GOTConquestSavedData.get(server).produceStockpile(pactId, itemId, amount, server.m_129783_().m_46467_());
		return true;
	}

	/** Live stable-order snapshot of the physical wealth. Empty for a pact with no physical storage. Cached per tick per pact. */
	public static Map<ResourceLocation, Long> snapshot(MinecraftServer server, UUID pactId) {
		if (server == null || pactId == null || !hasPhysicalStorage(server, pactId)) {
			return Map.of();
		}
		long tick = server.m_129783_().m_46467_();
		CachedSnapshot cached = SNAPSHOT_CACHE.computeIfAbsent(server, k -> new LinkedHashMap<>()).get(pactId);
		// A cache hit is valid only within the same game tick. Container changes made elsewhere in
		// that tick are not seen until the next tick or an invalidate.
		if (cached != null && cached.gameTime() == tick) {
			return cached.items();
		}
		LinkedHashMap<ResourceLocation, Long> out = new LinkedHashMap<>();
		for (ContainerRef ref : settlementContainers(server, pactId)) {
			Container container = ref.container();
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				ItemStack stack = container.m_8020_(slot);
				if (stack.m_41619_() || GOTResourceFamily.forItem(stack.m_41720_()).isEmpty()) {
					continue;
				}
				ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
				if (id != null) {
					out.merge(id, (long) stack.m_41613_(), GOTStrategicStorageService::saturatedAdd);
				}
			}
		}
		// An unmodifiable view of the fresh map is what gets cached, so callers share it in its
		// stable order without being able to alter the cached value.
		Map<ResourceLocation, Long> frozen = Collections.unmodifiableMap(out);
		SNAPSHOT_CACHE.computeIfAbsent(server, k -> new LinkedHashMap<>()).put(pactId, new CachedSnapshot(tick, frozen));
		return frozen;
	}

	public static long count(MinecraftServer server, UUID pactId, ResourceLocation itemId) {
		if (server == null || pactId == null || itemId == null) {
			return 0L;
		}
		return snapshot(server, pactId).getOrDefault(itemId, 0L);
	}

	public static long familyTotal(MinecraftServer server, UUID pactId, GOTResourceFamily family) {
		if (server == null || pactId == null || family == null) {
			return 0L;
		}
		long total = 0L;
		for (Map.Entry<ResourceLocation, Long> entry : snapshot(server, pactId).entrySet()) {
			Item item = ForgeRegistries.ITEMS.getValue(entry.getKey());
			if (item != null && family.contains(item)) {
				total = saturatedAdd(total, entry.getValue());
			}
		}
		return total;
	}

	/** Plan-then-mutate exact consumption: nothing moves unless the full amount is present. */
	public static boolean consumeExact(MinecraftServer server, UUID pactId, ResourceLocation itemId, long amount) {
		// A non-positive amount succeeds before any argument is checked, even with a null server
		// or pact.
		if (amount <= 0L) {
			return true;
		}
		if (server == null || pactId == null || itemId == null || amount > Integer.MAX_VALUE) {
			return false;
		}
		Item item = ForgeRegistries.ITEMS.getValue(itemId);
		if (item == null) {
			return false;
		}
		// The recorded stacks are copies. The total is taken from them before anything is removed.
		List<SlotRef> slots = slots(server, pactId, stack -> !stack.m_41619_() && stack.m_150930_(item));
		long total = slots.stream().mapToLong(s -> s.stack().m_41613_()).sum();
		if (total < amount) {
			return false;
		}
		remove(slots, amount);
		invalidate(server, pactId);
		return true;
	}

	/** Removes family-aggregate amounts using deterministic stable-order deduction. */
	public static boolean consumeFamilies(MinecraftServer server, UUID pactId, Map<GOTResourceFamily, Long> requirements) {
		if (server == null || pactId == null) {
			return false;
		}
		if (requirements == null || requirements.isEmpty()) {
			return true;
		}
		// Drop null or non-positive requirements.
		EnumMap<GOTResourceFamily, Long> need = new EnumMap<>(GOTResourceFamily.class);
		for (Map.Entry<GOTResourceFamily, Long> e : requirements.entrySet()) {
			// A null requirement counts as zero and negative ones are clamped to zero.
			long amount = Math.max(0L, e.getValue() == null ? 0L : e.getValue());
			if (amount > 0L) need.put(e.getKey(), amount);
		}
		if (need.isEmpty()) return true;
		List<SlotRef> all = slots(server, pactId, candidateStack -> !candidateStack.m_41619_() && GOTResourceFamily.forItem(candidateStack.m_41720_()).isPresent());
		EnumMap<GOTResourceFamily, Long> have = new EnumMap<>(GOTResourceFamily.class);
		for (SlotRef slot : all) {
			GOTResourceFamily family = GOTResourceFamily.forItem(slot.stack().m_41720_()).orElse(null);
			if (family != null) {
				have.merge(family, (long) slot.stack().m_41613_(), GOTStrategicStorageService::saturatedAdd);
			}
		}
		// Every family is checked against the totals before any stack is shrunk.
		for (Map.Entry<GOTResourceFamily, Long> e : need.entrySet()) {
			if (have.getOrDefault(e.getKey(), 0L) < e.getValue()) {
				return false;
			}
		}
		// Mutation order is fixed by (item id, dimension, raw position, slot).
		all.sort(Comparator.comparing((SlotRef s) -> {
					ResourceLocation id = ForgeRegistries.ITEMS.getKey(s.stack().m_41720_());
					return id == null ? "" : id.toString();
				})
				.thenComparing(s -> s.ref().dimension().toString())
				.thenComparingLong(s -> s.ref().pos().m_121878_())
				.thenComparingInt(SlotRef::slot));
		for (Map.Entry<GOTResourceFamily, Long> e : need.entrySet()) {
			long remaining = e.getValue();
			for (SlotRef slot : all) {
				if (remaining <= 0L) {
					break;
				}
				// Reads the live stack, because SlotRef holds only a copy and shrinking the copy
				// would remove nothing.
				ItemStack stack = slot.ref().container().m_8020_(slot.slot());
				if (stack.m_41619_() || !e.getKey().contains(stack.m_41720_())) {
					continue;
				}
				// The cast cannot overflow because the value is capped by the stack's int count.
				int take = (int) Math.min(remaining, stack.m_41613_());
				stack.m_41774_(take);
				remaining -= take;
				slot.ref().container().m_6596_();
			}
			if (remaining > 0L) {
				return false;
			}
		}
		invalidate(server, pactId);
		return true;
	}

	/** Stores a reward into the settlement. It never creates items when physical space is unavailable. */
	public static boolean storeInSettlement(MinecraftServer server, UUID pactId, Item item, int amount) {
		// A non-positive amount returns true even when other arguments are null. A null argument
		// with a positive amount returns false.
		if (server == null || pactId == null || item == null || amount <= 0) return amount <= 0;
		List<ContainerRef> containers = settlementContainers(server, pactId);
		if (!canFit(containers, item, amount)) return false;
		insert(containers, item, amount);
		invalidate(server, pactId);
		return true;
	}

	/** Synchronizes the saved virtual ledger to the current physical store. No-op before activation. */
	public static void synchronizeLedger(MinecraftServer server, UUID pactId) {
		if (!hasPhysicalStorage(server, pactId)) return;
		GOTConquestSavedData.get(server).replaceStockpileContents(pactId, snapshot(server, pactId), server.m_129783_().m_46467_());
	}

	private static void invalidate(MinecraftServer server, UUID pactId) {
		Map<UUID, CachedSnapshot> byPact = SNAPSHOT_CACHE.get(server);
		if (byPact != null) {
			byPact.remove(pactId);
		}
	}

	/**
	 * Drops the cached snapshot so the next read rescans the containers. Harmless to call when no
	 * cache exists.
	 */
	public static void invalidateSnapshot(MinecraftServer server, UUID pactId) {
		if (server != null && pactId != null) {
			invalidate(server, pactId);
		}
	}

	public static boolean belongsToRegisteredSettlement(MinecraftServer server, UUID pactId, ServerLevel level, BlockPos worksite) {
		if (server == null || pactId == null || level == null || worksite == null) {
			return false;
		}
		ResourceLocation dim = level.m_46472_().m_135782_();
		// Compared against a squared distance, so 4096 = 64 * 64 means within 64 blocks of a site,
		// the same radius as the settlement chunk scan.
		long max = 4096L;
		for (GOTSettlementRegistrySavedData.Site site : GOTSettlementRegistrySavedData.get(server).sites(pactId)) {
			if (site.dimension().equals(dim) && site.pos().m_123331_(worksite) <= max) {
				return true;
			}
		}
		return false;
	}

	/** Settlement containers holding the pact's wealth; empty before activation. */
	public static List<Container> wealthContainers(MinecraftServer server, UUID pactId) {
		if (!hasPhysicalStorage(server, pactId)) return List.of();
		return settlementContainers(server, pactId).stream().map(ContainerRef::container).toList();
	}

	private static List<ContainerRef> settlementContainers(MinecraftServer server, UUID pactId) {
		ArrayList<ContainerRef> out = new ArrayList<>();
		Set<String> dedupe = new LinkedHashSet<>();
		for (GOTSettlementRegistrySavedData.Site site : GOTSettlementRegistrySavedData.get(server).sites(pactId)) {
			ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, site.dimension());
			ServerLevel level = server.m_129880_(key);
			if (level == null) {
				continue;
			}
			// Load the hall's chunk before reading its block entity.
			level.m_6325_(site.pos().m_123341_() >> 4, site.pos().m_123343_() >> 4);
			if (!(level.m_7702_(site.pos()) instanceof GOTTownHallBlockEntity hall) || !hall.upgraded()) {
				continue;
			}
			if (hall.pactId() != null && !pactId.equals(hall.pactId())) {
				continue;
			}
			// Reading storage binds an unbound upgraded hall to this pact as a side effect.
			if (hall.pactId() == null) {
				hall.bindPact(pactId);
			}
			// The hall and its town-hall-managed worksites anchor the containers that count.
			ArrayList<BlockPos> anchors = new ArrayList<>();
			anchors.add(site.pos());
			// Bounded scan of the chunks around the hall.
			int radius = 64;
			int minCx = (site.pos().m_123341_() - radius) >> 4, maxCx = (site.pos().m_123341_() + radius) >> 4;
			int minCz = (site.pos().m_123343_() - radius) >> 4, maxCz = (site.pos().m_123343_() + radius) >> 4;
			ArrayList<ContainerRef> candidates = new ArrayList<>();
			for (int cx = minCx; cx <= maxCx; cx++) {
				for (int cz = minCz; cz <= maxCz; cz++) {
					LevelChunk chunk = level.m_6325_(cx, cz);
					for (BlockEntity be : chunk.m_62954_().values()) {
						BlockPos pos = be.m_58899_();
						// Squared comparison: only block entities within 64 blocks of the hall, in
						// a sphere, are considered.
						if (site.pos().m_123331_(pos) > (long) radius * radius) continue;
						if (be instanceof GOTWorksiteBlockEntity) {
							// Only town-hall-managed worksites are anchors.
							GOTWorksiteType type = GOTWorksiteBlock.typeAt(level, pos);
							// The hall is already an anchor, so containers in the worksite box
							// around the hall also count.
							if (type != null && type.townHallManaged()) anchors.add(pos.m_7949_());
						}
						if (isStorage(be) && be instanceof Container container) {
							candidates.add(new ContainerRef(level.m_46472_().m_135782_(), pos.m_7949_(), container));
						}
					}
				}
			}
			for (ContainerRef candidate : candidates) {
				// A container counts if it is within 6 blocks of the hall (squared distance at
				// most 36). Otherwise it must sit within ±4 blocks horizontally and ±2 vertically
				// of some anchor.
				boolean allowed = candidate.pos().m_123331_(site.pos()) <= (double) HALL_RANGE * HALL_RANGE;
				if (!allowed) {
					for (BlockPos anchor : anchors) {
						if (Math.abs(candidate.pos().m_123341_() - anchor.m_123341_()) <= WORKSITE_RANGE
								&& Math.abs(candidate.pos().m_123343_() - anchor.m_123343_()) <= WORKSITE_RANGE
								&& Math.abs(candidate.pos().m_123342_() - anchor.m_123342_()) <= WORKSITE_Y_RANGE) {
							allowed = true;
							break;
						}
					}
				}
				// Dimension plus packed position: a container reached from two sites of the same
				// pact is counted once.
				String id = candidate.dimension() + ":" + candidate.pos().m_121878_();
				if (allowed && dedupe.add(id)) {
					out.add(candidate);
				}
			}
		}
		// Sorting by dimension and then packed position fixes the fill and drain order across
		// scans.
		out.sort(Comparator.comparing((ContainerRef r) -> r.dimension().toString())
				.thenComparingLong(r -> r.pos().m_121878_()));
		return List.copyOf(out);
	}

	private static List<ContainerRef> localContainers(ServerLevel level, BlockPos center, int horizontal, int vertical) {
		ArrayList<ContainerRef> out = new ArrayList<>();
		// betweenClosed yields one reused mutable position, so the stored position must be an
		// immutable copy.
		for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-horizontal, -vertical, -horizontal), center.m_7918_(horizontal, vertical, horizontal))) {
			BlockEntity be = level.m_7702_(pos);
			if (isStorage(be) && be instanceof Container container) {
				out.add(new ContainerRef(level.m_46472_().m_135782_(), pos.m_7949_(), container));
			}
		}
		// The nearest containers are filled first.
		out.sort(Comparator.comparingDouble(r -> r.pos().m_123331_(center)));
		return out;
	}

	/**
	 * Collects copies of the settlement slots whose stacks match {@code predicate}, together with
	 * their container and slot index.
	 */
	private static List<SlotRef> slots(MinecraftServer server, UUID pactId, Predicate<ItemStack> predicate) {
		ArrayList<SlotRef> out = new ArrayList<>();
		for (ContainerRef ref : settlementContainers(server, pactId)) {
			for (int slot = 0; slot < ref.container().m_6643_(); slot++) {
				ItemStack stack = ref.container().m_8020_(slot);
				if (predicate.test(stack)) {
					// The copy keeps the recorded count fixed even after the live stack is shrunk.
					out.add(new SlotRef(ref, slot, stack.m_41777_()));
				}
			}
		}
		return out;
	}

	/**
	 * A copied container slot used to simulate a batch insert in {@link #canFitBatch} without
	 * touching the live containers. Every item entry of the batch fills the same slot records.
	 */
	private static final class VirtualSlot {
		private ItemStack stack;
		/** Stack limit of the slot's container. */
		private final int max;

		private VirtualSlot(ItemStack stack, int max) {
			this.stack = stack;
			this.max = max;
		}
	}

	/**
	 * Whether one whole batch fits, simulated in a single pass over copied slots in stable
	 * item-id order.
	 */
	private static boolean canFitBatch(List<ContainerRef> refs, Map<Item, Long> batch) {
		if (batch == null || batch.isEmpty()) return true;
		ArrayList<VirtualSlot> slots = new ArrayList<>();
		for (ContainerRef ref : refs) {
			for (int slot = 0; slot < ref.container().m_6643_(); slot++) {
				// Copy each stack so the simulation never mutates the real containers.
				slots.add(new VirtualSlot(ref.container().m_8020_(slot).m_41777_(), ref.container().m_6893_()));
			}
		}
		// Deterministic outer ordering by stable item id.
		List<Map.Entry<Item, Long>> entries = new ArrayList<>(batch.entrySet());
		entries.sort(Comparator.comparing(e -> {
			ResourceLocation id = ForgeRegistries.ITEMS.getKey(e.getKey());
			return id == null ? "" : id.toString();
		}));
		// For each item entry, traverse the same slot sequence from the start, filling every
		// compatible slot. The slot records persist across entries, so every entry sees the
		// space left by the entries before it.
		for (Map.Entry<Item, Long> entry : entries) {
			long remaining = Math.max(0L, entry.getValue());
			Item item = entry.getKey();
			for (VirtualSlot slot : slots) {
				if (remaining <= 0L) {
					break;
				}
				ItemStack existing = slot.stack;
				if (!existing.m_41619_() && !existing.m_150930_(item)) {
					continue;
				}
				// The effective limit is the smaller of the item's stack size and the container's
				// per-slot limit.
				int limit = existing.m_41619_() ? Math.min(item.m_41459_(), slot.max) : Math.min(existing.m_41741_(), slot.max);
				int space = existing.m_41619_() ? limit : Math.max(0, limit - existing.m_41613_());
				if (space <= 0) {
					continue;
				}
				int moved = (int) Math.min(remaining, space);
				if (existing.m_41619_()) {
					slot.stack = new ItemStack(item, moved);
				} else {
					existing.m_41769_(moved);
				}
				remaining -= moved;
			}
			if (remaining > 0L) {
				return false;
			}
		}
		return true;
	}

	/** Inserts a whole batch in stable item order. */
	private static void insertBatch(List<ContainerRef> refs, Map<Item, Long> batch) {
		List<Map.Entry<Item, Long>> entries = new ArrayList<>(batch.entrySet());
		entries.sort(Comparator.comparing(e -> {
			ResourceLocation id = ForgeRegistries.ITEMS.getKey(e.getKey());
			return id == null ? "" : id.toString();
		}));
		for (Map.Entry<Item, Long> entry : entries) {
			long remaining = Math.max(0L, entry.getValue());
			while (remaining > 0L) {
				// Splits counts above the int range into calls that insert can take.
				int chunk = (int) Math.min(Integer.MAX_VALUE, remaining);
				insert(refs, entry.getKey(), chunk);
				remaining -= chunk;
			}
		}
	}

	private static boolean canFit(List<ContainerRef> refs, Item item, int amount) {
		int capacity = 0;
		// A stack size of zero still counts as one item of space per empty slot.
		int maxStack = Math.max(1, item.m_41459_());
		for (ContainerRef ref : refs) {
			for (int slot = 0; slot < ref.container().m_6643_(); slot++) {
				ItemStack existing = ref.container().m_8020_(slot);
				if (existing.m_41619_()) {
					capacity += Math.min(maxStack, ref.container().m_6893_());
				} else if (existing.m_150930_(item)) {
					// Clamped at zero, so an overfull stack adds no negative space.
					capacity += Math.max(0, Math.min(existing.m_41741_(), ref.container().m_6893_()) - existing.m_41613_());
				}
				// Stops scanning as soon as enough space has been found.
				if (capacity >= amount) {
					return true;
				}
			}
		}
		return capacity >= amount;
	}

	private static void insert(List<ContainerRef> refs, Item item, int amount) {
		int remaining = amount;
		for (ContainerRef ref : refs) {
			Container container = ref.container();
			for (int slot = 0; slot < container.m_6643_() && remaining > 0; slot++) {
				ItemStack existing = container.m_8020_(slot);
				if (existing.m_41619_()) {
					int moved = Math.min(remaining, Math.min(item.m_41459_(), container.m_6893_()));
					container.m_6836_(slot, new ItemStack(item, moved));
					remaining -= moved;
				} else if (existing.m_150930_(item)) {
					// Grow the container's stored stack in place, capped by the stack and
					// container limits.
					int limit = Math.min(existing.m_41741_(), container.m_6893_());
					int moved = Math.min(remaining, Math.max(0, limit - existing.m_41613_()));
					if (moved > 0) {
						// Grows the stored stack in place, without setItem. That is why the
						// container is marked changed below.
						existing.m_41769_(moved);
						remaining -= moved;
					}
				}
			}
			// Mark each visited container changed once, even for a partial insert.
			container.m_6596_();
			if (remaining <= 0) {
				break;
			}
		}
	}

	private static void remove(List<SlotRef> slots, long amount) {
		long remaining = amount;
		// Mutation order is fixed by (dimension, position, slot).
		slots.sort(Comparator.comparing((SlotRef s) -> s.ref().dimension().toString())
				.thenComparingLong(s -> s.ref().pos().m_121878_())
				.thenComparingInt(SlotRef::slot));
		for (SlotRef slot : slots) {
			if (remaining <= 0L) {
				break;
			}
			ItemStack live = slot.ref().container().m_8020_(slot.slot());
			// Skips a slot that was emptied after the scan.
			if (live.m_41619_()) {
				continue;
			}
			// Shrink the live stored stack, not the snapshot copy.
			int take = (int) Math.min(remaining, live.m_41613_());
			live.m_41774_(take);
			remaining -= take;
			slot.ref().container().m_6596_();
		}
	}

	private static boolean isStorage(BlockEntity be) {
		return be instanceof ChestBlockEntity || be instanceof BarrelBlockEntity || be instanceof ShulkerBoxBlockEntity;
	}

	private static long saturatedAdd(long a, long b) {
		// Non-positive increments are ignored and a negative base is clamped to zero. For example,
		// saturatedAdd(-3, -2) is 0 and saturatedAdd(Long.MAX_VALUE - 1, 5) is Long.MAX_VALUE.
		if (b <= 0L) {
			return Math.max(0L, a);
		}
		return Long.MAX_VALUE - a < b ? Long.MAX_VALUE : a + b;
	}

	private record ContainerRef(ResourceLocation dimension, BlockPos pos, Container container) {
	}

	private record SlotRef(ContainerRef ref, int slot, ItemStack stack) {
	}

	private record CachedSnapshot(long gameTime, Map<ResourceLocation, Long> items) {
	}
}
