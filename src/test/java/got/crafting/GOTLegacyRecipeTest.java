/*
 * Checks legacy crafting recipes in a running server: recipes loaded into the recipe manager, the
 * serializer's JSON and network paths, and faction crafting tables that craft only their own
 * faction's recipes. The craft helper fills a 3x3 grid and asks the recipe manager for a matching
 * crafting recipe. It returns the empty stack when nothing matches, so an empty result is how
 * these tests show that a craft was refused.
 */
package got.crafting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import got.GOTBlocks;
import got.GOTDrinkItem;
import got.GOTDrinkVessel;
import got.GOTItems;
import got.faction.GOTFaction;

import io.netty.buffer.Unpooled;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTLegacyRecipeTest {

    /**
     * Stack i goes with grid index i, so indices 0, 3 and 6 form the left column, and passing
     * fewer than nine stacks leaves the later indices untouched.
     */
    private static ItemStack craft(ServerLevel level, ItemStack... stacks) {
        CraftingContainer grid = new CraftingContainer.Grid(3, 3);
        for (int i = 0; i < stacks.length; i++) grid.m_6836_(i, stacks[i]);
        // The matched recipe assembles its result from this same grid, which is how result data
        // such as the drink vessel can come from the ingredients rather than from a fixed output.
        return level.m_7465_().getRecipeFor(RecipeType.f_44107_, grid, level)
                .map(r -> r.m_5874_(grid, level.m_9598_())).orElse(ItemStack.f_41583_);
    }

    @Test
    void aLoadedLegacyRecipeCraftsOnlyWithItsBaseDrinkInTheVessel() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        ItemStack wine = new ItemStack(GOTItems.MUG_WINE.get());
        // The goblet vessel is what makes this wine count as the recipe's base drink; the same
        // pair with an untagged wine, at the end of this block, crafts nothing.
        GOTDrinkItem.setVessel(wine, GOTDrinkVessel.GOBLET);

        ItemStack mulled = craft(level, new ItemStack(Items.f_42410_), wine);
        assertSame(GOTItems.MUG_MULLED_WINE.get(), mulled.m_41720_());
        // The vessel is carried from the wine ingredient onto the mulled result.
        assertSame(GOTDrinkVessel.GOBLET, GOTDrinkItem.getVessel(mulled));
        assertTrue(craft(level, new ItemStack(Items.f_42410_), new ItemStack(GOTItems.MUG_WINE.get())).m_41619_());

        // A faction recipe loads with its result NBT and vessel but never matches an unbound grid.
        GOTLegacyRecipe ale = (GOTLegacyRecipe) level.m_7465_().byKey(new ResourceLocation("got", "legacy/north_ale_horn")).orElseThrow();
        assertTrue(ale.factionOnly());
        ItemStack result = ale.m_8043_(level.m_9598_());
        assertSame(GOTDrinkVessel.HORN, GOTDrinkItem.getVessel(result));
        // The display name is stored as a JSON text component, hence the quotes inside the
        // expected string.
        assertEquals("\"Northern Ale\"", result.m_41783_().m_128469_("display").m_128461_("Name"));
        // Indices 0, 3 and 6 put the ingredients down the left column, the layout the North table
        // accepts in the last test, yet with no faction bound the grid finds no match.
        assertTrue(craft(level, new ItemStack(Items.f_42405_), ItemStack.f_41583_, ItemStack.f_41583_,
                new ItemStack(Items.f_42405_), ItemStack.f_41583_, ItemStack.f_41583_, new ItemStack(Items.f_42590_)).m_41619_());
    }

    @Test
    void theSerializerRefusesBadNbtWithTheIdAndRoundTripsTheJson() {
        StandInLauncher.start();
        GOTLegacyRecipe.Serializer serializer = new GOTLegacyRecipe.Serializer();
        ResourceLocation id = new ResourceLocation("got", "legacy/broken");
        JsonObject json = JsonParser.parseString("{\"kind\":\"shapeless\",\"ingredients\":[{\"item\":\"minecraft:apple\"}],"
                + "\"result\":{\"item\":\"got:mug_ale\",\"nbt\":\"{Broken:\"}}").getAsJsonObject();
        // The nbt string is cut off, so reading must throw, and the message must contain the
        // recipe id so the bad file can be traced.
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> serializer.m_6729_(id, json));
        assertTrue(refused.getMessage().contains("got:legacy/broken"));

        // Removing the bad nbt and adding a top-level vessel makes the same JSON valid; it is then
        // written to a buffer and read back, and the copy must keep both the vessel and the
        // non-faction flag.
        json.getAsJsonObject("result").remove("nbt");
        json.addProperty("vessel", "horn");
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        serializer.m_6178_(buffer, serializer.m_6729_(id, json));
        GOTLegacyRecipe copy = serializer.m_8005_(id, buffer);
        // The copy's result is requested with a null argument, which this path has to tolerate.
        assertSame(GOTDrinkVessel.HORN, GOTDrinkItem.getVessel(copy.m_8043_(null)));
        assertFalse(copy.factionOnly());
    }

    @Test
    void aFactionTableCraftsTheRecipesOfItsFactionOnly() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer player = host.login("Crafter");
        // Each table is offset along x by its faction's ordinal, so the two tables never occupy
        // the same block.
        for (GOTFaction faction : List.of(GOTFaction.NORTH, GOTFaction.REACH)) {
            BlockPos table = player.m_20183_().m_7918_(faction.ordinal(), 0, 2);
            level.m_7731_(table, GOTBlocks.CRAFTING_TABLES.get(faction).get().m_49966_(), 3);
            level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
            // Using the table opens its menu here; slot 0 is read as the output and the
            // ingredients go into slots 1, 4 and 7, the left column of the grid.
            AbstractContainerMenu menu = player.f_36096_;
            menu.m_38853_(1).m_5852_(new ItemStack(Items.f_42405_));
            menu.m_38853_(4).m_5852_(new ItemStack(Items.f_42405_));
            menu.m_38853_(7).m_5852_(new ItemStack(Items.f_42590_));
            ItemStack made = menu.m_38853_(0).m_7993_();
            // Only the North table yields the named ale; on the Reach table the output is empty,
            // and that case maps to an empty string so both outcomes share one assertion.
            assertEquals(faction == GOTFaction.NORTH ? "\"Northern Ale\"" : "", made.m_41619_() ? "" : made.m_41783_().m_128469_("display").m_128461_("Name"));
        }
    }
}
