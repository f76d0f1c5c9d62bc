/*
 * Converts a pact's IRONBORN and WILDLING troops into daily food, wood and ore without touching
 * combat stats. Home troops are pooled into one composition: available, waiting, stationed,
 * temporary-garrison armies and hired soldiers. Every other army with troops is yielded
 * separately, and at the raiding rate when its waypoint is held by a pact at war with this one.
 * Per faction, each thousand troops gives one food and one wood, and each two thousand gives one
 * ore. Resources go into physical storage or the stockpile, and the Summary counts only amounts
 * actually deposited.
 */
package got.conquest.economy;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyService;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.military.GOTPactArmyState;
import got.conquest.military.GOTPactMilitaryState;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Converts recruited and waypoint-stationed soldiers into logistics without changing combat stats. */
public final class GOTMilitaryGatheringService {

    private static final int FOOD_WOOD_SCALE = 1_000;
    private static final int ORE_SCALE = 2_000;

    private GOTMilitaryGatheringService() {
    }

    public static Summary collectDaily(MinecraftServer server, UUID pactId,
                                       GOTPactMilitaryState military, GOTPactArmyState armies, long gameTime) {
        // A missing input gives an all-zero summary instead of failing.
        if (server == null || pactId == null || military == null || armies == null) {
            return new Summary(0L, 0L, 0L, 0);
        }
        long food = 0L;
        long wood = 0L;
        long ore = 0L;
        int raidingGroups = 0;

        // Merged counts are capped at Integer.MAX_VALUE by safeAdd rather than overflowing.
        Map<String, Integer> home = new LinkedHashMap<>();
        merge(home, military.availableTroops());
        military.waitingReinforcements().values().forEach(troops -> merge(home, troops));
        military.stationedTroops().values().forEach(troops -> merge(home, troops));
        for (GOTPactArmyState.Army army : armies.armies()) {
            // Temporary garrisons are counted here as home troops, and the second loop skips them,
            // so they are counted once.
            if (army.temporaryGarrison()) merge(home, army.composition());
        }
        // Each hired soldier adds 1 under its template key.
        military.hiredSoldiers().forEach(soldier -> home.merge(soldier.template().key(), 1, GOTMilitaryGatheringService::safeAdd));

        // Home troops never raid; their salt comes from the pact id.
        Yield homeYield = collectComposition(server, pactId, military, home, false, gameTime, pactId.getLeastSignificantBits());
        food += homeYield.food();
        wood += homeYield.wood();
        ore += homeYield.ore();

        for (GOTPactArmyState.Army army : armies.armies()) {
            if (army.temporaryGarrison() || army.totalTroops() <= 0) continue;
            boolean raiding = isRaiding(server, pactId, army.currentWaypoint());
            Yield yield = collectComposition(server, pactId, military, army.composition(), raiding, gameTime,
                army.id().getMostSignificantBits() ^ army.id().getLeastSignificantBits());
            food += yield.food();
            wood += yield.wood();
            ore += yield.ore();
            // An army counts as a raiding group only if it raided and deposited at least one
            // resource.
            if (raiding && (yield.food() > 0L || yield.wood() > 0L || yield.ore() > 0L)) raidingGroups++;
        }
        return new Summary(food, wood, ore, raidingGroups);
    }

    private static Yield collectComposition(MinecraftServer server, UUID pactId, GOTPactMilitaryState military,
                                            Map<String, Integer> composition, boolean raiding,
                                            long gameTime, long salt) {
        if (composition == null || composition.isEmpty()) return new Yield(0L, 0L, 0L);
        long ironborn = 0L;
        long wildling = 0L;
        for (Map.Entry<String, Integer> unit : composition.entrySet()) {
            // Null or negative counts are treated as zero.
            int count = Math.max(0, unit.getValue() == null ? 0 : unit.getValue());
            if (count <= 0) continue;
            // Unit keys with no training knowledge are skipped.
            GOTMilitaryUnitTemplate template = military.knowledge(unit.getKey())
                .map(GOTPactMilitaryState.TrainingKnowledge::template)
                .orElse(null);
            if (template == null || !GOTRegionalDoctrine.militaryCanGather(template.factionId())) continue;
            switch (GOTRegionalDoctrine.faction(template.factionId())) {
                case IRONBORN -> ironborn += count;
                case WILDLING -> wildling += count;
                default -> {
                }
            }
        }
        // A different constant is XORed in for each faction, so the two factions round
        // independently.
        Yield fromIronborn = collectFaction(server, pactId, "ironborn", ironborn, raiding, gameTime, salt ^ 0x49524f4e424f524eL);
        Yield fromWildling = collectFaction(server, pactId, "wildling", wildling, raiding, gameTime, salt ^ 0x57494c444c494e47L);
        return new Yield(fromIronborn.food() + fromWildling.food(),
            fromIronborn.wood() + fromWildling.wood(),
            fromIronborn.ore() + fromWildling.ore());
    }

    private static Yield collectFaction(MinecraftServer server, UUID pactId, String factionId, long troops,
                                        boolean raiding, long gameTime, long salt) {
        // Fewer than 1000 troops yield nothing. For example, 2500 troops give food 2, wood 2 and
        // ore 1 before scaling.
        if (troops < FOOD_WOOD_SCALE) return new Yield(0L, 0L, 0L);
        long food = troops / FOOD_WOOD_SCALE;
        long wood = troops / FOOD_WOOD_SCALE;
        long ore = troops / ORE_SCALE;
        // While raiding, both gathering factions get 1.5. For example, 2 food becomes exactly 3,
        // while 1 ore becomes 1.5 and rounds to 1 or 2.
        double multiplier = raiding ? GOTRegionalDoctrine.raidingPayoutMultiplier(factionId) : 1.0D;
        // A distinct XOR per resource decorrelates the food, wood and ore rounding.
        food = scale(food, multiplier, gameTime, salt ^ 0xbL);
        wood = scale(wood, multiplier, gameTime, salt ^ 0x17L);
        ore = scale(ore, multiplier, gameTime, salt ^ 0x25L);

        ResourceLocation foodId = new ResourceLocation("ironborn".equals(factionId) ? "minecraft" : "got",
            "ironborn".equals(factionId) ? "potato" : "deer_raw");
        ResourceLocation woodId = new ResourceLocation("minecraft",
            "ironborn".equals(factionId) ? "oak_log" : "spruce_log");
        ResourceLocation oreId = new ResourceLocation("minecraft", "raw_iron");
        // A failed deposit records zero for that resource, so the summary reflects only what was
        // stored.
        long depositedFood = deposit(server, pactId, foodId, food) ? food : 0L;
        long depositedWood = deposit(server, pactId, woodId, wood) ? wood : 0L;
        long depositedOre = deposit(server, pactId, oreId, ore) ? ore : 0L;
        return new Yield(depositedFood, depositedWood, depositedOre);
    }

    private static boolean deposit(MinecraftServer server, UUID pactId, ResourceLocation id, long amount) {
        // Nothing to store counts as success.
        if (amount <= 0L) return true;
        Item item = ForgeRegistries.ITEMS.getValue(id);
        // The item must be registered and belong to a resource family.
        if (item == null || GOTResourceFamily.forItem(item).isEmpty()) return false;
        if (GOTStrategicStorageService.hasPhysicalStorage(server, pactId)) {
            // Amounts above int range cannot go to physical storage and are reported as failed.
            if (amount > Integer.MAX_VALUE
                || !GOTStrategicStorageService.storeInSettlement(server, pactId, item, (int) amount)) {
                return false;
            }
            // The ledger is resynchronised after each physical store.
            GOTStrategicStorageService.synchronizeLedger(server, pactId);
            return true;
        }
        // Pacts without physical storage receive the amount in their stockpile.
        return GOTPactStockpileService.produce(server, pactId, id, amount);
    }

    private static boolean isRaiding(MinecraftServer server, UUID pactId, String waypointName) {
        GOTWaypoint waypoint = GOTWaypoint.waypointForName(waypointName);
        if (waypoint == null) return false;
        // An unowned waypoint, or one held by this pact, is never a raid.
        UUID controller = GOTConquestSavedData.get(server).state(waypoint).controllingPact().orElse(null);
        return controller != null && !controller.equals(pactId)
            && GOTDiplomacyService.areAtWar(server, pactId, controller);
    }

    /**
     * Same rounding idea as GOTRegionalDoctrine.scaleDeterministic, but the draw is day × 31 +
     * salt mod 10000, with no hashing. A fraction of 0.5 gives a threshold of 5000.
     */
    private static long scale(long base, double multiplier, long gameTime, long salt) {
        if (base <= 0L) return 0L;
        double exact = base * multiplier;
        long whole = (long) Math.floor(exact);
        double fraction = exact - whole;
        if (fraction <= 0.0D) return whole;
        long day = Math.floorDiv(gameTime, 24_000L);
        long due = Math.floorMod(day * 31L + salt, 10_000L);
        return whole + (due < Math.round(fraction * 10_000.0D) ? 1L : 0L);
    }

    /**
     * Null keys, null values and non-positive counts are dropped.
     */
    private static void merge(Map<String, Integer> target, Map<String, Integer> source) {
        if (source == null) return;
        source.forEach((key, value) -> {
            if (key != null && value != null && value > 0) target.merge(key, value, GOTMilitaryGatheringService::safeAdd);
        });
    }

    /**
     * Negative inputs count as zero, and the sum is capped at Integer.MAX_VALUE.
     */
    private static int safeAdd(int left, int right) {
        long sum = (long) Math.max(0, left) + Math.max(0, right);
        return sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
    }

    private record Yield(long food, long wood, long ore) {
    }

    public record Summary(long food, long wood, long ore, int raidingGroups) {
    }
}
