/*
 * Tests the Barracks and Smithy worksite screens against pact military state. A shared setup
 * starts a host, makes Alice owner of Riverwatch, and picks the first seed template of the
 * canonical North pact. The helper hire enrols entities as hired soldiers of that template, place
 * sets a worksite block, and use right-clicks it and returns the client's current screen cast to
 * the expected class. Training is driven by button presses or by C2SBarracksActionPacket and
 * checked through GOTPactMilitaryState and the block entity's training clock. The smithy test
 * checks that a scroll applied at the facility changes a hired NPC's weapon.
 */
package got.conquest.workforce;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBlocks;
import got.GOTEntities;
import got.GOTItems;
import got.GOTSmithingModifier;
import got.GOTSmithingModifierData;
import got.client.gui.GOTGuiBarracks;
import got.client.gui.GOTGuiSettlementFacility;
import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTCanonicalMilitarySeeds;
import got.conquest.military.GOTMilitaryUnitTemplate;
import got.conquest.military.GOTPactMilitaryState;
import got.conquest.pact.GOTCanonicalPacts;
import got.network.GOTNetwork;
import got.network.settlement.C2SBarracksActionPacket;
import got.npc.GOTNpcEntity;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTBarracksScreenTest {
    /**
     * These fields are filled by setup, which each test must call first. They are null until then.
     */
    private StandInLauncher host;
    private ServerPlayer alice;
    private GOTPact pact;
    private GOTConquestSavedData data;
    private GOTMilitaryUnitTemplate soldier;

    /** Alice owns the pact Riverwatch; the North Soldier is the template it learns from hired soldiers. */
    private void setup() {
        host = StandInLauncher.start();
        alice = host.login("Alice");
        Minecraft.m_91087_().f_91074_ = alice;
        pact = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        data = GOTConquestSavedData.get(host.server());
        // Fails with NoSuchElementException if no canonical pact has the faction id north.
        UUID north = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("north")).findFirst().orElseThrow().id();
        soldier = GOTCanonicalMilitarySeeds.forPact(north).get(0).template();
    }

    private void hire(UUID entity) {
        // Each call adds one hired soldier of the North template to Riverwatch with Alice as the
        // hirer. The three calls below make up the one cadre the screen reports.
        data.enrollHiredSoldier(pact.id(), new GOTPactMilitaryState.HiredSoldier(entity, alice.m_20148_(), soldier, 0L), 0L);
    }

    private BlockPos place(GOTWorksiteType type, int x) {
        // Sites lie along y 64 and z 2 and differ only in x, so the Barracks at x 2 and x -2 and
        // the Smithy at x 4 never overlap.
        BlockPos pos = new BlockPos(x, 64, 2);
        host.server().m_129783_().m_7731_(pos, GOTBlocks.WORKSITES.get(type).get().m_49966_(), 3);
        return pos;
    }

    private <T> T use(ServerPlayer player, BlockPos pos, Class<T> screen) {
        // Clicks the top face of the block, then asserts that the client shows a screen of the
        // given class.
        host.server().m_129783_().useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        return assertInstanceOf(screen, Minecraft.m_91087_().f_91080_);
    }

    private String lastChat(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }

    @Test
    void queueTrainAndCancelFollowManagementSiteAndBarracksRules() {
        setup();
        ServerLevel level = host.server().m_129783_();
        // Three hired soldiers at the Barracks are one cadre.
        for (int i = 0; i < 3; i++) {
            GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
            npc.setRoleId("soldier");
            npc.setPos(i, 64, 4);
            level.m_7967_(npc);
            hire(npc.m_20148_());
        }
        data.creditTreasury(pact.id(), 1000);
        for (String item : new String[] {"minecraft:wheat", "minecraft:beef", "minecraft:raw_iron", "minecraft:coal", "minecraft:oak_log"}) {
            data.depositStockpile(pact.id(), new ResourceLocation(item), 1000, 0L);
        }
        BlockPos barracks = place(GOTWorksiteType.BARRACKS, 2);
        // These 30 ticks set the game time that the idle Barracks later copies into its training
        // clock, which is why 30 is expected further down.
        host.tick(30);
        // A plain member sees the screen but may not queue, by button or by packet.
        ServerPlayer bob = host.login("Bob");
        GOTPactSavedData.get(host.server()).invite(pact.id(), bob.m_20148_());
        assertTrue(GOTPactSavedData.get(host.server()).accept(bob.m_20148_(), pact.id()));
        Minecraft.m_91087_().f_91074_ = bob;
        GOTGuiBarracks gui = use(bob, barracks, GOTGuiBarracks.class);
        assertTrue(gui.renderText().contains("North Soldier [Unlocked]"), gui.renderText());
        // The button press returns false for a plain member, and the packet is refused with a chat
        // message. The owner/admin rule therefore holds on both paths.
        assertFalse(gui.pressButton("Queue Training"));
        GOTNetwork.CHANNEL.sendToServer(C2SBarracksActionPacket.queue(barracks, soldier.key(), 5));
        assertEquals("Training requires a Barracks controlled by a Pact owner/admin.", lastChat(bob));

        // A pact holding a waypoint trains only at its own sites.
        Minecraft.m_91087_().f_91074_ = alice;
        // Holding WINTERFELL is not enough, because this Barracks does not sit at that site. Once
        // HARRENHAL is controlled, the same press succeeds and the reply names HARRENHAL.
        data.setWaypointController(GOTWaypoint.WINTERFELL, pact.id());
        gui = use(alice, barracks, GOTGuiBarracks.class);
        assertTrue(gui.pressButton("Queue Training"));
        assertEquals("This Barracks is not at a controlled or established Pact training site.", lastChat(alice));
        data.setWaypointController(GOTWaypoint.HARRENHAL, pact.id());
        gui = assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_);
        // After this press the order is queued for 25, not for the 10 shown on the label.
        assertTrue(gui.pressButton("Qty: 10"));
        assertTrue(gui.pressButton("Queue Training"));
        assertEquals("Queued 25 North Soldier at this Barracks (HARRENHAL).", lastChat(alice));
        // The idle Barracks restarts its training clock.
        GOTWorksiteBlockEntity be = (GOTWorksiteBlockEntity) level.m_7702_(barracks);
        assertEquals(30L, be.m_187480_().m_128454_("BarracksTrainingClock"));
        String text = assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_).renderText();
        // A new order starts at 0/25, and the title uses HARRENHAL's display name.
        assertTrue(text.contains("Barracks - Harrenhal") && text.contains("ACTIVE: North Soldier 0/25") && text.contains("Units at Barracks: 3 | Eligible: 3 (1 cadres)"), text);

        // One cadre graduates two recruits per training day, waiting as reserves at the site.
        host.tick(24_200);
        GOTPactMilitaryState military = data.military(pact.id()).orElseThrow();
        // 24,200 ticks is one 24,000-tick day plus margin. The 2 completed recruits match the 2
        // reserves waiting at HARRENHAL, summed over all templates.
        assertEquals(2, military.trainingOrders().get(0).completed());
        assertEquals(2, military.waitingReinforcements().get("HARRENHAL").values().stream().mapToInt(Integer::intValue).sum());

        // Cancelling an order queued behind the one in training leaves that one's clock alone.
        long clock = be.barracksTrainingClock();
        // The clock is a stored value, not a counter: 100 ticks later it still equals the value
        // read before.
        host.tick(100);
        assertTrue(use(alice, barracks, GOTGuiBarracks.class).pressButton("Queue Training"));
        gui = use(alice, barracks, GOTGuiBarracks.class);
        assertTrue(gui.pressButton("ACTIVE: North Soldier 2/25"));
        assertTrue(gui.pressButton("Cancel Order"));
        // Two orders exist before the cancel and one after it. The last chat line is shown if this
        // assertion fails.
        assertEquals(1, military.trainingOrders().size(), lastChat(alice));
        assertEquals(clock, be.barracksTrainingClock());

        // The order is bound to its Barracks: another one cannot cancel it.
        UUID order = military.trainingOrders().get(0).id();
        // A second Barracks at x -2 sends the real order id, and then the right Barracks sends a
        // random id, so each refusal is checked on its own.
        GOTNetwork.CHANNEL.sendToServer(C2SBarracksActionPacket.cancel(place(GOTWorksiteType.BARRACKS, -2), order));
        assertEquals("That training order belongs to a different Barracks.", lastChat(alice));
        GOTNetwork.CHANNEL.sendToServer(C2SBarracksActionPacket.cancel(barracks, UUID.randomUUID()));
        assertEquals("No active training order with that UUID.", lastChat(alice));
        gui = use(alice, barracks, GOTGuiBarracks.class);
        assertTrue(gui.pressButton("Cancel Order"));
        assertTrue(military.trainingOrders().isEmpty(), lastChat(alice));
        gui = assertInstanceOf(GOTGuiBarracks.class, Minecraft.m_91087_().f_91080_);
        // Done closes the screen, which leaves the client with no current screen.
        assertTrue(gui.pressButton("Done"));
        assertNull(Minecraft.m_91087_().f_91080_);
    }

    /**
     * Stores the modifier's enum name under the SmithingModifier tag of a smith scroll.
     */
    private static ItemStack scroll(GOTSmithingModifier modifier) {
        ItemStack stack = new ItemStack(GOTItems.SMITH_SCROLL.get());
        stack.m_41784_().m_128359_("SmithingModifier", modifier.name());
        return stack;
    }

    @Test
    void smithyUpgradesReachTheWeaponsOfLoadedHiredSoldiers() {
        setup();
        ServerLevel level = host.server().m_129783_();
        GOTNpcEntity npc = GOTEntities.NPC.get().m_20615_(level);
        npc.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.COMMAND_SWORD.get()));
        level.m_7967_(npc);
        hire(npc.m_20148_());
        // Slot 0 holds STRONG_4 and slot 1 holds STRONG_2. A Tier 0 weapon takes STRONG_2, and the
        // label then reads Tier 2, so STRONG_4 goes on with the second press.
        alice.m_150109_().f_35974_.set(0, scroll(GOTSmithingModifier.STRONG_4));
        alice.m_150109_().f_35974_.set(1, scroll(GOTSmithingModifier.STRONG_2));
        BlockPos smithy = place(GOTWorksiteType.SMITHY, 4);
        assertTrue(use(alice, smithy, GOTGuiSettlementFacility.class).pressButton("Sharpness Tier 0 - Apply Scroll"));
        // The modifier lands on the hired NPC's weapon, not on anything Alice holds.
        assertEquals(List.of(GOTSmithingModifier.STRONG_2), GOTSmithingModifierData.getModifiers(npc.m_21205_()));
        assertTrue(assertInstanceOf(GOTGuiSettlementFacility.class, Minecraft.m_91087_().f_91080_).pressButton("Sharpness Tier 2 - Apply Scroll"));
        // The new tier replaces the old one of the same family.
        assertEquals(List.of(GOTSmithingModifier.STRONG_4), GOTSmithingModifierData.getModifiers(npc.m_21205_()));
    }
}
