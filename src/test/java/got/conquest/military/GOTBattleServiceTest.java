/*
 * Checks that the server tick turns an army standing at an enemy-held waypoint into a battle, and
 * runs that battle either simulated or live. Setup builds a Raiders army of three at Winterfell in
 * a war against the North; the first tick musters the North's garrison and opens the battle. With
 * no player nearby, the battle is simulated, and its result scores the war and sends the
 * garrison's survivors home. With the raider nearby it is fought live with marked NPCs, and moving
 * away switches it back. The last test ends a battle early through the command horn's surrender.
 */
package got.conquest.military;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTItems;
import got.conquest.GOTConquestSavedData;
import got.conquest.military.GOTBattleState.Side;
import got.conquest.pact.GOTCanonicalPacts;
import got.conquest.war.GOTWarGoal;
import got.conquest.war.GOTWarService;
import got.conquest.war.GOTWarState;
import got.faction.GOTFaction;
import got.npc.GOTNpcEntity;
import got.pact.GOTPactSavedData;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTBattleServiceTest {

    /**
     * Holds everything each test needs from setup: the host, the server, the raider, both pact ids
     * and the conquest store.
     */
    private record Setup(StandInLauncher host, MinecraftServer server, ServerPlayer raider, UUID raiders, UUID north,
                         GOTConquestSavedData data) {
    }

    /** A Raiders army of three stands at Winterfell, at war with the North, whose garrison holds it. */
    private static Setup setup() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer raider = host.login("Raider");
        UUID raiders = GOTPactSavedData.get(server).create(raider.m_20148_(), "Raiders").id();
        UUID north = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("north")).findFirst().orElseThrow().id();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        assertTrue(GOTWarService.declare(raider, north, GOTWarGoal.HUMILIATION, "", 0L).success());
        // A hired soldier teaches the Raiders the template, so their live troops can spawn.
        GOTMilitaryUnitTemplate soldier = GOTCanonicalMilitarySeeds.forPact(north).get(0).template();
        data.enrollHiredSoldier(raiders, new GOTPactMilitaryState.HiredSoldier(UUID.randomUUID(), raider.m_20148_(), soldier, 0L), 0L);
        data.armies(raiders, 0L).createArmy("Raiders", "WINTERFELL", Map.of(soldier.key(), 3), 0L);
        data.armyChanged(raiders, 0L);
        return new Setup(host, server, raider, raiders, north, data);
    }

    @Test
    void serverTicksMusterTheGarrisonSimulateTheBattleAndScoreTheWar() {
        Setup s = setup();
        // The garrison's size is taken from the North's movable troops at Winterfell before the
        // battle begins.
        int garrison = s.data.military(s.north).orElseThrow().movableComposition("WINTERFELL").values().stream().mapToInt(Integer::intValue).sum();
        s.host.tick(1);
        List<GOTBattleState> battles = List.copyOf(s.data.allBattles());
        assertEquals(1, battles.size());
        GOTBattleState battle = battles.get(0);
        // No player is near Winterfell, so the battle is simulated.
        assertEquals(GOTBattleState.Mode.SIMULATED, battle.mode());
        // The defenders start with the whole movable garrison.
        assertEquals(garrison, battle.startingStrength(Side.DEFENDER));

        s.host.tick(400);
        assertEquals(GOTBattleState.Status.DEFENDER_VICTORY, battle.status());
        assertEquals(3, battle.casualties(Side.ATTACKER));
        GOTWarState war = GOTWarService.warBetween(s.server, s.raiders, s.north).orElseThrow();
        assertEquals(1, war.defenderBattleWins());
        // The defender's win is recorded as a battle score of -10.
        assertEquals(-10, war.battleScore());
        // The temporary garrison went home with its survivors.
        assertTrue(s.data.armies(s.north).orElseThrow().armies().isEmpty());
        // Only the defender casualties are lost from the garrison; the survivors return to the
        // movable count.
        assertEquals(garrison - battle.casualties(Side.DEFENDER), s.data.military(s.north).orElseThrow()
                .movableComposition("WINTERFELL").values().stream().mapToInt(Integer::intValue).sum());
    }

    @Test
    void aPlayerAtTheBattleFightsItLiveWithMarkedNpcsAndTroopDeathsAreCasualties() {
        Setup s = setup();
        // This position is close enough to Winterfell for the battle to be fought live.
        s.raider.setPos(0, 64, -1790);
        s.host.tick(1);
        GOTBattleState battle = s.data.allBattles().iterator().next();
        assertEquals(GOTBattleState.Mode.LIVE, battle.mode());
        List<Entity> live = s.server.m_129783_().entityList().stream().filter(e -> GOTBattleEntityData.marker(e) != null).toList();
        List<Entity> banners = live.stream().filter(e -> GOTBattleEntityData.marker(e).kind() == GOTBattleEntityData.Kind.BANNER).toList();
        // Two banners are spawned, and the first one found is a North banner bearer.
        assertEquals(2, banners.size());
        GOTNpcEntity banner = (GOTNpcEntity) banners.get(0);
        assertEquals("banner_bearer", banner.getRoleId());
        assertEquals(GOTFaction.NORTH, banner.getFaction());
        List<GOTNpcEntity> troops = live.stream().filter(e -> GOTBattleEntityData.marker(e).side() == Side.ATTACKER
                && GOTBattleEntityData.marker(e).kind() == GOTBattleEntityData.Kind.TROOP).map(GOTNpcEntity.class::cast).toList();
        assertEquals(3, troops.size());
        GOTNpcEntity troop = troops.get(0);
        assertEquals("soldier", troop.getRoleId());
        // All live entities: the three raider troops, one wave of LIVE_WAVE_SIZE defenders and the
        // two banners.
        assertEquals(3 + GOTBattleService.LIVE_WAVE_SIZE + 2, live.size());

        // The raider's hit on the banner gets false from m_6469_, and m_6084_ still holds for the
        // banner.
        assertFalse(banner.m_6469_(banner.m_269291_().playerAttack(s.raider), 5.0F));
        assertTrue(banner.m_6084_());
        float health = troop.m_21223_();
        // A hit from a troop on the same side gets false and costs no health.
        assertFalse(troop.m_6469_(troop.m_269291_().mobAttack(troops.get(1)), 5.0F));
        assertEquals(health, troop.m_21223_());
        // A killing hit from the player counts as one attacker casualty and removes one troop from
        // the army.
        assertTrue(troop.m_6469_(troop.m_269291_().playerAttack(s.raider), 1000.0F));
        assertEquals(1, battle.casualties(Side.ATTACKER));
        assertEquals(2, s.data.armies(s.raiders).orElseThrow().armies().iterator().next().totalTroops());

        // Moving the raider away turns the battle back to simulated and removes every marked
        // entity.
        s.raider.setPos(0, 64, 0);
        s.host.tick(1);
        assertEquals(GOTBattleState.Mode.SIMULATED, battle.mode());
        assertTrue(s.server.m_129783_().entityList().stream().noneMatch(e -> GOTBattleEntityData.marker(e) != null));
        // Back at the battle, the new waves close in and fight: the garrison cuts down the raiders.
        s.raider.setPos(0, 64, -1790);
        s.host.tick(300);
        assertEquals(3, battle.casualties(Side.ATTACKER));
    }

    @Test
    void aPledgedLeaderSurrendersHisBattleWithTheCommandHorn() {
        Setup s = setup();
        s.host.run(s.raider, "conquest Pledge north");
        // Among his troops west of Winterfell, on the empty world's floor; the garrison is out of horn range.
        s.raider.setPos(-24, -64, -1800);
        s.host.tick(1);
        GOTBattleState battle = s.data.allBattles().iterator().next();
        s.raider.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTItems.COMMAND_HORN.get()));
        // Using the horn opens a screen on the client with a Surrender button.
        s.server.m_129783_().useItem(s.raider, InteractionHand.MAIN_HAND);
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Surrender"));
        assertEquals("SURRENDER \u2014 battle forfeited and surviving troops captured.", s.raider.chat().get(s.raider.chat().size() - 1).getString());
        assertEquals(GOTBattleState.Status.ATTACKER_SURRENDERED, battle.status());
        // Surrender removes the army and hands its three surviving troops to the North as
        // captives.
        assertTrue(s.data.armies(s.raiders).orElseThrow().armies().isEmpty());
        assertEquals(3, s.data.military(s.raiders).orElseThrow().capturedTroopCount(s.north));
        // A surrender scores -15, worse than the -10 for a lost battle.
        assertEquals(-15, GOTWarService.warBetween(s.server, s.raiders, s.north).orElseThrow().battleScore());
    }
}
