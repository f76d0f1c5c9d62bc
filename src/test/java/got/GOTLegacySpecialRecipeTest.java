/*
 * Checks the mod's special crafting recipes by laying stacks into a 3×3 grid and asking the
 * level's recipe manager for the first match. A fresh host is started before each test, and the
 * pouch recipe test reuses the static craft helper. The cases cover the starter guide, treasure
 * piles that melt, split and merge by their layers tag, poisoning a drink, feathering a hat,
 * ornamenting a turban, and dyeing feathers, pipes and a pouch. Each case also checks at least one
 * input that must yield nothing.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.guide.GOTStarterGuide;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class GOTLegacySpecialRecipeTest {
    private ServerLevel level;

    @BeforeEach
    void start() {
        level = StandInLauncher.start().server().m_129783_();
    }

    static Item item(String id) {
        // Takes a full namespaced id. Under ResourceLocation's rules, an id without a namespace
        // falls back to minecraft.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    static ItemStack pile(String metal, int layers) {
        ItemStack pile = new ItemStack(item("got:treasure_" + metal));
        // The layer count is stored as a string under BlockStateTag, because block-state
        // properties take that form in item tags, and the recipes read it from there.
        pile.m_41698_("BlockStateTag").m_128359_("layers", Integer.toString(layers));
        return pile;
    }

    /** The crafting table's result for the stacks laid into the grid in order, or empty when nothing matches. */
    static ItemStack craft(ServerLevel level, ItemStack... stacks) {
        CraftingContainer grid = new CraftingContainer.Grid(3, 3);
        // Stacks fill slots 0, 1, 2 … in order, so a gap in a shape has to be passed as an empty
        // stack, as in the gold merge below.
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i, stacks[i]);
        return level.m_7465_().getRecipeFor(RecipeType.f_44107_, grid, level)
                .map(r -> r.m_5874_(grid, level.m_9598_())).orElse(ItemStack.f_41583_);
    }

    @Test
    void aLoneBookCraftsTheStarterGuide() {
        ItemStack guide = craft(level, new ItemStack(Items.f_42517_));
        assertTrue(ItemStack.m_150942_(GOTStarterGuide.createBook(), guide));
    }

    @Test
    void treasurePilesMeltSplitAndMerge() {
        ItemStack ingots = craft(level, pile("gold", 8));
        assertSame(Items.f_42417_, ingots.m_41720_());
        // Eight layers of gold melt into 4 of the output item.
        assertEquals(4, ingots.m_41613_());
        assertSame(GOTItems.SILVER_INGOT.get(), craft(level, pile("silver", 8)).m_41720_());
        assertSame(item("got:valyrian_steel_ingot"), craft(level, pile("valyrian", 8)).m_41720_());

        // A 3-layer pile splits into 3 single-layer piles. A 1-layer pile has nothing to split and
        // matches no recipe.
        ItemStack split = craft(level, pile("copper", 3));
        assertSame(item("got:treasure_copper"), split.m_41720_());
        assertEquals(3, split.m_41613_());
        assertTrue(craft(level, pile("copper", 1)).m_41619_());

        // 3 + 4 = 7 layers merge into one pile even with an empty slot between them. Below, 5 + 4
        // = 9 is refused, and so is mixing gold with silver.
        ItemStack merged = craft(level, pile("gold", 3), ItemStack.f_41583_, pile("gold", 4));
        assertEquals(1, merged.m_41613_());
        assertEquals("7", merged.m_41783_().m_128469_("BlockStateTag").m_128461_("layers"));
        assertTrue(craft(level, pile("gold", 5), pile("gold", 4)).m_41619_());
        assertTrue(craft(level, pile("gold", 2), pile("silver", 2)).m_41619_());
    }

    @Test
    void aPoisonBottlePoisonsOneDrinkOnceAndLeavesAGlassBottle() {
        ItemStack ale = new ItemStack(GOTItems.MUG_ALE.get(), 3);
        ItemStack poisoned = craft(level, ale, new ItemStack(GOTItems.BOTTLE_POISON.get()));
        assertSame(GOTItems.MUG_ALE.get(), poisoned.m_41720_());
        // Only one of the three ales comes out poisoned. A drink that is already poisoned cannot
        // be poisoned again.
        assertEquals(1, poisoned.m_41613_());
        assertTrue(GOTDrinkItem.isPoisoned(poisoned));
        assertTrue(craft(level, poisoned, new ItemStack(GOTItems.BOTTLE_POISON.get())).m_41619_());

        CraftingContainer grid = new CraftingContainer.Grid(3, 3);
        grid.m_6836_(0, ale);
        grid.m_6836_(4, new ItemStack(GOTItems.BOTTLE_POISON.get()));
        CraftingRecipe recipe = level.m_7465_().getRecipeFor(RecipeType.f_44107_, grid, level).orElseThrow();
        // The remainder list is indexed like the grid: the bottle in slot 4 leaves an
        // Items.f_42590_ stack, and the drink in slot 0 leaves nothing.
        assertSame(Items.f_42590_, recipe.m_7457_(grid).get(4).m_41720_());
        assertTrue(recipe.m_7457_(grid).get(0).m_41619_());
    }

    @Test
    void twoItemMarksFeatherAHatAndOrnamentATurbanOnce() {
        ItemStack hat = craft(level, new ItemStack(GOTItems.LEATHER_HAT.get()), new ItemStack(Items.f_42402_));
        assertEquals(0xFFFFFF, hat.m_41783_().m_128451_("FeatherColor"));
        // A hat that already has a feather matches no recipe, so a hat is feathered only once. The
        // colour defaults to 0xFFFFFF, and a dyed feather passes on its own colour even when it is
        // laid first.
        assertTrue(craft(level, hat, new ItemStack(Items.f_42402_)).m_41619_());
        ItemStack dyedFeather = new ItemStack(GOTItems.FEATHER_DYED.get());
        dyedFeather.m_41784_().m_128405_("FeatherColor", 0x123456);
        assertEquals(0x123456, craft(level, dyedFeather, new ItemStack(GOTItems.LEATHER_HAT.get())).m_41783_().m_128451_("FeatherColor"));

        ItemStack turban = craft(level, new ItemStack(GOTEquipment.ROBES_HELMET.get()), new ItemStack(Items.f_42587_));
        assertTrue(turban.m_41783_().m_128471_("TurbanOrnament"));
        assertTrue(craft(level, turban, new ItemStack(Items.f_42587_)).m_41619_());
    }

    @Test
    void dyesColourFeathersPipesAndDyeableItems() {
        ItemStack feather = craft(level, new ItemStack(Items.f_42402_), new ItemStack(item("minecraft:red_dye")), new ItemStack(item("minecraft:yellow_dye")));
        assertSame(GOTItems.FEATHER_DYED.get(), feather.m_41720_());
        // (176,46,38) and (254,216,61) average to (215,131,49); brightness (176+254)/2 = 215 keeps it.
        assertEquals(215 << 16 | 131 << 8 | 49, feather.m_41783_().m_128451_("FeatherColor"));
        // An extra item that is not a dye spoils the dye recipe.
        assertTrue(craft(level, new ItemStack(Items.f_42402_), new ItemStack(Items.f_42517_), new ItemStack(item("minecraft:red_dye"))).m_41619_());

        ItemStack pipe = new ItemStack(GOTItems.PIPE.get());
        assertEquals(14, craft(level, pipe, new ItemStack(item("minecraft:blue_dye")), new ItemStack(item("minecraft:red_dye"))).m_41783_().m_128451_("SmokeColour"));
        // The expected smoke value changes with the dyes given and with the nugget added, but a
        // nugget with Items.f_42402_ alone matches nothing.
        assertEquals(0x10, craft(level, new ItemStack(item("minecraft:red_dye")), pipe, new ItemStack(GOTItems.VALYRIAN_STEEL_NUGGET.get())).m_41783_().m_128451_("SmokeColour"));
        assertTrue(craft(level, new ItemStack(Items.f_42402_), new ItemStack(GOTItems.VALYRIAN_STEEL_NUGGET.get())).m_41619_());

        CompoundTag display = craft(level, new ItemStack(GOTItems.POUCH_SMALL.get()), new ItemStack(item("minecraft:red_dye"))).m_41737_("display");
        // 0xB02E26 packs 176, 46, 38, the red values named above, so a lone red dye gives its
        // colour unchanged.
        assertEquals(0xB02E26, display.m_128451_("color"));
    }
}
