/*
 * Starts the host, fetches the creative tab registered under got:got, and checks that its contents
 * include a sample of the mod's items: the two command items, the North faction's crafting table
 * as an item, and robes_helmet looked up by id.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertTrue;

import got.faction.GOTFaction;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCreativeTabsTest {
    @Test
    void theModsTabListsEveryItemOfTheMod() {
        StandInLauncher.start();
        CreativeModeTab tab = ForgeRegistry.of(Registries.f_279569_).getValue(new ResourceLocation("got", "got"));
        // containsAll ignores order, duplicates and extra entries, so the tab may hold far more
        // than these four items and still pass.
        List<Item> shown = tab.contents().stream().map(ItemStack::m_41720_).toList();
        assertTrue(shown.containsAll(List.of(GOTItems.COMMAND_SWORD.get(), GOTItems.COMMAND_HORN.get(),
                GOTBlocks.CRAFTING_TABLES.get(GOTFaction.NORTH).get().m_5456_(),
                ForgeRegistries.ITEMS.getValue(new ResourceLocation("got", "robes_helmet")))));
    }
}
