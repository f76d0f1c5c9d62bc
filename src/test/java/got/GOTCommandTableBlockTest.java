/*
 * Runs the command table end to end on a started server with two logged-in players. openTable must
 * run first in each test: it fills the fields host, alice, bob, own, enemy and table, which the
 * other helpers read. Tests act in two ways: screen buttons go through the client's current
 * screen, and send pushes the packet a war button would send straight onto the network channel.
 * Outcomes are read from saved conquest data, war service queries and the last chat line of the
 * client's player. Because of this, whoever is set as the client's player decides who acts.
 * Finished battles built by battle are fed to the war service to move war score.
 */
package got;

import static got.network.C2SCommandTableWarActionPacket.declare;
import static got.network.C2SCommandTableWarActionPacket.war;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiCommandTable;
import got.client.gui.GOTGuiMap;
import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.economy.GOTDebtService;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTBattleState.Status;
import got.conquest.military.GOTMilitaryRouteService;
import got.conquest.military.GOTPactArmyState;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.conquest.war.GOTWarState;
import got.network.C2SCommandTableWarActionPacket;
import got.network.C2SCommandTableWarActionPacket.Action;
import got.network.C2SRequestCommandTableBattleDataPacket;
import got.network.GOTNetwork;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCommandTableBlockTest {
    /**
     * Troop key used both to station levies and to check army composition.
     */
    private static final String LEVY = "north#spear_levy";
    /**
     * Set by openTable; every helper below relies on it having run.
     */
    private StandInLauncher host;
    private ServerPlayer alice;
    private ServerPlayer bob;
    /**
     * Alice's pact Riverwatch; enemy is Bob's Stonehelm.
     */
    private GOTPact own;
    private GOTPact enemy;
    /**
     * Position the placed table ends up in; warPage uses it to reopen the screen.
     */
    private BlockPos table;

    /**
     * Looked up afresh on each call from the server's saved data.
     */
    private GOTConquestSavedData data() {
        return GOTConquestSavedData.get(host.server());
    }

    /**
     * Adds count levies to Riverwatch's movable pool at Winterfell, stamped with the current game
     * time. Calls add up: the 40 from openTable plus 10 later shows 50.
     */
    private void station(int count) {
        data().addStationedMilitaryTroops(own.id(), "WINTERFELL", Map.of(LEVY, count), host.server().m_129783_().m_46467_());
    }

    /** Alice owns Riverwatch with 40 levies at Winterfell; Bob owns Stonehelm; a command table is placed. */
    private Screen openTable() {
        host = StandInLauncher.start();
        alice = host.login("Alice");
        bob = host.login("Bob");
        // Alice becomes the client's player, so screen actions and lastChat are hers until warPage
        // switches.
        Minecraft.m_91087_().f_91074_ = alice;
        own = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        enemy = GOTPactSavedData.get(host.server()).create(bob.m_20148_(), "Stonehelm");
        station(40);
        ServerLevel level = host.server().m_129783_();
        // A block is placed at the ground spot so the table item can go on its top face.
        BlockPos ground = new BlockPos(2, 63, 2);
        table = ground.m_7494_();
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTBlocks.COMMAND_TABLE.get()));
        // The first use places the table item, and the second use, on the table itself, opens the
        // screen.
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        assertSame(GOTBlocks.COMMAND_TABLE.get(), level.m_8055_(table).m_60734_());
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
        return assertInstanceOf(GOTGuiCommandTable.class, Minecraft.m_91087_().f_91080_);
    }

    /** The last chat line of the client's player. */
    private String lastChat() {
        // Reads the chat of whoever is the client's player at the moment, so it follows warPage
        // switches.
        List<Component> chat = ((ServerPlayer) Minecraft.m_91087_().f_91074_).chat();
        return chat.get(chat.size() - 1).getString();
    }

    /** Sends what a war button sends and returns the server's answer. */
    private String send(C2SCommandTableWarActionPacket packet) {
        // The test reads the answer from chat as soon as sendToServer returns.
        GOTNetwork.CHANNEL.sendToServer(packet);
        return lastChat();
    }

    /** The player becomes the client's player and opens the table on the War page. */
    private Screen warPage(ServerPlayer player) {
        Minecraft.m_91087_().f_91074_ = player;
        // Using the table as this player opens a fresh screen; the result of the War press is not
        // checked here.
        host.server().m_129783_().useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
        Screen screen = Minecraft.m_91087_().f_91080_;
        screen.pressButton("War");
        return screen;
    }

    /**
     * Builds an already finished battle at Riverrun with ten of troop k per side. The attacker
     * always loses 2 and the defender 5, so each call adds 2 and 5 casualties.
     */
    private GOTBattleState battle(GOTPact attacker, GOTPact defender, Status status) {
        GOTBattleState battle = new GOTBattleState(UUID.randomUUID(), attacker.id(), defender.id(), UUID.randomUUID(),
                UUID.randomUUID(), "A", "D", "RIVERRUN", Map.of("k", 10), Map.of("k", 10), 0L);
        battle.recordCasualty(GOTBattleState.Side.ATTACKER, "k", 2, 0L);
        battle.recordCasualty(GOTBattleState.Side.DEFENDER, "k", 5, 0L);
        battle.finish(status, 0L);
        return battle;
    }

    private void endTruce() {
        // Moves game time forward by 72,000 ticks, enough to outlast the truce the screen shows as
        // 1h 0m.
        host.server().m_129783_().setGameTime(host.server().m_129783_().m_46467_() + 72_000L);
    }

    @Test
    void usingTheTableOpensTheScreenWithTheServersSnapshot() {
        // The snapshot names Alice's pact, a pact counter and Stonehelm as another pact. The
        // Armies page shows Winterfell's 40 stationed levies as movable.
        Screen screen = openTable();
        assertTrue(screen.renderText().contains("Riverwatch"));
        assertTrue(screen.renderText().contains("Pact 1/"));
        assertTrue(screen.renderText().contains(": Stonehelm"));
        assertTrue(screen.pressButton("Armies"));
        assertTrue(screen.renderText().contains("Selected site: Winterfell (40 movable)"));
    }

    @Test
    void armyButtonsRaiseRouteAndDisbandAnArmyThatMarchesOnServerTicks() {
        Screen screen = openTable();
        screen.pressButton("Armies");
        // All 40 movable levies are drafted into one army at Winterfell, which empties the
        // stationed pool there.
        assertTrue(screen.pressButton("Add to Draft"));
        assertTrue(screen.pressButton("Raise Army"));
        GOTPactArmyState.Army army = data().armies(own.id()).orElseThrow().armies().iterator().next();
        assertEquals(Map.of(LEVY, 40), army.composition());
        assertEquals("WINTERFELL", army.currentWaypoint());
        assertTrue(data().military(own.id()).orElseThrow().movableComposition("WINTERFELL").isEmpty());
        assertTrue(lastChat().startsWith("[Conquest] Raised " + army.name()));
        // The reply refreshed the open screen.
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.renderText().contains("Army 1/1: " + army.name()));
        // Disband returns the troops to the stationed pool.
        assertTrue(screen.pressButton("Disband"));
        assertTrue(data().armies(own.id()).orElseThrow().armies().isEmpty());
        assertEquals(Map.of(LEVY, 40), data().military(own.id()).orElseThrow().movableComposition("WINTERFELL"));
        // A new army is raised for the routing part, and army is read again because the disbanded
        // one is gone.
        screen.pressButton("Add to Draft");
        screen.pressButton("Raise Army");
        army = data().armies(own.id()).orElseThrow().armies().iterator().next();
        // Plan Route opens the map in route mode; picks are sent on Confirm and the table comes back.
        assertTrue(screen.pressButton("Plan Route"));
        Screen map = assertInstanceOf(GOTGuiMap.class, Minecraft.m_91087_().f_91080_);
        assertTrue(map.pressButton("Winterfell"));
        // Confirm is refused while only the start waypoint is picked.
        assertFalse(map.pressButton("Confirm Route"));
        assertTrue(map.pressButton("Harrenhal"));
        assertTrue(map.pressButton("Kings Landing"));
        assertTrue(map.renderText().contains("Route: Winterfell -> Harrenhal -> Kings Landing"));
        assertTrue(map.pressButton("Confirm Route"));
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        // The start pick is not stored; only the destinations become the planned route.
        assertEquals(List.of("HARRENHAL", "KINGS_LANDING"), army.plannedRoute());
        assertTrue(screen.renderText().contains("Planned route: Harrenhal -> Kings Landing"));
        // The army sets off by the quickest road, one leg per neighbouring hop.
        host.tick(200);
        // The current road runs from Winterfell to the first planned stop, Harrenhal, over more
        // than one hop. Each leg's stored ticks match the route service's travel time for that
        // pair of neighbours.
        List<String> road = army.route();
        assertTrue(road.size() > 2 && road.get(0).equals("WINTERFELL") && road.get(road.size() - 1).equals("HARRENHAL"), road.toString());
        for (int i = 0; i + 1 < road.size(); i++) {
            GOTWaypoint from = GOTWaypoint.valueOf(road.get(i));
            GOTWaypoint to = GOTWaypoint.valueOf(road.get(i + 1));
            assertTrue(GOTMilitaryRouteService.neighbours(from).contains(to));
            assertEquals(GOTMilitaryRouteService.legTravelTicks(from, to), army.legTicks().get(i));
        }
        // A marching army may drop the rest of its plan.
        assertTrue(screen.pressButton("Clear Route"));
        assertTrue(army.plannedRoute().isEmpty());
        assertTrue(army.moving());
    }

    @Test
    void warButtonsDeclareMakeWhitePeaceAndSurrenderTheConquestTarget() {
        openTable();
        // Stonehelm is given Riverrun, so the war has a waypoint to target.
        data().setWaypointController(GOTWaypoint.RIVERRUN, enemy.id());
        // A new player outside any pact becomes the client's player, to check the first refusal.
        Minecraft.m_91087_().f_91074_ = host.login("Loner");
        assertEquals("[Conquest] You are not in a Pact.", send(declare(enemy.id(), GOTWarGoal.HUMILIATION, "", 0L)));
        Screen screen = warPage(alice);
        // The server refuses what the screen would not offer.
        assertEquals("[Conquest] A Pact cannot declare war on itself.", send(declare(own.id(), GOTWarGoal.HUMILIATION, "", 0L)));
        assertEquals("[Conquest] Name the reparations to demand.", send(declare(enemy.id(), GOTWarGoal.REPARATIONS, "", 0L)));
        assertEquals("[Conquest] Stonehelm does not hold that waypoint.", send(declare(enemy.id(), GOTWarGoal.CONQUEST, "PYKE", 0L)));
        assertEquals("[Conquest] Stonehelm has not defaulted on a debt to your Pact.", send(declare(enemy.id(), GOTWarGoal.TREASURY_WAR, "", 0L)));
        // The war created from the screen targets Riverrun and has Riverwatch as attacker.
        assertTrue(screen.pressButton("Declare War"));
        assertEquals("[Conquest] Declared war on Stonehelm.", lastChat());
        GOTWarState war = GOTWarService.warBetween(host.server(), own.id(), enemy.id()).orElseThrow();
        assertEquals("RIVERRUN", war.targetWaypoint());
        assertEquals(own.id(), war.attackerPactId());
        assertEquals("[Conquest] You are already at war with Stonehelm.", send(declare(enemy.id(), GOTWarGoal.HUMILIATION, "", 0L)));

        assertTrue(screen.pressButton("Offer White Peace"));
        assertTrue(screen.renderText().contains("White peace offer pending."));
        // While an offer is pending, a second offer is refused, and the side that offered cannot
        // accept it.
        assertEquals("[Conquest] A white peace offer is already pending.", send(war(Action.OFFER_WHITE_PEACE, war.id())));
        assertEquals("[Conquest] Stonehelm has offered no white peace.", send(war(Action.ACCEPT_WHITE_PEACE, war.id())));
        assertTrue(screen.pressButton("Withdraw Peace Offer"));
        // After Alice withdraws, Bob offers instead, so Alice has a real offer to accept.
        assertTrue(warPage(bob).pressButton("Offer White Peace"));
        // An active battle with Stonehelm attacking is added before acceptance, to show that
        // acceptance ends it.
        GOTBattleState fighting = battle(enemy, own, Status.ACTIVE);
        data().addBattle(fighting);
        screen = warPage(alice);
        assertTrue(screen.pressButton("Accept White Peace"));
        // White peace grants no terms; the battles still fought stop as draws.
        assertEquals(Status.DRAW, fighting.status());
        assertTrue(GOTWarService.warBetween(host.server(), own.id(), enemy.id()).isEmpty());
        // Under white peace, Riverrun stays with Stonehelm.
        assertEquals(enemy.id(), data().state(GOTWaypoint.RIVERRUN).controllingPact().orElseThrow());
        // The end of the war leaves a truce: the server refuses a new declaration until it runs out.
        assertTrue(screen.renderText().contains("Truce remaining: 1h 0m"));
        // During the truce the declare button reads Truce Active, and pressing it does nothing.
        assertFalse(screen.pressButton("Truce Active"));
        assertEquals("[Conquest] A truce with Stonehelm is still in force.", send(declare(enemy.id(), GOTWarGoal.HUMILIATION, "", 0L)));
        endTruce();
        screen.pressButton("Refresh");
        assertTrue(screen.pressButton("Declare War"));
        // The second war is kept by id to check it after it ends.
        UUID second = GOTWarService.warBetween(host.server(), own.id(), enemy.id()).orElseThrow().id();
        assertTrue(warPage(bob).pressButton("Surrender"));
        assertEquals("[Conquest] Surrendered to Riverwatch.", lastChat());
        // Bob's surrender hands the conquest target Riverrun to Riverwatch.
        assertEquals(own.id(), data().state(GOTWaypoint.RIVERRUN).controllingPact().orElseThrow());
        // Once the war is over, surrendering in it again is refused.
        assertEquals("[Conquest] Your Pact is not in that war.", send(war(Action.SURRENDER, second)));
    }

    @Test
    void enforcedReparationsBecomeADebtWhoseDefaultOpensATreasuryWar() {
        openTable();
        Screen screen = warPage(alice);
        // Each Goal button advances the goal: pressing Goal: Conquest gives REPARATIONS here.
        // Later, Goal: Reparations then Goal: Humiliation gives TREASURY_WAR.
        assertTrue(screen.pressButton("Goal: Conquest"));
        assertTrue(screen.pressButton("Declare War"));
        GOTWarState war = GOTWarService.warBetween(host.server(), own.id(), enemy.id()).orElseThrow();
        assertEquals(GOTWarGoal.REPARATIONS, war.goal());
        // The war carries a reparations demand of 4096.
        assertEquals(4096L, war.reparationsDemand());

        // Stonehelm wins one battle by retreat, Riverwatch eleven: 11 * 10 - 5 is capped at +100.
        GOTWarService.onBattleFinished(host.server(), battle(enemy, own, Status.DEFENDER_RETREATED), Status.DEFENDER_RETREATED, 0L);
        assertEquals(-5, war.battleScore());
        assertEquals("[Conquest] Your war score must reach +100 to enforce demands.", send(war(Action.ENFORCE_DEMANDS, war.id())));
        for (int i = 0; i < 11; i++) {
            GOTWarService.onBattleFinished(host.server(), battle(own, enemy, Status.ATTACKER_VICTORY), Status.ATTACKER_VICTORY, 0L);
        }
        screen.pressButton("Refresh");
        assertTrue(screen.renderText().contains("War Score: +100 (Attacker perspective)"));
        // Casualties trace from battle: Riverwatch loses 5 as defender plus 11 times 2 as
        // attacker, which makes 27. Stonehelm loses 2 plus 11 times 5, which makes 57.
        assertTrue(screen.renderText().contains("Casualties: 27 / 57"));
        assertTrue(screen.renderText().contains("Battle wins: 11 / 1"));
        // Bob, the defender, sees the score from the other side, so he cannot enforce.
        warPage(bob);
        assertEquals("[Conquest] Your war score must reach +100 to enforce demands.", send(war(Action.ENFORCE_DEMANDS, war.id())));
        screen = warPage(alice);
        assertTrue(screen.pressButton("Enforce Demands"));
        assertEquals("[Conquest] Enforced demands on Stonehelm.", lastChat());
        // Enforcing turns the 4096 demand into a debt owed to Riverwatch.
        assertTrue(screen.renderText().contains("Debt owed to your Pact: 4096"));

        // Stonehelm's empty treasury misses the daily instalment; the surrender seizes what it holds later.
        endTruce();
        host.tick(200);
        // The 300 arrives after the missed instalment, so the surrender below seizes exactly 300,
        // and the debt falls from 4096 to 3796.
        data().creditTreasury(enemy.id(), 300L);
        screen.pressButton("Refresh");
        assertTrue(screen.renderText().contains("Debt default recorded"));
        screen.pressButton("Goal: Reparations");
        screen.pressButton("Goal: Humiliation");
        assertTrue(screen.pressButton("Declare War"));
        // The recorded default lets the goal cycle reach a treasury war.
        assertEquals(GOTWarGoal.TREASURY_WAR, GOTWarService.warBetween(host.server(), own.id(), enemy.id()).orElseThrow().goal());
        assertTrue(warPage(bob).pressButton("Surrender"));
        assertEquals(0L, data().treasury(enemy.id()));
        assertEquals(300L, data().treasury(own.id()));
        assertEquals(4096L - 300L, GOTDebtService.amountOwed(host.server(), enemy.id(), own.id()));
    }

    @Test
    void refreshRepliesUpdateAnOpenScreenButNeverReopenAClosedOne() {
        Screen screen = openTable();
        screen.pressButton("Armies");
        // Ten more levies are stationed while the screen is open, and 40 client ticks let a
        // refresh show the new total of 50.
        station(10);
        for (int i = 0; i < 40; i++) {
            Minecraft.m_91087_().tick();
        }
        // The refresh updates the open screen in place instead of replacing it.
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.renderText().contains("Selected site: Winterfell (50 movable)"));
        assertTrue(screen.pressButton("Done"));
        assertNull(Minecraft.m_91087_().f_91080_);
        // A reply to a request still in flight when Done was pressed.
        GOTNetwork.CHANNEL.sendToServer(new C2SRequestCommandTableBattleDataPacket());
        assertNull(Minecraft.m_91087_().f_91080_);
        assertFalse(alice.chat().stream().anyMatch(line -> line.getString().contains("[Conquest]")));
        // Using the table again still opens a new screen as normal.
        host.server().m_129783_().useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
        assertInstanceOf(GOTGuiCommandTable.class, Minecraft.m_91087_().f_91080_);
    }
}
