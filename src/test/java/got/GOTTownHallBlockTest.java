/*
 * Drives the Town Hall through its client screens on a started host. The tests found a pact, pay
 * for the upgrade that makes the hall a town, browse and use its facility directory, and deal with
 * other pacts from the diplomacy screen. openHall places the hall, creates the pact Riverwatch
 * through Pact Administration and reopens the hall. Both tests start from openHall, and the
 * diplomacy test also calls upgrade. Buttons are found by label prefix and pressed, and outcomes
 * are read from the last chat line, the rendered screen text and the saved pact, conquest and
 * settlement data.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiBarracks;
import got.client.gui.GOTGuiPacts;
import got.client.gui.GOTGuiSettlementFacility;
import got.client.gui.GOTGuiTownHall;
import got.client.gui.GOTGuiTownHallDiplomacy;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyControlService;
import got.conquest.diplomacy.GOTDiplomaticRelationState;
import got.conquest.diplomacy.GOTDiplomaticStatus;
import got.conquest.economy.GOTDebtService;
import got.conquest.settlement.GOTSettlementRegistrySavedData;
import got.conquest.settlement.GOTSettlementTown;
import got.conquest.workforce.GOTWorksiteBlockEntity;
import got.conquest.workforce.GOTWorksiteType;
import got.network.GOTNetwork;
import got.network.settlement.C2STownHallDiplomacyActionPacket;
import got.network.settlement.C2STownHallDiplomacyActionPacket.Action;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTTownHallBlockTest {
    /**
     * openHall sets these fields, so every test has to call it before using them.
     */
    private StandInLauncher host;
    private ServerPlayer alice;
    private ServerLevel level;

    /** Places a block from the player's main hand on top of a bedrock block at ground. */
    static BlockPos place(ServerPlayer player, BlockPos ground, Block block) {
        // The player's own level is used, so place works for any logged-in player, not only alice.
        ServerLevel level = player.m_284548_();
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(block));
        // Using the block on the top face puts it on the cell above ground, which is returned. The
        // hand is cleared next, so later block uses are made with an empty hand.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ground.m_7494_();
    }

    static void give(ServerPlayer player, Item item, int count) {
        // Hands out full stacks of 64 plus one last partial stack. For example, 192 gives three
        // stacks of 64, 8 gives one stack of 8, and a count of 0 or less gives nothing.
        for (; count > 0; count -= 64) player.m_150109_().m_36054_(new ItemStack(item, Math.min(64, count)));
    }

    static Item vanilla(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
    }

    private Screen screen() {
        // This is null when no screen is open, which the Done checks rely on.
        return Minecraft.m_91087_().f_91080_;
    }

    private String lastChat() {
        // Reads the newest chat line. An empty chat would throw.
        return alice.chat().get(alice.chat().size() - 1).getString();
    }

    private Button button(String prefix) {
        // Returns the first Button whose flag is set and whose message starts with prefix, or null
        // when none matches. Callers add a trailing space to row labels such as "Farm #1 " so that
        // a longer number like "Farm #10" cannot match.
        for (AbstractWidget w : screen().widgets())
            if (w instanceof Button b && b.f_93624_ && b.m_6035_().getString().startsWith(prefix)) return b;
        return null;
    }

    /** Alice, in no pact yet, places a hall, founds Riverwatch from its Pact Administration button and reopens it. */
    private BlockPos openHall() {
        host = StandInLauncher.start();
        alice = host.login("Alice");
        level = host.server().m_129783_();
        // Ground is two blocks along x from alice and one block down, so the hall stands beside
        // her at the height of her feet.
        BlockPos hall = place(alice, alice.m_20183_().m_7918_(2, -1, 0), GOTBlocks.TOWN_HALL.get());
        // The placing player is recorded as the hall's owner.
        assertEquals(alice.m_20148_(), ((GOTTownHallBlockEntity) level.m_7702_(hall)).owner());
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        assertInstanceOf(GOTGuiTownHall.class, screen());
        assertTrue(screen().pressButton("Pact Administration"));
        ((EditBox) screen().widgets().stream().filter(EditBox.class::isInstance).findFirst().orElseThrow()).setValue("Riverwatch");
        assertTrue(screen().pressButton("Create Pact"));
        assertEquals("Riverwatch", GOTPactSavedData.get(host.server()).pactFor(alice.m_20148_()).orElseThrow().name());
        // Using the hall again brings its screen back after the pact was created.
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        assertInstanceOf(GOTGuiTownHall.class, screen());
        return hall;
    }

    private void upgrade() {
        // These amounts match the requirement message checked in the first test: 128 stone, 128 of
        // Items.f_42416_ and 192 logs.
        give(alice, vanilla("stone"), 128);
        give(alice, Items.f_42416_, 128);
        give(alice, vanilla("oak_log"), 192);
        assertTrue(screen().pressButton("Upgrade Town Hall"));
    }

    @Test
    void upgradingTheHallCreatesATownAndListsItsFacilitiesByTypeAndPage() {
        BlockPos hall = openHall();
        // Diplomacy is not offered until the hall is upgraded.
        assertFalse(screen().renderText().contains("Diplomacy"));
        assertTrue(screen().pressButton("Upgrade Town Hall"));
        // With an empty inventory the upgrade is refused, and the chat lists both what is needed
        // and what is held.
        assertEquals("Town Hall upgrade requires 128 stone blocks, 128 iron ingots, and 192 logs. You have 0 stone, 0 iron, 0 logs.", lastChat());
        BlockPos[] farms = new BlockPos[5];
        for (int i = 0; i < 5; i++)
            farms[i] = place(alice, hall.m_7918_(3 + i, -1, 3), GOTBlocks.WORKSITES.get(GOTWorksiteType.FARM).get());
        place(alice, hall.m_7918_(-3, -1, -3), GOTBlocks.WORKSITES.get(GOTWorksiteType.SMITHY).get());
        place(alice, hall.m_7918_(-6, -1, -3), GOTBlocks.WORKSITES.get(GOTWorksiteType.BARRACKS).get());
        upgrade();
        // The upgrade takes exactly the amounts given, leaving every main inventory slot empty.
        assertTrue(alice.m_150109_().f_35974_.stream().allMatch(ItemStack::m_41619_));
        GOTSettlementTown town = GOTSettlementRegistrySavedData.get(host.server()).town(level.m_46472_().m_135782_(), hall);
        // The town is named from the hall's x, y and z.
        assertEquals("Town_" + hall.m_123341_() + "_" + hall.m_123342_() + "_" + hall.m_123343_(), town.name());
        assertTrue(((GOTTownHallBlockEntity) level.m_7702_(hall)).upgraded());

        // The reply reopened the screen upgraded: farms first, nearest first, four to a page.
        assertNull(button("Upgrade Town Hall"));
        assertNotNull(button("Farms (5)"));
        assertTrue(button("Farm #1 ").m_6035_().getString().contains(farms[0].m_123341_() + ""));
        // Four farms fill the first page. '>' shows Farm #5 on the next page, and '<' brings Farm
        // #1 back.
        assertNotNull(button("Farm #4 "));
        assertTrue(screen().pressButton(">"));
        assertNotNull(button("Farm #5 "));
        assertNull(button("Farm #4 "));
        assertTrue(screen().pressButton("<"));
        assertNotNull(button("Farm #1 "));
        // Pressing the Farms header brings the Blacksmiths group and its Smithy row into view.
        // Pressing that header then exposes the Barracks row.
        assertTrue(screen().pressButton("Farms (5)"));
        assertNotNull(button("Blacksmiths (1)"));
        assertNotNull(button("Smithy #1 "));
        assertTrue(screen().pressButton("Blacksmiths (1)"));
        button("Barracks #1 ").press();
        // A Barracks row opens the barracks screen, not the facility screen.
        assertInstanceOf(GOTGuiBarracks.class, screen());
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        // A relayout (resize) keeps the rows working.
        screen().m_6575_(Minecraft.m_91087_(), 400, 300);
        assertNotNull(button("Farm #1 "));
        assertNull(button("Facility"));

        // A row opens that farm's facility screen; Hunting Expansion is paid from the inventory.
        button("Farm #1 ").press();
        assertInstanceOf(GOTGuiSettlementFacility.class, screen());
        assertTrue(screen().pressButton("Upgrade: Hunting Expansion"));
        // The first attempt fails on cost, and the chat names 32 logs, 16 of Items.f_42416_ and 8
        // of Items.f_42454_, which are handed over next.
        assertTrue(lastChat().startsWith("Hunting Expansion requires 32 logs, 16 iron ingots, and 8 leather."));
        give(alice, vanilla("oak_log"), 32);
        give(alice, Items.f_42416_, 16);
        give(alice, Items.f_42454_, 8);
        assertTrue(screen().pressButton("Upgrade: Hunting Expansion"));
        assertEquals("Farm hunting expansion unlocked: Game Meat and Leather production enabled.", lastChat());
        GOTWorksiteBlockEntity farm = (GOTWorksiteBlockEntity) level.m_7702_(farms[0]);
        // One upgrade unlocks both game meat and leather on that farm.
        assertTrue(farm.gameMeatUpgrade() && farm.leatherUpgrade());
        // The unlocked button stays on screen, but its flag reads false.
        assertFalse(button("Hunting Expansion: Unlocked").f_93623_);
        assertTrue(screen().pressButton("Done"));
        assertNull(screen());

        // A facility gone since the snapshot is refused with a refreshed screen.
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        // The farm block is replaced, so the directory shown on screen is now stale. Pressing that
        // row is refused and the screen refreshes to four farms.
        level.m_7731_(farms[0], Blocks.f_50752_.m_49966_(), 3);
        button("Farm #1 ").press();
        assertEquals("That facility is no longer part of this Town Hall's settlement directory.", lastChat());
        assertNotNull(button("Farms (4)"));
        // 150 is credited straight to the pact treasury, and Refresh must show it.
        GOTConquestSavedData.get(host.server()).creditTreasury(GOTPactSavedData.get(host.server()).pactFor(alice.m_20148_()).orElseThrow().id(), 150L);
        assertTrue(screen().pressButton("Refresh"));
        assertTrue(screen().renderText().contains("Treasury 150 | "));
        assertTrue(screen().pressButton("Pact Administration"));
        assertInstanceOf(GOTGuiPacts.class, screen());

        // Too far away: refused.
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(hall, Direction.UP));
        // alice moves 20 blocks along x. Refresh checks the distance again and is refused.
        alice.m_6034_(hall.m_123341_() + 20, hall.m_123342_(), hall.m_123343_());
        assertTrue(screen().pressButton("Refresh"));
        assertEquals("Stand near the Town Hall to use centralized settlement management.", lastChat());
        assertTrue(screen().pressButton("Done"));
        assertNull(screen());
    }

    @Test
    void theDiplomacyScreenTreatsWithTheSelectedPactAndShowsItsDebtServedDaily() {
        BlockPos hall = openHall();
        upgrade();
        GOTPactSavedData pacts = GOTPactSavedData.get(host.server());
        GOTPact own = pacts.pactFor(alice.m_20148_()).orElseThrow();
        ServerPlayer bob = host.login("Bob");
        GOTPact bobs = pacts.create(bob.m_20148_(), "Stonehelm");
        pacts.create(host.login("Cara").m_20148_(), "Amberfell");
        GOTConquestSavedData data = GOTConquestSavedData.get(host.server());
        // Stonehelm owes Riverwatch 250, and Bob's treasury starts at 150. The daily trace follows
        // below.
        data.addDebt(bobs.id(), own.id(), 250L, 100L, 30, 0L);
        data.creditTreasury(bobs.id(), 150L);
        // Each packet sent this way names the hall and Stonehelm's pact, so server-side checks are
        // exercised without going through the screen.
        Consumer<Action> send = action -> GOTNetwork.CHANNEL.sendToServer(new C2STownHallDiplomacyActionPacket(hall, action, bobs.id()));

        assertTrue(screen().pressButton("Diplomacy"));
        GOTGuiTownHallDiplomacy diplomacy = assertInstanceOf(GOTGuiTownHallDiplomacy.class, screen());
        assertFalse(screen().renderText().contains("\u00e2"));
        // Eleven targets are listed, and Amberfell comes first.
        assertTrue(screen().renderText().contains("Target 1/11: Amberfell [Player Pact]"));
        // '< Target' wraps from the first target round to the eleventh.
        assertTrue(screen().pressButton("< Target"));
        assertTrue(screen().renderText().contains("Target 11/11: "));
        // The loop stops after eleven presses, so a missing Stonehelm fails the next assert
        // instead of looping forever.
        for (int i = 0; i < 11 && !screen().renderText().contains(": Stonehelm [Player Pact]"); i++) assertTrue(screen().pressButton("Target >"));
        assertTrue(screen().renderText().contains(": Stonehelm [Player Pact]"));
        assertTrue(screen().pressButton("Offer Trade"));
        assertEquals("[Conquest] Offered a trade agreement to Stonehelm.", lastChat());
        // The screen must still be the same diplomacy screen after the offer, and withdrawing
        // clears the trade offer on the relation.
        assertTrue(screen() == diplomacy && screen().pressButton("Withdraw Trade"));
        // relation is fetched once and checked after later actions, so these asserts rely on the
        // saved data updating this same object.
        GOTDiplomaticRelationState relation = data.diplomaticRelation(own.id(), bobs.id()).orElseThrow();
        assertNull(relation.tradeOfferFrom());

        // Bob's alliance, once accepted, is in force until ended; his non-aggression offer is declined.
        GOTDiplomacyControlService.act(bob, own.id(), GOTDiplomacyControlService.Treaty.ALLIANCE);
        GOTDiplomacyControlService.act(bob, own.id(), GOTDiplomacyControlService.Treaty.NON_AGGRESSION);
        assertTrue(screen().pressButton("Refresh"));
        assertTrue(screen().pressButton("Accept Alliance"));
        assertEquals(GOTDiplomaticStatus.ALLIED, relation.status());
        assertTrue(screen().pressButton("End Alliance"));
        assertEquals(GOTDiplomaticStatus.PEACE, relation.status());
        assertTrue(screen().pressButton("Decline"));
        assertNull(relation.nonAggressionOfferFrom());
        assertNotNull(button("Offer NAP"));
        // The non-aggression offer was already declined, so declining again by packet gets a
        // refusal message.
        send.accept(Action.DECLINE_NON_AGGRESSION);
        assertEquals("[Conquest] Stonehelm has made no non-aggression pact offer.", lastChat());

        // Each day one instalment moves between the treasuries; an instalment Bob cannot pay defaults the debt.
        level.setGameTime(24_000L);
        // 200 ticks after the time is moved to day one let the daily instalment run. Bob pays 100,
        // so his treasury falls from 150 to 50 and Riverwatch's reaches 100.
        host.tick(200);
        assertEquals(50L, data.treasury(bobs.id()));
        assertEquals(100L, data.treasury(own.id()));
        level.setGameTime(48_000L);
        host.tick(200);
        assertTrue(screen().pressButton("Refresh"));
        // On day two Bob holds 50, less than the 100 due. Nothing moves, and the remaining 250 −
        // 100 = 150 is marked defaulted.
        assertTrue(screen().renderText().contains("They owe us: 150 [DEFAULTED]"));
        assertEquals(50L, data.treasury(bobs.id()));
        assertTrue(screen().pressButton("Forgive Debt (150)"));
        // Forgiving clears the debt and removes the button. A second forgive sent by packet is
        // answered with "They owe you nothing."
        assertEquals(0L, GOTDebtService.amountOwed(host.server(), bobs.id(), own.id()));
        assertNull(button("Forgive Debt"));
        send.accept(Action.FORGIVE_DEBT);
        assertEquals("[Conquest] They owe you nothing.", lastChat());

        // The Town Hall button returns to the hall screen, and from there Diplomacy opens again.
        assertTrue(screen().pressButton("Town Hall"));
        assertInstanceOf(GOTGuiTownHall.class, screen());
        assertTrue(screen().pressButton("Diplomacy"));
        assertTrue(screen().pressButton("Done"));
        assertNull(screen());

        // At war no offer is made; a plain member may not act at all.
        relation.setStatus(GOTDiplomaticStatus.AT_WAR);
        // With the status set straight to war, the trade packet is refused and no offer is
        // recorded.
        send.accept(Action.TRADE);
        assertEquals("[Conquest] You are at war with Stonehelm.", lastChat());
        assertNull(relation.tradeOfferFrom());
        ServerPlayer page = host.login("Page");
        pacts.invite(own.id(), page.m_20148_());
        assertTrue(pacts.accept(page.m_20148_(), own.id()));
        // The reply is read from page's chat, so the packet sent after this assignment is expected
        // to act as page. page is a member who is neither owner nor admin.
        Minecraft.m_91087_().f_91074_ = page;
        send.accept(Action.TRADE);
        assertEquals("Only a Pact owner/admin may manage diplomacy.", page.chat().get(page.chat().size() - 1).getString());
    }
}
