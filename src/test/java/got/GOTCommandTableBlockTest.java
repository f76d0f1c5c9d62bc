package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiCommandTable;
import got.client.gui.GOTGuiMap;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTPactArmyState;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.conquest.war.GOTWarState;
import got.network.C2SCommandTableWarActionPacket;
import got.network.C2SRequestCommandTableBattleDataPacket;
import got.network.GOTNetwork;
import got.pact.GOTPact;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCommandTableBlockTest {
    private static final String LEVY = "north#spear_levy";
    private StandInLauncher host;
    private ServerPlayer alice;
    private GOTPact own;
    private GOTPact enemy;
    private BlockPos table;

    private GOTConquestSavedData data() {
        return GOTConquestSavedData.get(host.server());
    }

    private void station(int count) {
        data().addStationedMilitaryTroops(own.id(), "WINTERFELL", Map.of(LEVY, count), host.server().m_129783_().m_46467_());
    }

    /** Alice owns Riverwatch with 40 levies at Winterfell; Bob owns Stonehelm; a command table is placed. */
    private Screen openTable() {
        host = StandInLauncher.start();
        alice = host.login("Alice");
        ServerPlayer bob = host.login("Bob");
        Minecraft.m_91087_().f_91074_ = alice;
        own = GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Riverwatch");
        enemy = GOTPactSavedData.get(host.server()).create(bob.m_20148_(), "Stonehelm");
        station(40);
        ServerLevel level = host.server().m_129783_();
        BlockPos ground = new BlockPos(2, 63, 2);
        table = ground.m_7494_();
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        alice.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTBlocks.COMMAND_TABLE.get()));
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        assertSame(GOTBlocks.COMMAND_TABLE.get(), level.m_8055_(table).m_60734_());
        level.useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
        return assertInstanceOf(GOTGuiCommandTable.class, Minecraft.m_91087_().f_91080_);
    }

    private String lastChat() {
        return alice.chat().get(alice.chat().size() - 1).getString();
    }

    @Test
    void usingTheTableOpensTheScreenWithTheServersSnapshot() {
        Screen screen = openTable();
        assertTrue(screen.renderText().contains("Riverwatch"));
        assertTrue(screen.renderText().contains("Pact 1/"));
        assertTrue(screen.renderText().contains(": Stonehelm"));
        assertTrue(screen.pressButton("Armies"));
        assertTrue(screen.renderText().contains("Selected site: Winterfell (40 movable)"));
    }

    @Test
    void armyAndWarButtonsChangeThePactOnTheServer() {
        Screen screen = openTable();
        screen.pressButton("Armies");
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
        // Plan Route opens the map in route mode; picks are sent on Confirm and the table comes back.
        assertTrue(screen.pressButton("Plan Route"));
        Screen map = assertInstanceOf(GOTGuiMap.class, Minecraft.m_91087_().f_91080_);
        assertFalse(map.pressButton("Confirm Route"));
        assertTrue(map.pressButton("Harrenhal"));
        assertTrue(map.pressButton("Kings Landing"));
        assertTrue(map.renderText().contains("Route: Winterfell -> Harrenhal -> Kings Landing"));
        assertTrue(map.pressButton("Confirm Route"));
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertEquals(List.of("HARRENHAL", "KINGS_LANDING"), army.plannedRoute());
        assertTrue(screen.renderText().contains("Planned route: Harrenhal -> Kings Landing"));
        assertTrue(screen.pressButton("Clear Route"));
        assertTrue(army.plannedRoute().isEmpty());
        // Disband returns the troops to the stationed pool.
        assertTrue(screen.pressButton("Disband"));
        assertTrue(data().armies(own.id()).orElseThrow().armies().isEmpty());
        assertEquals(Map.of(LEVY, 40), data().military(own.id()).orElseThrow().movableComposition("WINTERFELL"));

        screen.pressButton("War");
        screen.pressButton("Goal: Conquest");
        assertTrue(screen.pressButton("Goal: Reparations"));
        assertTrue(screen.pressButton("Declare War"));
        GOTWarState war = GOTWarService.warBetween(host.server(), own.id(), enemy.id()).orElseThrow();
        assertEquals(GOTWarGoal.HUMILIATION, war.goal());
        assertEquals(own.id(), war.attackerPactId());
        assertEquals("[Conquest] Declared war on Stonehelm.", lastChat());
        assertTrue(screen.pressButton("Offer White Peace"));
        assertEquals(own.id(), war.peaceOfferFrom());
        assertTrue(screen.renderText().contains("White peace offer pending."));
        // A refused action still answers in chat.
        GOTNetwork.CHANNEL.sendToServer(C2SCommandTableWarActionPacket.war(C2SCommandTableWarActionPacket.Action.ACCEPT_WHITE_PEACE, war.id()));
        assertEquals("[Conquest] Stonehelm has offered no white peace.", lastChat());
        assertTrue(screen.pressButton("Surrender"));
        assertTrue(GOTWarService.warBetween(host.server(), own.id(), enemy.id()).isEmpty());
        // The end of the war leaves a truce: the server refuses a new declaration until it runs out.
        assertTrue(screen.renderText().contains("Truce remaining: 1h 0m"));
        assertFalse(screen.pressButton("Truce Active"));
        GOTNetwork.CHANNEL.sendToServer(C2SCommandTableWarActionPacket.declare(enemy.id(), GOTWarGoal.HUMILIATION, "", 0L));
        assertEquals("[Conquest] A truce with Stonehelm is still in force.", lastChat());
        host.server().m_129783_().setGameTime(host.server().m_129783_().m_46467_() + 72_000L);
        for (int i = 0; i < 40; i++) {
            Minecraft.m_91087_().tick();
        }
        assertTrue(screen.pressButton("Declare War"));
        assertEquals("[Conquest] Declared war on Stonehelm.", lastChat());
    }

    @Test
    void refreshRepliesUpdateAnOpenScreenButNeverReopenAClosedOne() {
        Screen screen = openTable();
        screen.pressButton("Armies");
        station(10);
        for (int i = 0; i < 40; i++) {
            Minecraft.m_91087_().tick();
        }
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertTrue(screen.renderText().contains("Selected site: Winterfell (50 movable)"));
        assertTrue(screen.pressButton("Done"));
        assertNull(Minecraft.m_91087_().f_91080_);
        // A reply to a request still in flight when Done was pressed.
        GOTNetwork.CHANNEL.sendToServer(new C2SRequestCommandTableBattleDataPacket());
        assertNull(Minecraft.m_91087_().f_91080_);
        assertFalse(alice.chat().stream().anyMatch(line -> line.getString().contains("[Conquest]")));
        host.server().m_129783_().useBlock(alice, InteractionHand.MAIN_HAND, BlockHitResult.onFace(table, Direction.UP));
        assertInstanceOf(GOTGuiCommandTable.class, Minecraft.m_91087_().f_91080_);
    }
}
