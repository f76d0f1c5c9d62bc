package got.npc.hiring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.GOTItems;
import got.client.gui.GOTGuiPacts;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTPactMilitaryState;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTHiringEventsTest {

    @Test
    void usingAnNpcWithCoinsEnrollsItAndLeavingThePactReleasesIt() {
        StandInLauncher host = StandInLauncher.start();
        ServerLevel level = host.server().m_129783_();
        ServerPlayer lord = host.login("Lord");
        ServerPlayer sworn = host.login("Sworn");
        GOTPactSavedData pacts = GOTPactSavedData.get(host.server());
        GOTPact pact = pacts.create(lord.m_20148_(), "Greywater");
        pacts.invite(pact.id(), sworn.m_20148_());
        assertTrue(pacts.accept(sworn.m_20148_(), pact.id()));
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId("soldier");
        level.m_7967_(npc);

        sworn.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get()));
        sworn.m_36157_(npc, InteractionHand.MAIN_HAND);
        GOTPactMilitaryState military = GOTConquestSavedData.get(host.server()).military(pact.id()).orElseThrow();
        assertEquals(1, military.hiredCountForOwner(sworn.m_20148_()), String.valueOf(sworn.chat()));

        // Only the owner opens the hired NPC's 27 slots, with an empty hand and not sneaking; they persist.
        lord.m_36157_(npc, InteractionHand.MAIN_HAND);
        sworn.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        sworn.setShiftKeyDown(true);
        sworn.m_36157_(npc, InteractionHand.MAIN_HAND);
        assertTrue(lord.f_36096_ == null && sworn.f_36096_ == null);
        sworn.setShiftKeyDown(false);
        sworn.m_36157_(npc, InteractionHand.MAIN_HAND);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, sworn.f_36096_);
        assertEquals(27, menu.container().m_6643_());
        menu.container().m_6836_(4, new ItemStack(Items.f_42405_, 5));
        sworn.m_36157_(npc, InteractionHand.MAIN_HAND);
        assertEquals(5, ((ChestMenu) sworn.f_36096_).container().m_8020_(4).m_41613_());

        Minecraft.m_91087_().f_91074_ = sworn;
        Minecraft.m_91087_().m_91152_(new GOTGuiPacts());
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Leave Pact"));
        assertEquals(0, military.hiredCountForOwner(sworn.m_20148_()));
    }
}
