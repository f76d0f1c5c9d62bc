// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;

/** The vanilla items the mod names, registered under their vanilla ids; plus a BlockItem for every vanilla block. */
public class Items {
    public static final Item f_41852_ = register("air", 64);
    /**
     * The foods in this list are plain items with no food properties in this stub, so using one
     * does not eat it as in vanilla.
     */
    public static final Item f_42400_ = register("mushroom_stew", 1);
    public static final Item f_42402_ = register("feather", 64);
    public static final Item f_42405_ = register("wheat", 64);
    public static final Item f_42406_ = register("bread", 64);
    public static final Item f_42410_ = register("apple", 64);
    public static final Item f_42413_ = register("coal", 64);
    public static final Item f_42414_ = register("charcoal", 64);
    public static final Item f_42416_ = register("iron_ingot", 64);
    public static final Item f_42417_ = register("gold_ingot", 64);
    public static final Item f_42454_ = register("leather", 64);
    public static final Item f_42486_ = register("cooked_porkchop", 64);
    public static final Item f_42517_ = register("book", 64);
    public static final Item f_42530_ = register("cooked_cod", 64);
    public static final Item f_42531_ = register("cooked_salmon", 64);
    public static final Item f_42580_ = register("cooked_beef", 64);
    public static final Item f_42582_ = register("cooked_chicken", 64);
    public static final Item f_42587_ = register("gold_nugget", 64);
    public static final Item f_42590_ = register("glass_bottle", 64);
    public static final Item f_42615_ = register("written_book", 16);
    public static final Item f_42659_ = register("cooked_mutton", 64);
    public static final Item f_42674_ = register("baked_potato", 64);
    public static final Item f_42687_ = register("pumpkin_pie", 64);
    public static final Item f_42698_ = register("cooked_rabbit", 64);
    public static final Item f_42699_ = register("rabbit_stew", 1);
    public static final Item f_42734_ = register("beetroot_soup", 1);
    public static final Item f_151050_ = register("raw_iron", 64);
    public static final Item f_151051_ = register("raw_copper", 64);
    public static final Item f_151052_ = register("copper_ingot", 64);
    public static final Item f_151053_ = register("raw_gold", 64);

    static {
        // Further plain vanilla items the mod's data and code name by id.
        for (String id : new String[] {"beef", "beetroot", "carrot", "chicken", "cod", "mutton", "porkchop", "potato", "stick",
                "string", "iron_nugget", "diamond", "emerald", "flint", "bone", "paper", "bowl"}) register(id, 64);
        register("egg", 16);
        register("bone_meal", new BoneMealItem(new Item.Properties()));
        for (DyeColor color : DyeColor.values()) register(color.serializedName() + "_dye", new DyeItem(color, new Item.Properties()));
        Blocks.bootstrap();
        // Wheat seeds are the wheat crop's block item, as in vanilla.
        register("wheat_seeds", new BlockItem(ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "wheat")), new Item.Properties()));
        for (ResourceLocation id : new ArrayList<>(ForgeRegistries.BLOCKS.getKeys())) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            // Any registered minecraft block except air that still lacks an item gets a plain
            // BlockItem under the block's own id, whereas vanilla leaves some blocks with no item
            // at all.
            if (id.toString().startsWith("minecraft:") && !id.toString().equals("minecraft:air") && !Item.BY_BLOCK.containsKey(block)
                    && !ForgeRegistries.ITEMS.containsKey(id)) {
                ForgeRegistries.ITEMS.register(id, new BlockItem(block, new Item.Properties()));
            }
        }
    }

    /** Forces the static registration above. */
    public static void bootstrap() { }

    private static Item register(String id, int maxStack) { return register(id, new Item(new Item.Properties().m_41487_(maxStack))); }

    private static Item register(String id, Item item) { return ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", id), item); }
}
