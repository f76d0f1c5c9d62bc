package got;

import java.util.List;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GOTItems {
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "got");

    public static final RegistryObject<Item> RAW_TIN = plain("raw_tin");
    public static final RegistryObject<Item> TIN_INGOT = plain("tin_ingot");
    public static final RegistryObject<Item> RAW_SILVER = plain("raw_silver");
    public static final RegistryObject<Item> SILVER_INGOT = plain("silver_ingot");
    public static final RegistryObject<Item> VALYRIAN_STEEL_NUGGET = plain("valyrian_steel_nugget");
    public static final RegistryObject<Item> FEATHER_DYED = plain("feather_dyed");
    public static final RegistryObject<Item> LEATHER_HAT = plain("leather_hat");
    public static final RegistryObject<Item> PIPE = plain("pipe");
    public static final RegistryObject<Item> PEBBLE = plain("pebble");

    static {
        // Items the code finds only by id.
        for (String id : List.of("valyrian_steel_ingot", "livestock", "deer_raw", "grape_red", "grape_white", "mug_ale")) {
            plain(id);
        }
        for (RegistryObject<Block> block : GOTBlocks.BLOCKS.getEntries()) {
            ITEMS.register(block.getId().m_135815_(), () -> new BlockItem(block.get(), new Item.Properties()));
        }
    }

    private GOTItems() {}

    private static RegistryObject<Item> plain(String id) {
        return ITEMS.register(id, () -> new Item(new Item.Properties()));
    }
}
