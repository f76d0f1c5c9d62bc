/*
 * Registers every block of the mod under the "got" namespace with one deferred register. These are
 * log and leaves pairs per tree species, saplings, fruit, treasure piles, worksite markers,
 * faction crafting tables and single blocks such as the town hall, banner and drink vessel. Each
 * block is built in a supplier, so only its id is fixed here and the instance is made when the
 * registry runs. GOTItems walks BLOCKS.getEntries() to give every block here an item, skipping
 * only BANNER. The fields initialize in textual order, so the map-building helpers register their
 * blocks where their fields stand.
 */
package got;

import got.conquest.workforce.GOTWorksiteBlock;
import got.conquest.workforce.GOTWorksiteType;
import got.crafting.GOTFactionCraftingTableBlock;
import got.faction.GOTFaction;
import got.world.flora.GOTSaplingBlock;
import got.world.flora.GOTTreeSpecies;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "got");

    /**
     * Logs and leaves come in pairs per species, and the species string is the id prefix, so
     * "apple" gives got:apple_log and got:apple_leaves.
     */
    public static final RegistryObject<Block> APPLE_LOG = log("apple");
    public static final RegistryObject<Block> APPLE_LEAVES = leaves("apple");
    public static final RegistryObject<Block> PEAR_LOG = log("pear");
    public static final RegistryObject<Block> PEAR_LEAVES = leaves("pear");
    public static final RegistryObject<Block> CHERRY_LOG = log("cherry");
    public static final RegistryObject<Block> CHERRY_LEAVES = leaves("cherry");
    public static final RegistryObject<Block> MANGO_LOG = log("mango");
    public static final RegistryObject<Block> MANGO_LEAVES = leaves("mango");
    public static final RegistryObject<Block> CATALPA_LOG = log("catalpa");
    public static final RegistryObject<Block> CATALPA_LEAVES = leaves("catalpa");
    public static final RegistryObject<Block> IBBINIA_LOG = log("ibbinia");
    public static final RegistryObject<Block> IBBINIA_LEAVES = leaves("ibbinia");
    public static final RegistryObject<Block> ULTHOS_LOG = log("ulthos");
    public static final RegistryObject<Block> ULTHOS_LEAVES = leaves("ulthos");
    public static final RegistryObject<Block> ULTHOS_RED_LOG = log("ulthos_red");
    public static final RegistryObject<Block> ULTHOS_RED_LEAVES = leaves("ulthos_red");
    public static final RegistryObject<Block> ARAMANT_LOG = log("aramant");
    public static final RegistryObject<Block> ARAMANT_LEAVES = leaves("aramant");
    public static final RegistryObject<Block> BANANA_LOG = log("banana");
    public static final RegistryObject<Block> BANANA_LEAVES = leaves("banana");
    public static final RegistryObject<Block> BEECH_LOG = log("beech");
    public static final RegistryObject<Block> BEECH_LEAVES = leaves("beech");
    public static final RegistryObject<Block> HOLLY_LOG = log("holly");
    public static final RegistryObject<Block> HOLLY_LEAVES = leaves("holly");
    public static final RegistryObject<Block> DATE_PALM_LOG = log("date_palm");
    public static final RegistryObject<Block> DATE_PALM_LEAVES = leaves("date_palm");
    public static final RegistryObject<Block> LARCH_LOG = log("larch");
    public static final RegistryObject<Block> LARCH_LEAVES = leaves("larch");
    public static final RegistryObject<Block> MANGROVE_LOG = log("mangrove");
    public static final RegistryObject<Block> MANGROVE_LEAVES = leaves("mangrove");
    public static final RegistryObject<Block> MAPLE_LOG = log("maple");
    public static final RegistryObject<Block> MAPLE_LEAVES = leaves("maple");
    public static final RegistryObject<Block> BAOBAB_LOG = log("baobab");
    public static final RegistryObject<Block> BAOBAB_LEAVES = leaves("baobab");
    public static final RegistryObject<Block> CEDAR_LOG = log("cedar");
    public static final RegistryObject<Block> CEDAR_LEAVES = leaves("cedar");
    public static final RegistryObject<Block> CHESTNUT_LOG = log("chestnut");
    public static final RegistryObject<Block> CHESTNUT_LEAVES = leaves("chestnut");
    public static final RegistryObject<Block> FIR_LOG = log("fir");
    public static final RegistryObject<Block> FIR_LEAVES = leaves("fir");
    public static final RegistryObject<Block> LEMON_LOG = log("lemon");
    public static final RegistryObject<Block> LEMON_LEAVES = leaves("lemon");
    public static final RegistryObject<Block> LIME_LOG = log("lime");
    public static final RegistryObject<Block> LIME_LEAVES = leaves("lime");
    public static final RegistryObject<Block> ORANGE_LOG = log("orange");
    public static final RegistryObject<Block> ORANGE_LEAVES = leaves("orange");
    public static final RegistryObject<Block> PINE_LOG = log("pine");
    public static final RegistryObject<Block> PINE_LEAVES = leaves("pine");
    public static final RegistryObject<Block> CYPRESS_LOG = log("cypress");
    public static final RegistryObject<Block> CYPRESS_LEAVES = leaves("cypress");
    public static final RegistryObject<Block> MAHOGANY_LOG = log("mahogany");
    public static final RegistryObject<Block> MAHOGANY_LEAVES = leaves("mahogany");
    public static final RegistryObject<Block> OLIVE_LOG = log("olive");
    public static final RegistryObject<Block> OLIVE_LEAVES = leaves("olive");
    public static final RegistryObject<Block> WILLOW_LOG = log("willow");
    public static final RegistryObject<Block> WILLOW_LEAVES = leaves("willow");
    public static final RegistryObject<Block> ALMOND_LOG = log("almond");
    public static final RegistryObject<Block> ALMOND_LEAVES = leaves("almond");
    public static final RegistryObject<Block> ASPEN_LOG = log("aspen");
    public static final RegistryObject<Block> ASPEN_LEAVES = leaves("aspen");
    public static final RegistryObject<Block> FOTINIA_LOG = log("fotinia");
    public static final RegistryObject<Block> FOTINIA_LEAVES = leaves("fotinia");
    public static final RegistryObject<Block> GREEN_OAK_LOG = log("green_oak");
    public static final RegistryObject<Block> GREEN_OAK_LEAVES = leaves("green_oak");
    public static final RegistryObject<Block> PALM_LOG = log("palm");
    public static final RegistryObject<Block> PALM_LEAVES = leaves("palm");
    public static final RegistryObject<Block> PLUM_LOG = log("plum");
    public static final RegistryObject<Block> PLUM_LEAVES = leaves("plum");
    public static final RegistryObject<Block> POMEGRANATE_LOG = log("pomegranate");
    public static final RegistryObject<Block> POMEGRANATE_LEAVES = leaves("pomegranate");
    public static final RegistryObject<Block> REDWOOD_LOG = log("redwood");
    public static final RegistryObject<Block> REDWOOD_LEAVES = leaves("redwood");
    public static final RegistryObject<Block> DRAGON_LOG = log("dragon");
    public static final RegistryObject<Block> DRAGON_LEAVES = leaves("dragon");
    public static final RegistryObject<Block> KANUKA_LOG = log("kanuka");
    public static final RegistryObject<Block> KANUKA_LEAVES = leaves("kanuka");
    public static final RegistryObject<Block> OAK_LOG = log("oak");
    public static final RegistryObject<Block> OAK_LEAVES = leaves("oak");
    public static final RegistryObject<Block> WEIRWOOD_LOG = log("weirwood");
    public static final RegistryObject<Block> WEIRWOOD_LEAVES = leaves("weirwood");
    /**
     * Charred wood has a log but no leaves block.
     */
    public static final RegistryObject<Block> CHARRED_LOG = log("charred");
    // One sapling per id of a non-vanilla species (DEAD_OAK shares "oak"): got:<id>_sapling, as the legacy sapling groups name it.
    public static final Map<GOTTreeSpecies, RegistryObject<Block>> SAPLINGS = saplings();
    // Hung by the willow and palm generators.
    public static final RegistryObject<Block> WILLOW_VINES = BLOCKS.register("willow_vines", () -> new VineBlock(BlockBehaviour.Properties.m_284310_().m_60910_().m_280170_()));
    /**
     * Fruit blocks with no class of their own: a plain Block with the same m_60910_ call as the
     * vines but not their m_280170_.
     */
    public static final RegistryObject<Block> BANANA = BLOCKS.register("banana", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));
    public static final RegistryObject<Block> DATE = BLOCKS.register("date", () -> new Block(BlockBehaviour.Properties.m_284310_().m_60910_()));

    /**
     * Four treasure piles of one class, GOTTreasurePileBlock; the metal string only changes the
     * id, for example got:treasure_gold.
     */
    public static final RegistryObject<Block> TREASURE_COPPER = treasure("copper");
    public static final RegistryObject<Block> TREASURE_GOLD = treasure("gold");
    public static final RegistryObject<Block> TREASURE_SILVER = treasure("silver");
    public static final RegistryObject<Block> TREASURE_VALYRIAN = treasure("valyrian");
    /**
     * GOTBlockEntities ties GOTTownHallBlockEntity to this block.
     */
    public static final RegistryObject<Block> TOWN_HALL = BLOCKS.register("town_hall", () -> new GOTTownHallBlock(BlockBehaviour.Properties.m_284310_()));
    /** One worksite marker block per worksite type, got:<type>_worksite. */
    public static final Map<GOTWorksiteType, RegistryObject<Block>> WORKSITES = worksites();
    /**
     * The rug is the only block GOTBlockEntities gives the legacy decor entity.
     */
    public static final RegistryObject<Block> RUG = BLOCKS.register("rug", () -> new GOTRugBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * Paired with GOTStorageBlockEntity in GOTBlockEntities.
     */
    public static final RegistryObject<Block> STORAGE = BLOCKS.register("storage", () -> new GOTStorageBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * Has no item of its own. GOTItems skips this entry and instead registers one banner item per
     * GOTBannerType, and each of those places this block.
     */
    public static final RegistryObject<Block> BANNER = BLOCKS.register("banner", () -> new GOTBannerBlock(BlockBehaviour.Properties.m_284310_()));
    /**
     * Holds a drink set down by GOTDrinkItem in its block entity; m_60955_ is applied to this
     * block's properties alone.
     */
    public static final RegistryObject<Block> DRINK_VESSEL = BLOCKS.register("drink_vessel", () -> new PlacedDrinkVesselBlock(BlockBehaviour.Properties.m_284310_().m_60955_()));
    /**
     * Using it makes GOTCommandTableBlock send the player a battle data packet.
     */
    public static final RegistryObject<Block> COMMAND_TABLE = BLOCKS.register("command_table", () -> new GOTCommandTableBlock(BlockBehaviour.Properties.m_284310_()));
    /** One crafting table per playable faction, got:<faction>_crafting_table. */
    public static final Map<GOTFaction, RegistryObject<Block>> CRAFTING_TABLES = craftingTables();

    private GOTBlocks() {}

    // Ids agree with the legacy palette strings (got:<species>_log, got:<species>_leaves).
    private static RegistryObject<Block> log(String species) {
        // RotatedPillarBlock gives the log an axis state, so it can lie along any of the three
        // axes.
        return BLOCKS.register(species + "_log", () -> new RotatedPillarBlock(BlockBehaviour.Properties.m_284310_()));
    }

    private static RegistryObject<Block> leaves(String species) {
        // All leaves share the default properties from m_284310_, with nothing set per species.
        return BLOCKS.register(species + "_leaves", () -> new LeavesBlock(BlockBehaviour.Properties.m_284310_()));
    }

    /**
     * Species are visited in enum order, so the first species with a given id owns that sapling. A
     * later species sharing the id gets no key in the returned map, and SAPLINGS.get returns null
     * for it.
     */
    private static Map<GOTTreeSpecies, RegistryObject<Block>> saplings() {
        Map<GOTTreeSpecies, RegistryObject<Block>> saplings = new EnumMap<>(GOTTreeSpecies.class);
        Set<String> ids = new HashSet<>();
        // Names starting with VANILLA_ are skipped before ids.add is reached. ids.add returns
        // false on a repeated id, so each id is registered once.
        for (GOTTreeSpecies species : GOTTreeSpecies.values())
            if (!species.name().startsWith("VANILLA_") && ids.add(species.id()))
                saplings.put(species, BLOCKS.register(species.id() + "_sapling",
                        () -> new GOTSaplingBlock(species, BlockBehaviour.Properties.m_284310_().m_60910_().m_60977_().m_60966_())));
        return saplings;
    }

    private static Map<GOTWorksiteType, RegistryObject<Block>> worksites() {
        // An EnumMap keeps the entries in enum order, the same order in which the blocks are
        // registered.
        Map<GOTWorksiteType, RegistryObject<Block>> blocks = new EnumMap<>(GOTWorksiteType.class);
        for (GOTWorksiteType type : GOTWorksiteType.values()) {
            // The id is the enum name lower-cased, so a constant A_B gives got:a_b_worksite.
            // Locale.ROOT keeps the result the same whatever the system locale, which could
            // otherwise change letters such as I.
            blocks.put(type, BLOCKS.register(type.name().toLowerCase(Locale.ROOT) + "_worksite",
                    () -> new GOTWorksiteBlock(type, BlockBehaviour.Properties.m_284310_())));
        }
        return blocks;
    }

    private static Map<GOTFaction, RegistryObject<Block>> craftingTables() {
        Map<GOTFaction, RegistryObject<Block>> blocks = new EnumMap<>(GOTFaction.class);
        for (GOTFaction faction : GOTFaction.values()) {
            // Only factions whose isPlayable() is true get a table, so CRAFTING_TABLES.get returns
            // null for the rest. The id comes from faction.id(), not the enum name as with the
            // worksites.
            if (faction.isPlayable()) {
                blocks.put(faction, BLOCKS.register(faction.id() + "_crafting_table",
                        () -> new GOTFactionCraftingTableBlock(faction, BlockBehaviour.Properties.m_284310_())));
            }
        }
        return blocks;
    }

    private static RegistryObject<Block> treasure(String metal) {
        // One class for every metal; the metal string sets only the id.
        return BLOCKS.register("treasure_" + metal, () -> new GOTTreasurePileBlock(BlockBehaviour.Properties.m_284310_()));
    }
}
