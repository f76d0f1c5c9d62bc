/*
 * Registers the mod's items under the "got" namespace: plain materials, weapons, command items,
 * drinks, pouches, one banner item per banner type and a block item for each block in GOTBlocks
 * except the banner. Field initializers run first in textual order, then the static block adds the
 * id-only items, the banners and the block items. Those therefore come last in ITEMS.getEntries()
 * and in the creative tab built from it. The static block reads GOTBlocks.BLOCKS, which
 * initializes GOTBlocks first, so all its entries are present.
 */
package got;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "got");

    // Coins, valued by got.economy.GOTCoinValueService.
    public static final RegistryObject<Item> COPPER_COIN = plain("copper_coin");
    public static final RegistryObject<Item> SILVER_COIN = plain("silver_coin");
    public static final RegistryObject<Item> GOLD_COIN = plain("gold_coin");
    public static final RegistryObject<Item> RAW_TIN = plain("raw_tin");
    public static final RegistryObject<Item> TIN_INGOT = plain("tin_ingot");
    public static final RegistryObject<Item> RAW_SILVER = plain("raw_silver");
    public static final RegistryObject<Item> SILVER_INGOT = plain("silver_ingot");
    public static final RegistryObject<Item> VALYRIAN_STEEL_NUGGET = plain("valyrian_steel_nugget");
    public static final RegistryObject<Item> FEATHER_DYED = plain("feather_dyed");
    public static final RegistryObject<Item> LEATHER_HAT = plain("leather_hat");
    public static final RegistryObject<Item> PIPE = plain("pipe");
    public static final RegistryObject<Item> PEBBLE = plain("pebble");
    /**
     * The spear and the poisoned dagger both take the vanilla iron tier.
     */
    public static final RegistryObject<Item> IRON_SPEAR = ITEMS.register("iron_spear", () -> new GOTLegacySpearItem(Tiers.IRON, new Item.Properties()));
    /**
     * The sling sets m_41487_(1) at registration, while the horn applies the same call inside its
     * own constructor.
     */
    public static final RegistryObject<Item> SLING = ITEMS.register("sling", () -> new GOTSlingItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> IRON_POISONED_DAGGER = ITEMS.register("iron_poisoned_dagger", () -> new GOTPoisonedDaggerItem(Tiers.IRON, new Item.Properties()));
    public static final RegistryObject<Item> SMITH_SCROLL = ITEMS.register("smith_scroll", () -> new GOTSmithScrollItem(new Item.Properties()));
    public static final RegistryObject<Item> COMMAND_SWORD = ITEMS.register("command_sword", () -> new GOTCommandSwordItem(new Item.Properties()));
    public static final RegistryObject<Item> COMMAND_HORN = ITEMS.register("command_horn", () -> new GOTCommandHornItem(new Item.Properties()));
    /**
     * Filled by the static block below for every GOTBannerType, so GOTBannerBlock's lookup by a
     * non-null type always finds an entry.
     */
    public static final Map<GOTBannerType, RegistryObject<Item>> BANNERS = new EnumMap<>(GOTBannerType.class);
    // Drinks, pouches and the poison bottle.
    public static final RegistryObject<Item> MUG_ALE = drink("mug_ale");
    public static final RegistryObject<Item> MUG_WINE = drink("mug_wine");
    public static final RegistryObject<Item> MUG_MULLED_WINE = drink("mug_mulled_wine");
    public static final RegistryObject<Item> BOTTLE_POISON = ITEMS.register("bottle_poison", () -> new GOTPoisonBottleItem(new Item.Properties()));
    /**
     * The int given to GOTPouchItem rises 9, 18, 27 from small to large, and every pouch stacks to
     * one.
     */
    public static final RegistryObject<Item> POUCH_SMALL = ITEMS.register("pouch_small", () -> new GOTPouchItem(9, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> POUCH_MEDIUM = ITEMS.register("pouch_medium", () -> new GOTPouchItem(18, new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> POUCH_LARGE = ITEMS.register("pouch_large", () -> new GOTPouchItem(27, new Item.Properties().m_41487_(1)));

    static {
        // Items the code finds only by id.
        for (String id : List.of("valyrian_steel_ingot", "livestock", "deer_raw", "grape_red", "grape_white")) {
            // The return value is dropped: these items have no field and are reached only by id,
            // such as got:livestock.
            plain(id);
        }
        for (GOTBannerType type : GOTBannerType.values()) {
            // Every banner item places the same GOTBlocks.BANNER block; the type it sets comes
            // from the item's own bannerType, read back on placement. The id is banner_ plus the
            // type id, so NORTH gives got:banner_north.
            BANNERS.put(type, ITEMS.register("banner_" + type.id(), () -> new GOTBannerItem(GOTBlocks.BANNER.get(), type, new Item.Properties())));
        }
        for (RegistryObject<Block> block : GOTBlocks.BLOCKS.getEntries()) {
            // The banner block is placed by its per-type banner items instead.
            if (block == GOTBlocks.BANNER) {
                continue;
            }
            // Each block item takes the block's path as its id, so the block got:apple_log gets
            // the item got:apple_log. The loop variable is captured, so each supplier builds the
            // item for its own block.
            ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    private GOTItems() {}

    private static RegistryObject<Item> plain(String id) {
        // Every plain item shares default properties; only the id differs.
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }

    private static RegistryObject<Item> drink(String id) {
        // All drinks share one class, so which drink an item is shows only in its id, while poison
        // and vessel stay in the stack tag.
        return ITEMS.register(id, () -> new GOTDrinkItem(new Item.Properties()));
    }
}
