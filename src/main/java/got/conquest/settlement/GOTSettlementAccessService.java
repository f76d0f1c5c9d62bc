/*
 * Decides who may manage settlement features, finds worksite facilities around a Town Hall, and
 * charges inventory materials for the Town Hall and Farm hunting upgrades. Authority checks
 * consult the settlement ownership service first, then the Town Hall block entity's owner, upgrade
 * flag and pact id, and finally the player's pact admin status. Facility lookups scan the chunks
 * spanning MANAGEMENT_RADIUS around a hall and filter worksite block entities by type and true
 * distance. Each upgrade validates permission and location, counts matching items across the
 * player's inventory list, removes items only once every cost is met, and then changes the target
 * block entity.
 */
package got.conquest.settlement;

import got.GOTBlocks;
import got.GOTTownHallBlockEntity;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.workforce.GOTWorksiteBlock;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/** Centralized authority and costs for upgraded Town Hall settlement features. */
public final class GOTSettlementAccessService {
    /**
     * Item counts charged by upgradeTownHall, each summed across all matching stacks rather than
     * per slot.
     */
    public static final int TOWN_HALL_STONE_COST = 128;
    public static final int TOWN_HALL_IRON_COST = 128;
    public static final int TOWN_HALL_LOG_COST = 192;
    /**
     * Item counts charged by upgradeFarmHunting.
     */
    public static final int FARM_HUNTING_LOG_COST = 32;
    public static final int FARM_HUNTING_IRON_COST = 16;
    public static final int FARM_HUNTING_LEATHER_COST = 8;
    /**
     * Block radius used both to pick which chunks to scan and as the exact distance filter; the
     * 4096.0 in canAccessFacility equals this value squared.
     */
    public static final int MANAGEMENT_RADIUS = 64;
    /**
     * Distance from a block's centre within which a player may use a facility or upgrade a hall
     * directly.
     */
    private static final int DIRECT_USE_RADIUS = 10;
    /**
     * Any item in this tag counts toward the Town Hall stone cost.
     */
    public static final TagKey<Item> TOWN_HALL_STONE = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("got", "town_hall_stone"));

    private GOTSettlementAccessService() {
    }

    /**
     * Null for a null player or for a player in no pact; the pact is found in server-wide saved
     * data keyed by the player's UUID.
     */
    @Nullable
    public static GOTPact pact(ServerPlayer player) {
        return player == null ? null : GOTPactSavedData.get(player.f_8924_).pactFor(player.m_20148_()).orElse(null);
    }

    /**
     * Fallback authority used by canManageAt when no town or hall governs the position: only pact
     * administrators qualify.
     */
    public static boolean canManage(ServerPlayer player) {
        GOTPact pact = pact(player);
        return pact != null && pact.isAdmin(player.m_20148_());
    }

    /**
     * Precedence is town claim, then a Town Hall at the position, then plain pact admin status, so
     * a town claim overrides any hall ownership.
     */
    public static boolean canManageAt(ServerPlayer player, BlockPos pos) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return false;
        GOTSettlementTown town = GOTSettlementOwnershipService.at(level, pos);
        if (town != null) return GOTSettlementOwnershipService.manages(player, town);
        if (level.m_7702_(pos) instanceof GOTTownHallBlockEntity hall) {
            GOTPact pact = pact(player);
            // The owner may manage an upgraded hall even with no pact; a non-upgraded hall needs
            // the owner to be in a pact.
            if (player.m_20148_().equals(hall.owner())) return hall.upgraded() || pact != null;
            // An unowned, non-upgraded hall is open to any pact member.
            if (hall.owner() == null && !hall.upgraded()) return pact != null;
            // Everyone else must be an administrator of the very pact recorded on the hall.
            return pact != null && pact.id().equals(hall.pactId()) && pact.isAdmin(player.m_20148_());
        }
        return canManage(player);
    }

    /**
     * Compares squared distance to the block centre with the squared radius, avoiding a square
     * root; radius 10 accepts squared distances up to 100.
     */
    public static boolean near(ServerPlayer player, BlockPos pos, int radius) {
        return player != null && pos != null
            && player.m_20275_((double)pos.m_123341_() + 0.5, (double)pos.m_123342_() + 0.5, (double)pos.m_123343_() + 0.5) <= (double)radius * (double)radius;
    }

    /**
     * False for any null input or when the block at the position is not the requested worksite
     * type.
     */
    public static boolean validFacility(ServerLevel level, BlockPos pos, GOTWorksiteType type) {
        return level != null && pos != null && type != null
            && GOTWorksiteBlock.typeAt(level, pos) == type;
    }

    /**
     * Town-claimed facilities first require management rights, while unclaimed ones skip that
     * check. Access is then granted within DIRECT_USE_RADIUS, or remotely when a manageable
     * upgraded hall near the player lies within 64 blocks of the facility.
     */
    public static boolean canAccessFacility(ServerPlayer player, BlockPos facility, GOTWorksiteType type) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return false;
        if (!validFacility(level, facility, type)) return false;
        GOTSettlementTown town = GOTSettlementOwnershipService.at(level, facility);
        if (town != null && !GOTSettlementOwnershipService.manages(player, town)) return false;
        if (near(player, facility, DIRECT_USE_RADIUS)) return true;
        BlockPos hall = nearbyUpgradedTownHall(player);
        return hall != null && hall.m_123331_(facility) <= 4096.0;
    }

    /**
     * Scans a 17×9×17 box (2601 positions) around the player's block and returns the first
     * upgraded hall the player can manage. Scan order runs lowest dy, then dx, then dz, so the
     * result is not necessarily the nearest hall.
     */
    @Nullable
    public static BlockPos nearbyUpgradedTownHall(ServerPlayer player) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return null;
        BlockPos center = player.m_20183_();
        for (int dy = -4; dy <= 4; ++dy) for (int dx = -8; dx <= 8; ++dx) for (int dz = -8; dz <= 8; ++dz) {
            BlockPos pos = center.m_7918_(dx, dy, dz);
            // Cheap block-state test first, then the block entity type, then the upgrade flag.
            if (!level.m_8055_(pos).m_60713_(GOTBlocks.TOWN_HALL.get())
                || !(level.m_7702_(pos) instanceof GOTTownHallBlockEntity hall)
                || !hall.upgraded()) continue;
            if (canManageAt(player, pos)) return pos.m_7949_();
        }
        return null;
    }

    /**
     * Chunk bounds use >>4, which floors negative coordinates correctly: hall x=-10 with r=64
     * spans chunk columns -5 to 3. A null chunk is skipped.
     */
    public static List<FacilityRef> managedFacilities(ServerLevel level, BlockPos hall) {
        if (level == null || hall == null) return List.of();
        int r = MANAGEMENT_RADIUS;
        int minCx = (hall.m_123341_() - r) >> 4, maxCx = (hall.m_123341_() + r) >> 4;
        int minCz = (hall.m_123343_() - r) >> 4, maxCz = (hall.m_123343_() + r) >> 4;
        ArrayList<FacilityRef> out = new ArrayList<>();
        for (int cx = minCx; cx <= maxCx; ++cx) for (int cz = minCz; cz <= maxCz; ++cz) {
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            if (chunk == null) continue;
            for (BlockEntity be : chunk.m_62954_().values()) {
                if (!(be instanceof GOTWorksiteBlockEntity)) continue;
                BlockPos pos = be.m_58899_();
                double distanceSq = hall.m_123331_(pos);
                // Chunk columns cover a square, so corners outside the circular radius are dropped
                // here; the long cast keeps r*r from overflowing.
                if (distanceSq > (long)r * r) continue;
                GOTWorksiteType type = GOTWorksiteBlock.typeAt(level, pos);
                // Only worksite types flagged as Town Hall managed are listed.
                if (type == null || !type.townHallManaged()) continue;
                // Distance is rounded up: squared distance 50 gives 7.07, stored as 8.
                out.add(new FacilityRef(type, pos.m_7949_(), (int)Math.ceil(Math.sqrt(distanceSq))));
            }
        }
        // Groups by worksite type order, nearest first within each type; the returned list is
        // unmodifiable.
        out.sort(Comparator.comparingInt((FacilityRef f) -> f.type().ordinal()).thenComparingInt(FacilityRef::distance));
        return List.copyOf(out);
    }

    /**
     * Same chunk scan as managedFacilities but matches one exact type without the Town Hall
     * managed filter, sorted by squared distance so index 0 is nearest.
     */
    public static List<BlockPos> facilities(ServerLevel level, BlockPos hall, GOTWorksiteType type) {
        if (level == null || hall == null || type == null) return List.of();
        int r = MANAGEMENT_RADIUS;
        int minCx = (hall.m_123341_() - r) >> 4, maxCx = (hall.m_123341_() + r) >> 4;
        int minCz = (hall.m_123343_() - r) >> 4, maxCz = (hall.m_123343_() + r) >> 4;
        ArrayList<BlockPos> out = new ArrayList<>();
        for (int cx = minCx; cx <= maxCx; ++cx) for (int cz = minCz; cz <= maxCz; ++cz) {
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            if (chunk == null) continue;
            for (BlockEntity be : chunk.m_62954_().values()) {
                if (!(be instanceof GOTWorksiteBlockEntity)) continue;
                BlockPos pos = be.m_58899_();
                if (hall.m_123331_(pos) > (long)r * r || GOTWorksiteBlock.typeAt(level, pos) != type) continue;
                out.add(pos.m_7949_());
            }
        }
        out.sort(Comparator.comparingDouble(hall::m_123331_));
        return List.copyOf(out);
    }

    /**
     * Null when no facility of the type lies within range.
     */
    @Nullable
    public static BlockPos nearestFacility(ServerLevel level, BlockPos hall, GOTWorksiteType type) {
        List<BlockPos> list = facilities(level, hall, type);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Checks run in order: live player, management rights at the position, facility access, block
     * entity still present, expansion state, materials. The first failure returns its message and
     * nothing is charged.
     */
    public static UpgradeResult upgradeFarmHunting(ServerPlayer player, BlockPos pos) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level)) return UpgradeResult.fail("Unable to upgrade that Farm.");
        if (!canManageAt(player, pos))
            return UpgradeResult.fail("Only the town owner or a controlling Pact administrator may upgrade settlement facilities.");
        if (!canAccessFacility(player, pos, GOTWorksiteType.FARM)) return UpgradeResult.fail("That Farm is not accessible.");
        if (!(level.m_7702_(pos) instanceof GOTWorksiteBlockEntity farm)) return UpgradeResult.fail("That Farm no longer exists.");
        // Rejected only when both outputs are already unlocked; a farm with just one of them
        // proceeds.
        if (farm.gameMeatUpgrade() && farm.leatherUpgrade()) return UpgradeResult.fail("That Farm hunting expansion is already unlocked.");
        // Empty stacks are excluded explicitly so they add nothing to counts or removal.
        Predicate<ItemStack> logs = s -> !s.m_41619_() && s.m_204117_(ItemTags.f_13182_);
        Predicate<ItemStack> iron = s -> !s.m_41619_() && s.m_150930_(Items.f_42416_);
        Predicate<ItemStack> leather = s -> !s.m_41619_() && s.m_150930_(Items.f_42454_);
        int haveLogs = count(player, logs), haveIron = count(player, iron), haveLeather = count(player, leather);
        // All three counts are compared before any removal, so a shortfall leaves the inventory
        // untouched.
        if (haveLogs < FARM_HUNTING_LOG_COST || haveIron < FARM_HUNTING_IRON_COST || haveLeather < FARM_HUNTING_LEATHER_COST) {
            return UpgradeResult.fail("Hunting Expansion requires " + FARM_HUNTING_LOG_COST + " logs, " + FARM_HUNTING_IRON_COST + " iron ingots, and " + FARM_HUNTING_LEATHER_COST + " leather. You have " + haveLogs + " logs, " + haveIron + " iron, " + haveLeather + " leather.");
        }
        remove(player, logs, FARM_HUNTING_LOG_COST);
        remove(player, iron, FARM_HUNTING_IRON_COST);
        remove(player, leather, FARM_HUNTING_LEATHER_COST);
        boolean changed = farm.unlockHuntingOutputs();
        return changed
            ? UpgradeResult.ok("Farm hunting expansion unlocked: Game Meat and Leather production enabled.")
            : UpgradeResult.fail("That Farm hunting expansion is already unlocked.");
    }

    /**
     * Proximity is checked before the block, and an already-upgraded hall is rejected before pact
     * membership is required.
     */
    public static UpgradeResult upgradeTownHall(ServerPlayer player, BlockPos pos) {
        if (player == null || !(player.m_9236_() instanceof ServerLevel level) || !near(player, pos, DIRECT_USE_RADIUS)) {
            return UpgradeResult.fail("Stand near the Town Hall to upgrade it.");
        }
        if (!level.m_8055_(pos).m_60713_(GOTBlocks.TOWN_HALL.get())
            || !(level.m_7702_(pos) instanceof GOTTownHallBlockEntity hall)) {
            return UpgradeResult.fail("That Town Hall no longer exists.");
        }
        GOTPact pact = pact(player);
        if (hall.upgraded()) return UpgradeResult.fail("This Town Hall is already upgraded.");
        if (pact == null) return UpgradeResult.fail("Join a Pact before creating a town.");
        // A hall that already has an owner can only be upgraded by that owner, who must also
        // belong to the acting pact.
        if (hall.owner() != null && !player.m_20148_().equals(hall.owner()))
            return UpgradeResult.fail("Only this Town Hall's owner may create its town.");
        if (hall.pactId() != null && !hall.pactId().equals(pact.id()))
            return UpgradeResult.fail("This Town Hall belongs to another Pact.");
        if (hall.owner() != null && !pact.contains(hall.owner()))
            return UpgradeResult.fail("This Town Hall belongs to another player.");
        Predicate<ItemStack> stone = s -> !s.m_41619_() && s.m_204117_(TOWN_HALL_STONE);
        Predicate<ItemStack> iron = s -> !s.m_41619_() && s.m_150930_(Items.f_42416_);
        Predicate<ItemStack> logs = s -> !s.m_41619_() && s.m_204117_(ItemTags.f_13182_);
        int haveStone = count(player, stone), haveIron = count(player, iron), haveLogs = count(player, logs);
        if (haveStone < TOWN_HALL_STONE_COST || haveIron < TOWN_HALL_IRON_COST || haveLogs < TOWN_HALL_LOG_COST) {
            return UpgradeResult.fail("Town Hall upgrade requires " + TOWN_HALL_STONE_COST + " stone blocks, " + TOWN_HALL_IRON_COST + " iron ingots, and " + TOWN_HALL_LOG_COST + " logs. You have " + haveStone + " stone, " + haveIron + " iron, " + haveLogs + " logs.");
        }
        remove(player, stone, TOWN_HALL_STONE_COST);
        remove(player, iron, TOWN_HALL_IRON_COST);
        remove(player, logs, TOWN_HALL_LOG_COST);
        // An unowned hall is claimed by the upgrader before being marked upgraded with the pact
        // id.
        if (hall.owner() == null) {
            hall.setOwner(player.m_20148_());
        }
        hall.markUpgraded(pact.id());
        // Both outcomes succeed; the returned flag only selects which message the player sees.
        boolean physical = GOTStrategicStorageService.registerTownHall(player.f_8924_, pact.id(), level, pos);
        return physical
            ? UpgradeResult.ok("Town Hall upgraded. Settlement management and physical strategic storage unlocked.")
            : UpgradeResult.ok("Town Hall upgraded. Build enough managed chest/barrel storage to materialize the legacy strategic stockpile; physical stockpile mode will activate once it fits.");
    }

    /**
     * Sums stack sizes of every matching stack in the player's inventory list.
     */
    private static int count(ServerPlayer player, Predicate<ItemStack> predicate) {
        int total = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (predicate.test(stack)) total += stack.m_41613_();
        return total;
    }

    /**
     * Shrinks matching stacks in slot order until the amount is met, then marks the inventory
     * changed. Callers check count first; without that, a shortfall would remove what exists and
     * stop.
     */
    private static void remove(ServerPlayer player, Predicate<ItemStack> predicate, int amount) {
        int remaining = amount;
        for (int i = 0; i < player.m_150109_().f_35974_.size() && remaining > 0; ++i) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (!predicate.test(stack)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        player.m_150109_().m_6596_();
    }

    /**
     * Outcome of an upgrade attempt with the message shown to the player.
     */
    public record UpgradeResult(boolean success, String message) {
        public static UpgradeResult ok(String message) { return new UpgradeResult(true, message); }
        public static UpgradeResult fail(String message) { return new UpgradeResult(false, message); }
    }

    /**
     * Distance is the hall-to-facility block distance rounded up.
     */
    public record FacilityRef(GOTWorksiteType type, BlockPos pos, int distance) {}
}
