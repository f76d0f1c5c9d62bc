/*
 * Checks the special banner recipe: one protected banner plus blank banners of the same type make
 * copies that all carry the owner, and a protected banner alone is crafted back into an
 * unprotected one. Grids that mix types, hold two protected banners or hold only blanks give an
 * empty result.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.claim.GOTBannerProtection;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTBannerCopyRecipeTest {

    @Test
    void aProtectedBannerCopiesItsProtectionOntoBlankBannersOrIsClearedAlone() {
        ServerLevel level = StandInLauncher.start().server().m_129783_();
        UUID owner = UUID.randomUUID();
        ItemStack guarded = new ItemStack(GOTItems.BANNERS.get(GOTBannerType.NORTH).get());
        GOTBannerItem.setProtectionData(guarded, new GOTBannerProtection.Data(owner));
        ItemStack blank = new ItemStack(GOTItems.BANNERS.get(GOTBannerType.NORTH).get());

        // Two blanks and one protected banner of one type give three banners that carry the same
        // owner.
        ItemStack copies = GOTLegacySpecialRecipeTest.craft(level, blank, guarded, blank.m_41777_());
        assertEquals(3, copies.m_41613_());
        assertEquals(owner, GOTBannerItem.getProtectionData(copies).owner());

        // Alone in the grid, the protected banner makes one banner with no protection data.
        ItemStack cleared = GOTLegacySpecialRecipeTest.craft(level, guarded);
        assertEquals(1, cleared.m_41613_());
        assertNull(GOTBannerItem.getProtectionData(cleared));
        // Crafting leaves the ingredient stack's own protection untouched.
        assertEquals(owner, GOTBannerItem.getProtectionData(guarded).owner());

        // A banner of another type beside the protected one is not a match.
        ItemStack otherType = new ItemStack(GOTItems.BANNERS.get(GOTBannerType.DORNE).get());
        assertTrue(GOTLegacySpecialRecipeTest.craft(level, guarded, otherType).m_41619_());
        // Two protected banners, or two blanks with no protection source, also give nothing.
        assertTrue(GOTLegacySpecialRecipeTest.craft(level, guarded, guarded.m_41777_()).m_41619_());
        assertTrue(GOTLegacySpecialRecipeTest.craft(level, blank, blank.m_41777_()).m_41619_());
    }
}
