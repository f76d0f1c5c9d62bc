/*
 * Checks pouch items in two ways: combining pouches by crafting, and opening one as a chest menu.
 * The pouch helper saves a container of the item's capacity into the stack, with the given
 * contents in every second slot, so the combine recipe has gaps to close. The first test crafts
 * pouches together and checks the resulting size, colour and packed contents. The second uses a
 * medium pouch and confirms that edits made in the menu reach the stack.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPouchCombineRecipeTest {

    private static ItemStack pouch(GOTPouchItem item, ItemStack... contents) {
        ItemStack pouch = new ItemStack(item);
        SimpleContainer container = new SimpleContainer(item.capacity());
        // Contents go to slots 0, 2, 4 …, leaving an empty slot between each pair.
        for (int i = 0; i < contents.length; i++) container.m_6836_(i * 2, contents[i]);
        GOTPouchItem.save(pouch, container);
        return pouch;
    }

    @Test
    void pouchesCombineIntoTheSizeOfTheirTotalCapacityKeepingContentsAndTheFirstColour() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        GOTPouchItem small = (GOTPouchItem) GOTItems.POUCH_SMALL.get();
        GOTPouchItem medium = (GOTPouchItem) GOTItems.POUCH_MEDIUM.get();
        ItemStack first = pouch(small, new ItemStack(Items.f_42517_, 2), new ItemStack(Items.f_42402_, 5));
        small.m_41115_(first, 0x336699);
        ItemStack second = pouch(small, new ItemStack(Items.f_42587_, 7));

        // The empty stack keeps the second pouch out of the neighbouring slot, so the combine is
        // shapeless.
        ItemStack combined = GOTLegacySpecialRecipeTest.craft(level, first, ItemStack.f_41583_, second);
        assertSame(medium, combined.m_41720_());
        // The colour comes from the first pouch. The second was never coloured.
        assertEquals(0x336699, medium.m_41121_(combined));
        SimpleContainer contents = GOTPouchItem.load(combined, 18);
        // The first pouch's slots 0 and 2 and the second pouch's slot 0 come out as slots 0, 1 and
        // 2, in that order, with slot 3 empty. The contents are packed together, not copied slot
        // for slot.
        assertEquals(2, contents.m_8020_(0).m_41613_());
        assertSame(Items.f_42402_, contents.m_8020_(1).m_41720_());
        assertSame(Items.f_42587_, contents.m_8020_(2).m_41720_());
        assertEquals(7, contents.m_8020_(2).m_41613_());
        assertTrue(contents.m_8020_(3).m_41619_());

        assertSame(GOTItems.POUCH_LARGE.get(), GOTLegacySpecialRecipeTest.craft(level, new ItemStack(medium), new ItemStack(small)).m_41720_());
        // Medium plus large yields nothing, and a non-pouch item in the grid spoils the recipe.
        assertTrue(GOTLegacySpecialRecipeTest.craft(level, new ItemStack(medium), new ItemStack(GOTItems.POUCH_LARGE.get())).m_41619_());
        assertTrue(GOTLegacySpecialRecipeTest.craft(level, new ItemStack(small), new ItemStack(small), new ItemStack(Items.f_42402_)).m_41619_());
    }

    @Test
    void usingAPouchOpensAChestMenuOverItsContentsThatSavesBack() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Pedlar");
        ItemStack pouch = pouch((GOTPouchItem) GOTItems.POUCH_MEDIUM.get(), new ItemStack(Items.f_42517_, 2));
        player.m_21008_(InteractionHand.MAIN_HAND, pouch);
        pouch.use(host.server().m_129783_(), player, InteractionHand.MAIN_HAND);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, player.f_36096_);
        // 2 rows match the 18 slots the medium pouch is loaded with.
        assertEquals(2, menu.rows());
        assertEquals(2, menu.container().m_8020_(0).m_41613_());
        menu.container().m_6836_(17, new ItemStack(Items.f_42402_, 4));
        // Slot 17, the last of 18, is written through the menu and read back from the stack while
        // the menu is still open, so edits are saved as they happen.
        assertEquals(4, GOTPouchItem.load(pouch, 18).m_8020_(17).m_41613_());
    }
}
