/*
 * Turns a count of active workers and elapsed periods into item amounts for each profession and
 * region. Each producer multiplies workers by periods into worker-periods and scales that by a
 * fixed per-profession rate. It then splits each total across a region's weighted item table
 * through split, which adds into one map. Regional doctrine bonuses are added on top, and an
 * unmodifiable copy is returned. Strategic and physical output differ only in the livestock table:
 * one generic livestock item versus region-specific animal products.
 */
package got.conquest.economy;

import got.conquest.doctrine.GOTRegionalDoctrine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class GOTWorkerProductionProfiles {
	private GOTWorkerProductionProfiles() {
	}

	/**
	 * Delegates to the strategic profile.
	 */
	public static Map<ResourceLocation, Long> produce(GOTWorkerProfession profession, String region, int activeWorkers,
													 long periods) {
		// Callers that don't choose a mode get strategic output, so livestock comes back as the
		// single generic item.
		return produceStrategic(profession, region, activeWorkers, periods);
	}

	/** Strategic output; livestock is reported as a single generic livestock item. */
	public static Map<ResourceLocation, Long> produceStrategic(GOTWorkerProfession profession, String region,
															  int activeWorkers, long periods) {
		// A missing profession or a non-positive count returns an empty immutable map before any
		// region lookup, so zero workers or zero periods never produce or earn a bonus.
		if (profession == null || activeWorkers <= 0 || periods <= 0L) {
			return Map.of();
		}

		// Worked example: 3 farmers over 2 periods give 6 worker-periods and a farmer total of 24.
		// With the default grain weights 50/30/20, that splits into wheat 13 (12 plus the one
		// leftover unit), potato 7 and carrot 4.
		long workerPeriods = saturatedMultiply(activeWorkers, periods);
		String normalizedRegion = GOTPactWorkforceState.normalizeRegion(region);
		LinkedHashMap<ResourceLocation, Long> output = new LinkedHashMap<>();

		// Rates per worker-period are farmer 4, lumberjack 5, livestock 4, and miner 3 ore plus 2
		// coal as a separate split. A profession not listed leaves the map empty, and the bonus
		// step then returns early.
		switch (profession) {
			case FARMER:
				split(output, saturatedMultiply(workerPeriods, 4L), grain(normalizedRegion));
				break;
			case LUMBERJACK:
				split(output, saturatedMultiply(workerPeriods, 5L), wood(normalizedRegion));
				break;
			case MINER:
				split(output, saturatedMultiply(workerPeriods, 3L), ore(normalizedRegion));
				split(output, saturatedMultiply(workerPeriods, 2L), List.of(weight("minecraft:coal", 100)));
				break;
			case LIVESTOCK:
				split(output, saturatedMultiply(workerPeriods, 4L), List.of(weight("got:livestock", 100)));
				break;
			default:
				break;
		}

		applyRegionalStrategicBonuses(output, profession, normalizedRegion, workerPeriods);
		// Map.copyOf gives an unmodifiable map whose iteration order is unspecified, so the
		// insertion order built above does not reach callers.
		return Map.copyOf(output);
	}

	/** Physical item output; livestock yields region-specific animal products. */
	public static Map<ResourceLocation, Long> producePhysical(GOTWorkerProfession profession, String region,
															 int activeWorkers, long periods) {
		if (profession == null || activeWorkers <= 0 || periods <= 0L) {
			return Map.of();
		}

		long workerPeriods = saturatedMultiply(activeWorkers, periods);
		String normalizedRegion = GOTPactWorkforceState.normalizeRegion(region);
		LinkedHashMap<ResourceLocation, Long> output = new LinkedHashMap<>();
		switch (profession) {
			case FARMER:
				split(output, saturatedMultiply(workerPeriods, 4L), grain(normalizedRegion));
				break;
			case LUMBERJACK:
				split(output, saturatedMultiply(workerPeriods, 5L), wood(normalizedRegion));
				break;
			case MINER:
				split(output, saturatedMultiply(workerPeriods, 3L), ore(normalizedRegion));
				split(output, saturatedMultiply(workerPeriods, 2L), List.of(weight("minecraft:coal", 100)));
				break;
			case LIVESTOCK:
				// This is the only difference from the strategic path: the total is split over
				// region-specific animal products instead of one livestock item.
				split(output, saturatedMultiply(workerPeriods, 4L), livestock(normalizedRegion));
				break;
			default:
				break;
		}
		// The same doctrine bonuses as the strategic path are applied, keyed on profession and
		// region.
		applyRegionalStrategicBonuses(output, profession, normalizedRegion, workerPeriods);
		return Map.copyOf(output);
	}

	/**
	 * Region keys must match the normalized region string exactly, and unknown regions fall to the
	 * default row. Each grain row sums to 100, but split divides by the actual sum, so a row
	 * edited to another total still hands out the whole amount.
	 */
	private static List<WeightedItem> grain(String region) {
		return switch (region) {
			case "north" -> List.of(weight("minecraft:wheat", 50), weight("minecraft:potato", 35), weight("minecraft:carrot", 15));
			case "riverlands" -> List.of(weight("minecraft:wheat", 55), weight("minecraft:potato", 20), weight("minecraft:carrot", 20), weight("minecraft:beetroot", 5));
			case "reach" -> List.of(weight("minecraft:wheat", 45), weight("minecraft:potato", 15), weight("minecraft:carrot", 15), weight("minecraft:beetroot", 10), weight("got:grape_red", 8), weight("got:grape_white", 7));
			case "westerlands", "crownlands" -> List.of(weight("minecraft:wheat", 55), weight("minecraft:potato", 25), weight("minecraft:carrot", 20));
			case "dragonstone" -> List.of(weight("minecraft:wheat", 50), weight("minecraft:potato", 35), weight("minecraft:beetroot", 15));
			case "ironborn" -> List.of(weight("minecraft:potato", 60), weight("minecraft:wheat", 40));
			default -> List.of(weight("minecraft:wheat", 50), weight("minecraft:potato", 30), weight("minecraft:carrot", 20));
		};
	}

	/**
	 * Unlisted regions get only oak logs.
	 */
	private static List<WeightedItem> wood(String region) {
		return switch (region) {
			case "north" -> List.of(weight("minecraft:spruce_log", 80), weight("minecraft:oak_log", 20));
			case "riverlands" -> List.of(weight("minecraft:oak_log", 60), weight("minecraft:birch_log", 30), weight("minecraft:spruce_log", 10));
			case "reach" -> List.of(weight("minecraft:oak_log", 60), weight("minecraft:birch_log", 30), weight("minecraft:dark_oak_log", 10));
			case "westerlands" -> List.of(weight("minecraft:oak_log", 50), weight("minecraft:dark_oak_log", 30), weight("minecraft:birch_log", 20));
			case "crownlands" -> List.of(weight("minecraft:oak_log", 70), weight("minecraft:birch_log", 20), weight("minecraft:dark_oak_log", 10));
			case "dragonstone" -> List.of(weight("minecraft:oak_log", 60), weight("minecraft:dark_oak_log", 40));
			case "ironborn" -> List.of(weight("minecraft:oak_log", 60), weight("minecraft:spruce_log", 40));
			default -> List.of(weight("minecraft:oak_log", 100));
		};
	}

	/**
	 * There is no ironborn or riverlands case, so those regions mine the default iron and copper
	 * mix.
	 */
	private static List<WeightedItem> ore(String region) {
		return switch (region) {
			case "westerlands" -> List.of(weight("minecraft:raw_iron", 65), weight("minecraft:raw_gold", 20), weight("got:raw_silver", 15));
			case "north" -> List.of(weight("minecraft:raw_iron", 80), weight("minecraft:raw_copper", 10), weight("got:raw_silver", 10));
			case "reach" -> List.of(weight("minecraft:raw_iron", 75), weight("minecraft:raw_copper", 15), weight("minecraft:raw_gold", 10));
			case "crownlands" -> List.of(weight("minecraft:raw_iron", 80), weight("minecraft:raw_copper", 20));
			case "dragonstone" -> List.of(weight("minecraft:raw_iron", 70), weight("minecraft:raw_copper", 30));
			default -> List.of(weight("minecraft:raw_iron", 80), weight("minecraft:raw_copper", 20));
		};
	}

	/**
	 * The default table matches the riverlands one. Ironborn has no case, so it uses the default.
	 */
	private static List<WeightedItem> livestock(String region) {
		return switch (region) {
			case "north" -> List.of(
					weight("minecraft:mutton", 30),
					weight("minecraft:beef", 20),
					weight("minecraft:leather", 20),
					weight("minecraft:white_wool", 20),
					weight("minecraft:chicken", 10));
			case "riverlands" -> List.of(
					weight("minecraft:beef", 25),
					weight("minecraft:porkchop", 20),
					weight("minecraft:mutton", 15),
					weight("minecraft:chicken", 10),
					weight("minecraft:leather", 15),
					weight("minecraft:white_wool", 10),
					weight("minecraft:feather", 5));
			case "reach" -> List.of(
					weight("minecraft:beef", 20),
					weight("minecraft:porkchop", 20),
					weight("minecraft:mutton", 15),
					weight("minecraft:chicken", 15),
					weight("minecraft:leather", 10),
					weight("minecraft:white_wool", 10),
					weight("minecraft:feather", 5),
					weight("minecraft:egg", 5));
			case "westerlands", "crownlands" -> List.of(
					weight("minecraft:beef", 25),
					weight("minecraft:porkchop", 20),
					weight("minecraft:chicken", 15),
					weight("minecraft:leather", 20),
					weight("minecraft:white_wool", 10),
					weight("minecraft:feather", 10));
			case "dragonstone" -> List.of(
					weight("minecraft:mutton", 30),
					weight("minecraft:chicken", 20),
					weight("minecraft:leather", 20),
					weight("minecraft:white_wool", 20),
					weight("minecraft:egg", 10));
			default -> List.of(
					weight("minecraft:beef", 25),
					weight("minecraft:porkchop", 20),
					weight("minecraft:mutton", 15),
					weight("minecraft:chicken", 10),
					weight("minecraft:leather", 15),
					weight("minecraft:white_wool", 10),
					weight("minecraft:feather", 5));
		};
	}

	/**
	 * Bonuses exist only for farmers and miners, and only when the doctrine multiplier exceeds
	 * 1.0, so a multiplier at or below 1.0 never reduces output.
	 */
	private static void applyRegionalStrategicBonuses(Map<ResourceLocation, Long> output, GOTWorkerProfession profession,
													 String normalizedRegion, long workerPeriods) {
		if (output == null || output.isEmpty() || profession == null) {
			return;
		}

		if (profession == GOTWorkerProfession.FARMER && GOTRegionalDoctrine.wheatProductionMultiplier(normalizedRegion) > 1.0D) {
			ResourceLocation wheat = new ResourceLocation("minecraft", "wheat");
			// The wheat bonus scales the wheat already placed by the split. For example, 13 wheat
			// with a multiplier of 1.2 adds round(13 * 0.2) = 3. A grain table without wheat gets
			// no bonus.
			long base = output.getOrDefault(wheat, 0L);
			long bonus = Math.max(0L, Math.round(base * (GOTRegionalDoctrine.wheatProductionMultiplier(normalizedRegion) - 1.0D)));
			if (bonus > 0L) {
				output.merge(wheat, bonus, GOTWorkerProductionProfiles::saturatedAdd);
			}
		}

		if (profession == GOTWorkerProfession.MINER && GOTRegionalDoctrine.oreProductionMultiplier(normalizedRegion) > 1.0D) {
			// The ore bonus is based on the whole 3-per-worker-period ore total, not on iron
			// alone, and all of it goes to raw iron. For example, 6 worker-periods at multiplier
			// 1.5 add round(18 * 0.5) = 9 raw iron.
			long baseOre = saturatedMultiply(workerPeriods, 3L);
			long bonus = Math.max(0L, Math.round(baseOre * (GOTRegionalDoctrine.oreProductionMultiplier(normalizedRegion) - 1.0D)));
			if (bonus > 0L) {
				output.merge(new ResourceLocation("minecraft", "raw_iron"), bonus, GOTWorkerProductionProfiles::saturatedAdd);
			}
		}
	}

	/**
	 * Divides total by integer weights, flooring each share, then hands out the leftover units so
	 * that the shares add back up to total. Zero shares are skipped, and results merge into
	 * output, so repeated calls for the same item add up.
	 */
	private static void split(Map<ResourceLocation, Long> output, long total, List<WeightedItem> items) {
		if (total <= 0L || items.isEmpty()) {
			return;
		}
		int weightTotal = items.stream().mapToInt(WeightedItem::weight).sum();
		if (weightTotal <= 0) {
			return;
		}
		long assigned = 0L;
		List<Long> perItem = new ArrayList<>(items.size());
		for (WeightedItem item : items) {
			// When total times the weight would overflow, the share falls back to Long.MAX_VALUE
			// divided by the weight sum instead of the exact product.
			long amount = total > Long.MAX_VALUE / item.weight() ? Long.MAX_VALUE / weightTotal : total * item.weight() / weightTotal;
			perItem.add(amount);
			assigned = saturatedAdd(assigned, amount);
		}

		// Hand out the rounding remainder one unit at a time, round-robin.
		long remainder = Math.max(0L, total - assigned);
		int index = 0;
		// Flooring loses less than one unit per item, so in the normal case the remainder is
		// smaller than the item count. Each item then gets at most one extra unit, starting from
		// the first listed.
		while (remainder > 0L && !items.isEmpty()) {
			int slot = index % items.size();
			perItem.set(slot, saturatedAdd(perItem.get(slot), 1L));
			remainder--;
			index++;
		}

		for (int i = 0; i < items.size(); i++) {
			long amount = perItem.get(i);
			if (amount > 0L) {
				output.merge(items.get(i).itemId(), amount, GOTWorkerProductionProfiles::saturatedAdd);
			}
		}
	}

	private static WeightedItem weight(String id, int weight) {
		// The id is lowercased before it is converted, and a null result becomes an exception, so
		// a malformed table entry fails when the table is built.
		ResourceLocation item = ResourceLocation.m_135820_(id.toLowerCase(Locale.ROOT));
		if (item == null) {
			throw new IllegalArgumentException("Invalid worker production item id " + id);
		}
		// Negative weights are clamped to 0; such an item gets no proportional share, only a
		// possible leftover unit.
		return new WeightedItem(item, Math.max(0, weight));
	}

	/**
	 * Non-positive factors give 0 instead of a signed product, which also keeps the division check
	 * below from dividing by zero.
	 */
	private static long saturatedMultiply(long left, long right) {
		if (left <= 0L || right <= 0L) {
			return 0L;
		}
		if (left > Long.MAX_VALUE / right) {
			return Long.MAX_VALUE;
		}
		return left * right;
	}

	/**
	 * A non-positive right operand is ignored and a negative left is raised to 0, so merged counts
	 * never go negative; otherwise the sum caps at Long.MAX_VALUE.
	 */
	private static long saturatedAdd(long left, long right) {
		if (right <= 0L) {
			return Math.max(0L, left);
		}
		if (Long.MAX_VALUE - left < right) {
			return Long.MAX_VALUE;
		}
		return left + right;
	}

	/**
	 * Pairs an item id with its non-negative share weight.
	 */
	private record WeightedItem(ResourceLocation itemId, int weight) {
	}
}
