/*
 * Runs one long scenario, on a server started through StandInLauncher, that checks how hired NPCs
 * follow their owner's pact. Lord founds the pact and Sworn hires NPCs, first outside it and then
 * as a member. Each later step builds on the pact and conquest saved data that earlier steps left
 * behind, so the order of the steps matters. The helpers build an NPC, hire it with one gold coin,
 * and take it out of its level and back in to act as a reload. After each event (reload, death,
 * use of the inventory, leaving) the assertions read the worker counts and the pact's military
 * records.
 */
package got.npc.hiring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTEntities;
import got.GOTItems;
import got.client.gui.GOTGuiPacts;
import got.conquest.GOTConquestSavedData;
import got.conquest.economy.GOTPactWorkerService;
import got.conquest.economy.GOTWorkerProfession;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryEntityData;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPacts;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTHiringEventsTest {

    /**
     * Builds a North NPC with the given role but does not add it to the level. The caller chooses
     * when it joins, and the soldier step relies on this to attach hired data before the NPC is
     * loaded.
     */
    private static GOTNpcEntity npc(ServerPlayer player, String role) {
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(player.m_284548_());
        npc.setFaction(GOTFaction.NORTH);
        npc.setRoleId(role);
        return npc;
    }

    /**
     * Adds the NPC, puts a single gold coin in the player's main hand and has the player use the
     * NPC with it. The hire's result is not checked here; later count assertions show that it
     * worked. By the change arithmetic in the rule test a gold coin is 100 coins, well above a
     * soldier's price of 20.
     */
    private static GOTNpcEntity hire(ServerPlayer player, String role) {
        GOTNpcEntity npc = npc(player, role);
        player.m_284548_().m_7967_(npc);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.GOLD_COIN.get()));
        player.m_36157_(npc, InteractionHand.MAIN_HAND);
        return npc;
    }

    /** The NPC leaves the level and joins it again, as on a reload. */
    private static void reload(GOTNpcEntity npc) {
        // The NPC is removed first so that adding it back runs the same checks as a fresh load.
        npc.m_9236_().removeEntity(npc);
        npc.m_9236_().m_7967_(npc);
    }

    @Test
    void hiredNpcsFollowTheirOwnersPactThroughUseReloadDeathAndLeaving() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer lord = host.login("Lord");
        ServerPlayer sworn = host.login("Sworn");
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        GOTPact pact = pacts.create(lord.m_20148_(), "Greywater");
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // north is the id of the first canonical pact, used as a pact that Sworn never joins.
        UUID north = GOTCanonicalPacts.all().get(0).id();

        // A worker hired outside a pact joins the owner's pact when next loaded.
        GOTNpcEntity lumberjack = hire(sworn, "lumberjack");
        // Sworn is in no pact yet, so the hire produces only this notice.
        assertEquals("Worker hired personally; join a Pact to contribute production.",
                sworn.chat().get(sworn.chat().size() - 1).getString());
        pacts.invite(pact.id(), sworn.m_20148_());
        assertTrue(pacts.accept(sworn.m_20148_(), pact.id()));
        // This reload comes after Sworn has joined, which is why the lumberjack counts for the
        // pact further down.
        reload(lumberjack);
        // A soldier loaded without its template gets one and a record in its owner's pact; a stale one elsewhere is dropped.
        GOTNpcEntity soldier = npc(sworn, "soldier");
        // Hired data is set while the soldier is still outside the level, so loading it finds a
        // hired warrior with no template.
        GOTHiredData.hire(soldier, sworn.m_20148_(), GOTHiredTask.WARRIOR);
        var stale = GOTCanonicalMilitarySeeds.forPact(north).get(0).template();
        // A stale record for the same soldier is placed under north, a pact Sworn is not in.
        // Loading must drop it.
        data.enrollHiredSoldier(north, new GOTPactMilitaryState.HiredSoldier(soldier.m_20148_(), sworn.m_20148_(), stale, 0L), 0L);
        // Adding the soldier to the level is the load that runs those checks.
        soldier.m_9236_().m_7967_(soldier);
        assertNotNull(GOTMilitaryEntityData.template(soldier));
        GOTPactMilitaryState military = data.military(pact.id()).orElseThrow();
        assertEquals(1, military.hiredCountForOwner(sworn.m_20148_()));
        // The only record is now under Greywater; the north entry was dropped, not kept beside the
        // new one.
        assertEquals(0, data.military(north).orElseThrow().hiredCountForOwner(sworn.m_20148_()));
        assertEquals(1, GOTPactWorkerService.workerCount(server, pact.id(), GOTWorkerProfession.LUMBERJACK));

        // Hired inside the pact they are enrolled at once; death drops them.
        GOTNpcEntity doomed = hire(sworn, "soldier");
        // The count is two, the loaded soldier plus this one, and this one needed no reload
        // because Sworn is already a member.
        assertEquals(2, military.hiredCountForOwner(sworn.m_20148_()));
        doomed.m_6074_();
        assertEquals(1, military.hiredCountForOwner(sworn.m_20148_()));
        // Lord's herdsman stays alive while Sworn's dies at once, so the livestock count of 1
        // comes from Lord alone.
        hire(lord, "herdsman");
        hire(sworn, "herdsman").m_6074_();
        assertEquals(1, GOTPactWorkerService.workerCount(server, pact.id(), GOTWorkerProfession.LIVESTOCK));

        // Only the owner opens the hired NPC's 27 slots, with an empty hand and not sneaking; they persist.
        lord.m_36157_(soldier, InteractionHand.MAIN_HAND);
        sworn.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // With an empty hand but sneaking, even the owner is refused, so neither player has a menu
        // open afterwards.
        sworn.setShiftKeyDown(true);
        sworn.m_36157_(soldier, InteractionHand.MAIN_HAND);
        assertTrue(lord.f_36096_ == null && sworn.f_36096_ == null);
        sworn.setShiftKeyDown(false);
        sworn.m_36157_(soldier, InteractionHand.MAIN_HAND);
        ChestMenu menu = assertInstanceOf(ChestMenu.class, sworn.f_36096_);
        assertEquals(27, menu.container().m_6643_());
        // Five items go into slot 4. The menu is then reopened to show that the stack stays with
        // the NPC and not only with the menu.
        menu.container().m_6836_(4, new ItemStack(Items.f_42405_, 5));
        sworn.m_36157_(soldier, InteractionHand.MAIN_HAND);
        assertEquals(5, ((ChestMenu) sworn.f_36096_).container().m_8020_(4).m_41613_());

        // Leaving releases only the leaver's; a record found for an owner in no pact is dropped on load.
        Minecraft.m_91087_().f_91074_ = sworn;
        Minecraft.m_91087_().m_91152_(new GOTGuiPacts());
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Leave Pact"));
        // Sworn's soldier and lumberjack are released, and Lord's herdsman still counts 1 for
        // livestock.
        assertEquals(0, military.hiredCountForOwner(sworn.m_20148_()));
        assertEquals(0, GOTPactWorkerService.workerCount(server, pact.id(), GOTWorkerProfession.LUMBERJACK));
        assertEquals(1, GOTPactWorkerService.workerCount(server, pact.id(), GOTWorkerProfession.LIVESTOCK));
        // A fresh record is made for Sworn, who is now in no pact, and the reload must drop it.
        data.enrollHiredSoldier(pact.id(), new GOTPactMilitaryState.HiredSoldier(soldier.m_20148_(), sworn.m_20148_(), stale, 0L), 0L);
        reload(soldier);
        assertEquals(0, military.hiredCountForOwner(sworn.m_20148_()));
    }
}
