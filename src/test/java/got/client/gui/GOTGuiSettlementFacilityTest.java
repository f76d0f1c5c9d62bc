/*
 * Tests the smithy screen's scroll buttons. The smith founds a pact, receives three Smith's
 * Scrolls and uses a smithy worksite block, which is expected to open GOTGuiSettlementFacility.
 * Each apply button spends the lowest scroll above the pact's current tier for that kind and
 * raises the pact's military tier to the scroll's tier. Without such a scroll, the press only
 * answers in chat. The open screen is read again from the client after every press.
 */
package got.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTItems;
import got.GOTSmithingModifier;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTGuiSettlementFacilityTest {

    /**
     * The scroll's kind and tier come only from the modifier's enum name, stored as a string under
     * "SmithingModifier".
     */
    private static ItemStack scroll(GOTSmithingModifier modifier) {
        ItemStack stack = new ItemStack(GOTItems.SMITH_SCROLL.get());
        stack.m_41784_().m_128359_("SmithingModifier", modifier.name());
        return stack;
    }

    private static String lastChat(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void smithyButtonsSpendTheLowestHigherScrollAndRaiseThePactsTier() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer smith = host.login("Smith");
        // The client's player is set so that presses act as the smith.
        Minecraft.m_91087_().f_91074_ = smith;
        GOTPact pact = GOTPactSavedData.get(host.server()).create(smith.m_20148_(), "Anvil");
        // The tier 4 scroll is added before the tier 2 one. The first press still takes tier 2, so
        // the choice goes by tier, not by inventory order.
        smith.m_150109_().m_36054_(scroll(GOTSmithingModifier.STRONG_4));
        smith.m_150109_().m_36054_(scroll(GOTSmithingModifier.STRONG_2));
        smith.m_150109_().m_36054_(scroll(GOTSmithingModifier.PROTECT_1));
        BlockPos smithy = new BlockPos(3, 64, 3);
        level.m_7731_(smithy, GOTBlocks.WORKSITES.get(GOTWorksiteType.SMITHY).get().m_49966_(), 3);
        level.useBlock(smith, InteractionHand.MAIN_HAND, BlockHitResult.onFace(smithy, Direction.UP));

        GOTGuiSettlementFacility screen = assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        // Tier 0 goes to 2, the lowest of the held Sharpness tiers 2 and 4.
        assertTrue(screen.pressButton("Sharpness Tier 0 - Apply Scroll"));
        assertEquals("Sharpness equipment upgraded to tier 2.", lastChat(smith));
        // The state is fetched once; the later asserts on this same object still see the new
        // tiers.
        GOTPactMilitaryState military = GOTConquestSavedData.get(host.server()).military(pact.id()).orElseThrow();
        assertEquals(2, military.meleeEquipmentTier());
        screen = assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        // Tier 2 goes to 4, using the remaining Sharpness scroll.
        assertTrue(screen.pressButton("Sharpness Tier 2 - Apply Scroll"));
        assertEquals(4, military.meleeEquipmentTier());
        // No scroll left above tier 4, and none at all for arrows: nothing changes.
        screen = assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        // The button still exists and is pressed; only the chat reply shows the refusal.
        assertTrue(screen.pressButton("Sharpness Tier 4 - Apply Scroll"));
        assertEquals("You do not have a higher-tier Sharpness Smith's Scroll.", lastChat(smith));
        screen = assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.pressButton("Arrow Damage Tier 0 - Apply Scroll"));
        assertEquals("You do not have a higher-tier Arrow Damage Smith's Scroll.", lastChat(smith));
        screen = assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_);
        // The single Protection scroll lifts armor from 0 to 1, while ranged stays at 0 because no
        // arrow scroll was held.
        assertTrue(screen.pressButton("Protection Tier 0 - Apply Scroll"));
        assertEquals(1, military.armorEquipmentTier());
        assertEquals(0, military.rangedEquipmentTier());
    }
}
