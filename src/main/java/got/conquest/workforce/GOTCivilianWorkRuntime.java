/*
 * Runs one work step for a civilian worker mob, choosing a routine by the snapshot's profession:
 * builders lay a foundation, farmhands harvest and replant crops, production workers craft or make
 * daily pact output, tavern staff hand items to nearby players, and fort guards pick targets. Each
 * routine reads the snapshot and saves its progress back through GOTCivilianWorkData: foundation
 * index, scan cursor, last production or service tick. Daily strategic output is timed on the
 * worksite's GOTWorksiteBlockEntity instead, and it goes to the storage of the trainer's pact,
 * found by pactFor. Item moves all pass the trainer id to GOTWorksiteInventoryService.
 */
package got.conquest.workforce;

import got.GOTItems;
import got.conquest.doctrine.GOTRegionalDoctrine;
import got.conquest.economy.GOTPactStockpileService;
import got.conquest.economy.GOTResourceFamily;
import got.conquest.economy.GOTStrategicStorageService;
import got.conquest.economy.GOTWorkerProductionProfiles;
import got.conquest.economy.GOTWorkerProfession;
import got.faction.GOTFactionRules;
import got.npc.GOTFactionNpc;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class GOTCivilianWorkRuntime {
    /**
     * Each farm plot is scanned as a 15 x 15 x 5 box, so FARM_WIDTH is 15, FARM_PLANE is 225 and
     * FARM_VOLUME is 1125. At 96 blocks per tick, one plot with nothing to harvest takes 12 ticks
     * to sweep, since 1125 / 96 rounds up to 12.
     */
    private static final int FARM_HORIZONTAL_RADIUS = 7;
    private static final int FARM_VERTICAL_RADIUS = 2;
    private static final int FARM_SCAN_BUDGET = 96;
    private static final int FARM_WIDTH = FARM_HORIZONTAL_RADIUS * 2 + 1;
    private static final int FARM_PLANE = FARM_WIDTH * FARM_WIDTH;
    private static final int FARM_VOLUME = FARM_PLANE * (FARM_VERTICAL_RADIUS * 2 + 1);
    /**
     * Both cooldowns are compared against the difference of `now` readings, so a worker acts at
     * most once per 200 of those units.
     */
    private static final long TAVERN_SERVICE_COOLDOWN = 200;
    private static final long INDUSTRY_PROCESS_COOLDOWN = 200;
    /**
     * These are the only items tickTavernStaff will take from the worksite to hand out. Set.of
     * throws on duplicate entries, so adding an item twice fails when the class is first loaded.
     */
    private static final Set<Item> TAVERN_FOODS = Set.of(
            Items.f_42406_, Items.f_42410_, Items.f_42674_, Items.f_42580_,
            Items.f_42582_, Items.f_42659_, Items.f_42486_, Items.f_42698_,
            Items.f_42530_, Items.f_42531_, Items.f_42687_, Items.f_42400_,
            Items.f_42699_, Items.f_42734_);

    private GOTCivilianWorkRuntime() {
    }

    /**
     * Returns first on any non-server level, so client-side copies never touch blocks or work
     * data. Professions without a case fall into the default branch and do nothing.
     */
    public static void tick(PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        switch (work.profession()) {
            case BUILDER -> tickBuilder(level, mob, work);
            case FARMHAND -> tickFarmhand(level, mob, work);
            case PRODUCTION_WORKER -> tickProductionWorker(level, mob, work);
            case TAVERN_STAFF -> tickTavernStaff(level, mob, work);
            case FORT_GUARD -> tickFortGuard(level, mob, work);
            default -> {
            }
        }
    }

    /**
     * Places at most one foundation block per call, and only advances the order's index once that
     * cell is placed or skipped.
     */
    private static void tickBuilder(ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        GOTCivilianWorkData.FoundationOrder order = work.foundation();
        if (!order.active() || order.material() == null) {
            return;
        }
        // An id that is not in the registry resolves to null, which clears the order in the next
        // check.
        Block material = BuiltInRegistries.f_256975_.m_6612_(order.material()).orElse(null);
        // If the block or its default state fails either check, the order is cleared rather than
        // retried every tick.
        if (material == null || material.m_49966_().m_60795_() || material.m_49966_().m_155947_()) {
            GOTCivilianWorkData.clearFoundation(mob);
            return;
        }
        // Foundation is laid row by row in a 5x5 grid one block below the worksite.
        int index = order.index();
        // Index to offset, worked: 0 gives (-2,-1,-2), 7 gives (0,-1,-1) and 24 gives (2,-1,2).
        // Indices 0 to 24 cover the grid.
        BlockPos target = work.worksite().m_7918_(index % 5 - 2, -1, index / 5 - 2);
        BlockState existing = level.m_8055_(target);
        // A cell that already holds the material, or fails m_247087_, is skipped by advancing the
        // index, so an occupied cell cannot stall the order.
        if (existing.m_60713_(material) || !existing.m_247087_()) {
            GOTCivilianWorkData.advanceFoundation(mob, index + 1);
            return;
        }
        // Without permission the index is not advanced, so the same cell is tried again on a later
        // tick.
        if (!GOTWorksiteInventoryService.mayModify(level, target, work.trainerId())) {
            return;
        }
        // Beyond the 12.25 threshold the mob is only given a move order toward the cell's top
        // centre, and nothing is placed this tick.
        if (mob.m_20275_(target.m_123341_() + 0.5, target.m_123342_() + 1.0, target.m_123343_() + 0.5) > 12.25) {
            mob.m_21573_().m_26519_(target.m_123341_() + 0.5, target.m_123342_() + 1.0,
                    target.m_123343_() + 0.5, 1.0);
            return;
        }
        // One item is consumed before placing. If m_7731_ reports failure, that item is stored or
        // dropped back so it is not lost, and the index still advances. If nothing could be
        // consumed, the builder waits on this cell.
        if (GOTWorksiteInventoryService.consumeOne(level, work.worksite(), material.m_5456_(), work.trainerId())) {
            if (!level.m_7731_(target, material.m_49966_(), 3)) {
                GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), target,
                        List.of(new ItemStack(material.m_5456_())), work.trainerId());
            }
            mob.m_6674_(InteractionHand.MAIN_HAND);
            GOTCivilianWorkData.advanceFoundation(mob, index + 1);
        }
    }

    /**
     * Handles the daily strategic output first. It then scans at most FARM_SCAN_BUDGET positions
     * for one crop, harvests and replants it, and saves the cursor so the next tick resumes where
     * this one stopped.
     */
    private static void tickFarmhand(ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        tickFarmStrategicProduction(level, mob, work);
        // Plots count only if their m_123331_ value to the worksite is within 48 * 48 = 2304 and
        // they still match a FARM_PLOT worksite block.
        List<BlockPos> plots = work.fieldPlots().stream()
                .filter(pos -> pos.m_123331_(work.worksite()) <= 48.0 * 48.0)
                .filter(pos -> GOTWorksiteBlock.matches(level, pos, GOTWorksiteType.FARM_PLOT))
                .toList();
        // With no usable plots, the worksite itself becomes the single scan centre.
        if (plots.isEmpty()) {
            plots = List.of(work.worksite());
        }
        // The cursor walks the scan volumes of all plots in turn, a limited number of blocks per tick.
        int totalVolume = FARM_VOLUME * plots.size();
        // floorMod pulls a stale cursor back into range, for example one saved when there were
        // more plots. With 2 plots the total is 2250, so a saved 3000 becomes 750.
        int cursor = Math.floorMod(work.scanCursor(), totalVolume);
        for (int checked = 0; checked < FARM_SCAN_BUDGET; checked++) {
            // Decoding, worked with 2 plots and global 1200: plot 1200 / 1125 = 1, index 75, y =
            // 75 / 225 - 2 = -2, plane 75, x = 0 - 7 = -7, z = 5 - 7 = -2.
            int global = (cursor + checked) % totalVolume;
            BlockPos center = plots.get(global / FARM_VOLUME);
            int index = global % FARM_VOLUME;
            int y = index / FARM_PLANE - FARM_VERTICAL_RADIUS;
            int plane = index % FARM_PLANE;
            int x = plane % FARM_WIDTH - FARM_HORIZONTAL_RADIUS;
            int z = plane / FARM_WIDTH - FARM_HORIZONTAL_RADIUS;
            BlockPos cropPosition = center.m_7918_(x, y, z);
            BlockState state = level.m_8055_(cropPosition);
            // Positions that are not a CropBlock, or that fail m_52307_, are skipped and still use
            // up part of the budget.
            if (!(state.m_60734_() instanceof CropBlock crop) || !crop.m_52307_(state)) {
                continue;
            }
            int next = (global + 1) % totalVolume;
            // A crop the trainer may not modify is passed over by pointing the cursor just past
            // it.
            if (!GOTWorksiteInventoryService.mayModify(level, cropPosition, work.trainerId())) {
                GOTCivilianWorkData.setScanCursor(mob, next);
                return;
            }
            if (mob.m_20275_(cropPosition.m_123341_() + 0.5, cropPosition.m_123342_(),
                    cropPosition.m_123343_() + 0.5) > 16.0) {
                // The cursor is saved at this crop rather than past it, so the same crop is found
                // first once the mob has walked over.
                GOTCivilianWorkData.setScanCursor(mob, global);
                mob.m_21573_().m_26519_(cropPosition.m_123341_() + 0.5, cropPosition.m_123342_(),
                        cropPosition.m_123343_() + 0.5, 1.0);
                return;
            }
            // Drops are computed before the block is replaced, using the mob as the breaker and an
            // empty tool stack.
            List<ItemStack> drops = new ArrayList<>(Block.m_49874_(
                    state, level, cropPosition, level.m_7702_(cropPosition), mob, ItemStack.f_41583_));
            ItemStack seed = crop.m_7397_(level, cropPosition, state);
            // The replant seed comes first from the drops and only otherwise from the worksite
            // inventory. If the seed stack is empty or neither source has one, the crop is left
            // standing and the scan moves on.
            boolean hasSeed = !seed.m_41619_()
                    && (reserveSeed(drops, seed) || GOTWorksiteInventoryService.consumeOne(
                            level, work.worksite(), seed.m_41720_(), work.trainerId()));
            if (!hasSeed) {
                GOTCivilianWorkData.setScanCursor(mob, next);
                return;
            }
            // The crop is reset in place to its m_52289_(0) state, and the drops are stored or
            // dropped only after that.
            level.m_7731_(cropPosition, crop.m_52289_(0), 3);
            mob.m_6674_(InteractionHand.MAIN_HAND);
            GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), cropPosition, drops, work.trainerId());
            GOTCivilianWorkData.setScanCursor(mob, next);
            return;
        }
        // A full budget with nothing harvested moves the cursor forward by 96, wrapping at the
        // total volume.
        GOTCivilianWorkData.setScanCursor(mob, (cursor + FARM_SCAN_BUDGET) % totalVolume);
    }

    /**
     * Mine, lumber yard, stable and charcoal kiln sites go to their block-entity-timed routines.
     * Smithy, bakery and brewery sites craft once per INDUSTRY_PROCESS_COOLDOWN, and every other
     * type yields a daily batch timed by the snapshot.
     */
    private static void tickProductionWorker(ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        long now = level.m_46467_();
        GOTWorksiteType type = work.worksiteType();
        if (type == GOTWorksiteType.MINE) {
            tickMineStrategicProduction(level, mob, work);
            return;
        }
        if (type == GOTWorksiteType.LUMBER_YARD) {
            tickLumberStrategicProduction(level, mob, work);
            return;
        }
        if (type == GOTWorksiteType.STABLE) {
            tickStableStrategicProduction(level, mob, work);
            return;
        }
        if (type == GOTWorksiteType.CHARCOAL_KILN) {
            tickCharcoalKilnStrategicProduction(level, mob, work);
            return;
        }
        if (type == GOTWorksiteType.SMITHY || type == GOTWorksiteType.BAKERY || type == GOTWorksiteType.BREWERY) {
            // The timestamp is updated even when nothing was processed, so an empty inventory is
            // checked again only after the cooldown.
            if (now - work.lastProductionTick() < INDUSTRY_PROCESS_COOLDOWN) {
                return;
            }
            boolean processed = switch (type) {
                case SMITHY -> processSmithy(level, mob, work);
                case BAKERY -> processBakery(level, mob, work);
                case BREWERY -> processBrewery(level, mob, work);
                default -> false;
            };
            if (processed) {
                mob.m_6674_(InteractionHand.MAIN_HAND);
            }
            GOTCivilianWorkData.setLastProductionTick(mob, now);
            return;
        }
        // The first call only records the time, so the first batch arrives 24000 units later
        // rather than at once.
        if (work.lastProductionTick() <= 0L) {
            GOTCivilianWorkData.setLastProductionTick(mob, now);
            return;
        }
        if (now - work.lastProductionTick() < 24_000L) {
            return;
        }
        GOTPhysicalProductionType profile = switch (type) {
            case MINE -> GOTPhysicalProductionType.MINER;
            case LUMBER_YARD -> GOTPhysicalProductionType.LUMBERJACK;
            case STABLE -> GOTPhysicalProductionType.LIVESTOCK;
            default -> work.productionType();
        };
        // The region is the faction id for faction NPCs and "generic" for any other mob.
        String region = mob instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
        // The map is copied into a mutable one so the extra ore can be merged into it.
        Map<ResourceLocation, Long> output = new LinkedHashMap<>(GOTWorkerProductionProfiles
                .producePhysical(profile.strategicProfession(), region, 1, 1));
        if (profile == GOTPhysicalProductionType.MINER) {
            long scaledOre = GOTRegionalDoctrine.scaleDeterministic(
                    3, GOTRegionalDoctrine.oreProductionMultiplier(region), now, work.worksite());
            // Only the part of the scaled value above the base of 3 is added. A scaled 5 adds 2
            // raw_iron, and a scaled 3 or less adds nothing.
            long extraOre = Math.max(0L, scaledOre - 3L);
            if (extraOre > 0L) {
                output.merge(new ResourceLocation("minecraft", "raw_iron"), extraOre, Long::sum);
            }
        }
        List<ItemStack> stacks = new ArrayList<>();
        for (Map.Entry<ResourceLocation, Long> e : output.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(e.getKey());
            if (item == null) {
                continue;
            }
            // Counts are split into stacks of the item's maximum size: 150 with a maximum of 64
            // gives 64, 64 and 22. Counts above Integer.MAX_VALUE are clamped first.
            for (int remaining = (int) Math.min(Integer.MAX_VALUE, e.getValue()); remaining > 0;) {
                int n = Math.min(remaining, item.m_7968_().m_41741_());
                stacks.add(new ItemStack(item, n));
                remaining -= n;
            }
        }
        // The whole batch goes to the worksite in one call, with m_7494_ of the worksite as the
        // drop position.
        if (!stacks.isEmpty()) {
            GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                    stacks, work.trainerId());
            mob.m_6674_(InteractionHand.MAIN_HAND);
        }
        GOTCivilianWorkData.setLastProductionTick(mob, now);
    }

    /**
     * Needs both an ore-family stack and a fuel stack. If either step fails, the taken ore is
     * handed back to storage, and the method returns true only when one counterpart item was
     * stored.
     */
    private static boolean processSmithy(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        ItemStack raw = GOTWorksiteInventoryService.takeFirst(level, work.worksite(),
                stack -> GOTResourceFamily.ORE.contains(stack.m_41720_()), work.trainerId());
        if (raw.m_41619_()) {
            return false;
        }
        Item smelted = smithySmeltedCounterpart(raw.m_41720_());
        if (smelted == null) {
            GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                    List.of(raw), work.trainerId());
            return false;
        }
        ItemStack fuel = GOTWorksiteInventoryService.takeFirst(level, work.worksite(),
                stack -> stack.m_150930_(Items.f_42413_) || stack.m_150930_(Items.f_42414_), work.trainerId());
        if (fuel.m_41619_()) {
            GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                    List.of(raw), work.trainerId());
            return false;
        }
        GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                List.of(new ItemStack(smelted)), work.trainerId());
        // After a successful smelt, the pact's cached storage snapshot is invalidated so the next
        // read reflects the new contents.
        var pact = pactFor(level, work);
        if (pact != null) {
            GOTStrategicStorageService.invalidateSnapshot(level.m_7654_(), pact.id());
        }
        return true;
    }

    /**
     * Only five raw items have counterparts. Any other ore-family item returns null, and
     * processSmithy then puts it back.
     */
    private static Item smithySmeltedCounterpart(Item raw) {
        if (raw == Items.f_151050_) return Items.f_42416_;
        if (raw == Items.f_151051_) return Items.f_151052_;
        if (raw == Items.f_151053_) return Items.f_42417_;
        if (raw == GOTItems.RAW_TIN.get()) return GOTItems.TIN_INGOT.get();
        if (raw == GOTItems.RAW_SILVER.get()) return GOTItems.SILVER_INGOT.get();
        return null;
    }

    /**
     * Three input items make one output. If consume reports failure, nothing is stored and the
     * method returns false.
     */
    private static boolean processBakery(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!GOTWorksiteInventoryService.consume(level, work.worksite(), Items.f_42405_, 3, work.trainerId())) {
            return false;
        }
        GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                List.of(new ItemStack(Items.f_42406_)), work.trainerId());
        return true;
    }

    private static boolean processBrewery(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        // The output is looked up before any input is consumed, so a missing or f_41852_ result
        // costs the worksite nothing.
        Item ale = ForgeRegistries.ITEMS.getValue(new ResourceLocation("got", "mug_ale"));
        if (ale == null || ale == Items.f_41852_) {
            return false;
        }
        // Six inputs make one ale, twice the bakery's input.
        if (!GOTWorksiteInventoryService.consume(level, work.worksite(), Items.f_42405_, 6, work.trainerId())) {
            return false;
        }
        GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                List.of(new ItemStack(ale)), work.trainerId());
        return true;
    }

    /**
     * Hands one item from TAVERN_FOODS to the nearest qualifying player, at most once per
     * TAVERN_SERVICE_COOLDOWN.
     */
    private static void tickTavernStaff(ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        long now = level.m_46467_();
        if (now - work.lastServiceTick() < TAVERN_SERVICE_COOLDOWN) {
            return;
        }
        // Serve the nearest hungry, non-hostile player around the tavern.
        AABB area = new AABB(work.worksite()).m_82377_(8.0, 4.0, 8.0);
        // Guests must fail m_5833_ and have an m_36324_().m_38702_() value of 16 or less. When the
        // server is a faction NPC, the player must also not be hostile to its faction. The lowest
        // m_20280_ value wins.
        ServerPlayer guest = level.m_6443_(ServerPlayer.class, area,
                        p -> !p.m_5833_() && p.m_36324_().m_38702_() <= 16
                                && (!(mob instanceof GOTFactionNpc npc) || !GOTFactionRules.isHostileToPlayer(npc.getFaction(), p)))
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        if (guest == null) {
            return;
        }
        // Past the 9.0 threshold the mob only moves toward the guest, and the cooldown is not
        // started.
        if (mob.m_20280_(guest) > 9.0) {
            mob.m_21573_().m_5624_(guest, 1.0);
            return;
        }
        ItemStack food = GOTWorksiteInventoryService.takeFirst(level, work.worksite(),
                s -> TAVERN_FOODS.contains(s.m_41720_()), work.trainerId());
        if (food.m_41619_()) {
            return;
        }
        // If the guest's inventory refuses the stack, it is dropped at the guest's position
        // instead. Either way the item has left the worksite.
        if (!guest.m_150109_().m_36054_(food)) {
            Block.m_49840_(level, guest.m_20183_(), food);
        }
        mob.m_6674_(InteractionHand.MAIN_HAND);
        // The cooldown starts only after a successful handout, so an empty or unreachable attempt
        // retries next tick.
        GOTCivilianWorkData.setLastServiceTick(mob, now);
    }

    /**
     * Keeps a living target that stays near the worksite, and otherwise picks a new one from a box
     * around the worksite.
     */
    private static void tickFortGuard(ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        LivingEntity current = mob.m_5448_();
        // The range is never below 6: a radius of 10 gives 8, and a radius of 5 gives 6.
        double max = Math.max(6, work.radius() - 2);
        if (current != null && current.m_6084_()
                && current.m_20275_(work.worksite().m_123341_() + 0.5,
                        work.worksite().m_123342_() + 0.5,
                        work.worksite().m_123343_() + 0.5) <= max * max) {
            return;
        }
        if (current != null) {
            // A target that fails m_6084_ or has strayed too far is cleared before searching, so
            // the guard never keeps an out-of-range target when nothing new is found.
            mob.m_6710_(null);
        }
        // The vertical reach is capped at 8 even when the horizontal range is larger.
        AABB area = new AABB(work.worksite()).m_82377_(max, Math.min(8.0, max), max);
        LivingEntity target = level.m_6443_(LivingEntity.class, area,
                        e -> e != mob && e.m_6084_() && (e instanceof Monster || GOTFactionRules.shouldNpcTarget(mob, e)))
                .stream().min(Comparator.comparingDouble(mob::m_20280_)).orElse(null);
        if (target != null) {
            mob.m_6710_(target);
        }
    }

    /**
     * Timing for this daily output lives on the block entity, so it is shared by every farmhand
     * using that worksite.
     */
    private static void tickFarmStrategicProduction(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(level.m_7702_(work.worksite()) instanceof GOTWorksiteBlockEntity building)) {
            return;
        }
        long now = level.m_46467_();
        long last = building.lastStrategicProductionTick();
        // A timestamp of zero or less means this is the first sight of the building: it is stamped
        // and no output is made yet.
        if (last <= 0L) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        if (now - last < 24_000L) {
            return;
        }
        var pact = pactFor(level, work);
        // Without a pact the day is still stamped, so missed days are skipped rather than saved
        // up.
        if (pact == null) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        String region = mob instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
        Map<ResourceLocation, Long> output = GOTWorkerProductionProfiles
                .produce(GOTWorkerProfession.FARMER, region, 1, 1);
        output.forEach((id, count) -> GOTStrategicStorageService
                .storeProduced(level, work.worksite(), pact.id(), id, count));
        // The game-meat upgrade adds a fixed 2 deer_raw. Any part of the scaled value above 2 is
        // added as cod.
        if (building.gameMeatUpgrade()) {
            GOTStrategicStorageService.storeProduced(level, work.worksite(), pact.id(),
                    new ResourceLocation("got", "deer_raw"), 2);
            long scaledMeat = GOTRegionalDoctrine.scaleDeterministic(
                    2, GOTRegionalDoctrine.gameMeatProductionMultiplier(region), now, work.worksite());
            long fishingBonus = Math.max(0L, scaledMeat - 2L);
            if (fishingBonus > 0L) {
                GOTStrategicStorageService.storeProduced(level, work.worksite(), pact.id(),
                        new ResourceLocation("minecraft", "cod"), fishingBonus);
            }
        }
        // Leather goes into the worksite inventory, unlike the other outputs, which go to pact
        // storage.
        if (building.leatherUpgrade()) {
            GOTWorksiteInventoryService.storeOrDrop(level, work.worksite(), work.worksite().m_7494_(),
                    List.of(new ItemStack(Items.f_42454_)), work.trainerId());
        }
        building.setLastStrategicProductionTick(now);
        mob.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Follows the farm routine's daily timing, but stores only output items in the ORE family,
     * plus the regional raw_iron bonus.
     */
    private static void tickMineStrategicProduction(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(level.m_7702_(work.worksite()) instanceof GOTWorksiteBlockEntity building)) {
            return;
        }
        long now = level.m_46467_();
        long last = building.lastStrategicProductionTick();
        if (last <= 0L) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        if (now - last < 24_000L) {
            return;
        }
        var pact = pactFor(level, work);
        if (pact == null) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        String region = mob instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
        Map<ResourceLocation, Long> output = GOTWorkerProductionProfiles
                .produce(GOTWorkerProfession.MINER, region, 1, 1);
        for (Map.Entry<ResourceLocation, Long> e : output.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(e.getKey());
            // Ids that do not resolve to an item, or items outside ORE, are dropped from the
            // batch.
            if (item != null && GOTResourceFamily.ORE.contains(item)) {
                GOTStrategicStorageService.storeProduced(
                        level, work.worksite(), pact.id(), e.getKey(), e.getValue());
            }
        }
        long scaledOre = GOTRegionalDoctrine.scaleDeterministic(
                3, GOTRegionalDoctrine.oreProductionMultiplier(region), now, work.worksite());
        long extraOre = Math.max(0L, scaledOre - 3L);
        if (extraOre > 0L) {
            GOTStrategicStorageService.storeProduced(level, work.worksite(), pact.id(),
                    new ResourceLocation("minecraft", "raw_iron"), extraOre);
        }
        building.setLastStrategicProductionTick(now);
        mob.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Same daily timing. Only WOOD-family items from the strategic lumberjack profile are stored.
     */
    private static void tickLumberStrategicProduction(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(level.m_7702_(work.worksite()) instanceof GOTWorksiteBlockEntity building)) {
            return;
        }
        long now = level.m_46467_();
        long last = building.lastStrategicProductionTick();
        if (last <= 0L) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        if (now - last < 24_000L) {
            return;
        }
        var pact = pactFor(level, work);
        if (pact == null) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        String region = mob instanceof GOTFactionNpc npc ? npc.getFactionId() : "generic";
        Map<ResourceLocation, Long> output = GOTWorkerProductionProfiles
                .produceStrategic(GOTWorkerProfession.LUMBERJACK, region, 1, 1);
        for (Map.Entry<ResourceLocation, Long> e : output.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(e.getKey());
            if (item != null && GOTResourceFamily.WOOD.contains(item)) {
                GOTStrategicStorageService.storeProduced(
                        level, work.worksite(), pact.id(), e.getKey(), e.getValue());
            }
        }
        building.setLastStrategicProductionTick(now);
        mob.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Same daily timing. The region is fixed to "generic", so the mob's faction does not change
     * stable output.
     */
    private static void tickStableStrategicProduction(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(level.m_7702_(work.worksite()) instanceof GOTWorksiteBlockEntity building)) {
            return;
        }
        long now = level.m_46467_();
        long last = building.lastStrategicProductionTick();
        if (last <= 0L) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        if (now - last < 24_000L) {
            return;
        }
        var pact = pactFor(level, work);
        if (pact == null) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        Map<ResourceLocation, Long> output = GOTWorkerProductionProfiles
                .produceStrategic(GOTWorkerProfession.LIVESTOCK, "generic", 1, 1);
        output.forEach((id, count) -> GOTStrategicStorageService
                .storeProduced(level, work.worksite(), pact.id(), id, count));
        building.setLastStrategicProductionTick(now);
        mob.m_6674_(InteractionHand.MAIN_HAND);
    }

    /**
     * Converts 3 WOOD from pact stock into 2 charcoal once per day, if the worksite has room.
     */
    private static void tickCharcoalKilnStrategicProduction(
            ServerLevel level, PathfinderMob mob, GOTCivilianWorkData.Snapshot work) {
        if (!(level.m_7702_(work.worksite()) instanceof GOTWorksiteBlockEntity building)) {
            return;
        }
        long now = level.m_46467_();
        long last = building.lastStrategicProductionTick();
        if (last <= 0L) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        if (now - last < 24_000L) {
            return;
        }
        var pact = pactFor(level, work);
        if (pact == null) {
            building.setLastStrategicProductionTick(now);
            return;
        }
        // Burns wood from the pact stockpile into charcoal when local storage has room.
        Item charcoal = Items.f_42414_;
        // The && order matters: capacity is checked before any wood is consumed, and the charcoal
        // is stored only after wood was taken. The swing happens only if all three steps succeed,
        // but the day is stamped either way.
        if (GOTStrategicStorageService.hasLocalCapacity(level, work.worksite(), charcoal, 2)
                && GOTPactStockpileService.consumeFamily(level.m_7654_(), pact.id(),
                        GOTResourceFamily.WOOD, 3)
                && GOTStrategicStorageService.storeProduced(level, work.worksite(), pact.id(),
                        new ResourceLocation("minecraft", "charcoal"), 2)) {
            mob.m_6674_(InteractionHand.MAIN_HAND);
        }
        building.setLastStrategicProductionTick(now);
    }

    /**
     * Returns null when any input or the trainer id is missing, or when the trainer belongs to no
     * pact, so callers treat all these cases as no pact.
     */
    private static GOTPact pactFor(ServerLevel level, GOTCivilianWorkData.Snapshot work) {
        if (level == null || work == null || work.trainerId() == null) {
            return null;
        }
        return GOTPactSavedData.get(level.m_7654_()).pactFor(work.trainerId()).orElse(null);
    }

    /**
     * Takes one seed out of the first drop that matches under m_150942_ and is not empty. An
     * emptied stack is removed so it is not stored. Removing during the loop is fine because the
     * method returns at once.
     */
    private static boolean reserveSeed(List<ItemStack> drops, ItemStack seed) {
        for (int i = 0; i < drops.size(); i++) {
            ItemStack drop = drops.get(i);
            if (ItemStack.m_150942_(drop, seed) && !drop.m_41619_()) {
                drop.m_41774_(1);
                if (drop.m_41619_()) {
                    drops.remove(i);
                }
                return true;
            }
        }
        return false;
    }
}
