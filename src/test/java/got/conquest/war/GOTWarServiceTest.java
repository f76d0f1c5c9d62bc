package got.conquest.war;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyService;
import got.conquest.economy.GOTDebtService;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTBattleState.Status;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTWarServiceTest {
    private final StandInLauncher host = StandInLauncher.start();
    private final MinecraftServer server = host.server();
    private final ServerPlayer red = host.login("Red");
    private final ServerPlayer blue = host.login("Blue");
    private final UUID redPact = GOTPactSavedData.get(server).create(red.m_20148_(), "Red Hand").id();
    private final UUID bluePact = GOTPactSavedData.get(server).create(blue.m_20148_(), "Blue Wave").id();
    private final GOTConquestSavedData data = GOTConquestSavedData.get(server);

    private GOTBattleState battle(UUID attacker, UUID defender, Status status) {
        GOTBattleState battle = new GOTBattleState(UUID.randomUUID(), attacker, defender, UUID.randomUUID(),
                UUID.randomUUID(), "A", "D", "RIVERRUN", Map.of("k", 10), Map.of("k", 10), 0L);
        battle.recordCasualty(GOTBattleState.Side.ATTACKER, "k", 2, 0L);
        battle.recordCasualty(GOTBattleState.Side.DEFENDER, "k", 5, 0L);
        battle.finish(status, 0L);
        return battle;
    }

    private UUID warId() {
        return GOTWarService.warBetween(server, redPact, bluePact).orElseThrow().id();
    }

    @Test
    void reparationsWarIsScoredFromBattlesAndEnforcedDemandsBecomeADebt() {
        assertEquals("You are not in a Pact.", GOTWarService.declare(host.login("Loner"), bluePact, GOTWarGoal.HUMILIATION, "", 0L).message());
        assertFalse(GOTWarService.declare(red, redPact, GOTWarGoal.HUMILIATION, "", 0L).success());
        assertEquals("Name the reparations to demand.", GOTWarService.declare(red, bluePact, GOTWarGoal.REPARATIONS, "", 0L).message());
        assertEquals("Blue Wave does not hold that waypoint.", GOTWarService.declare(red, bluePact, GOTWarGoal.CONQUEST, "RIVERRUN", 0L).message());
        assertEquals("Blue Wave has not defaulted on a debt to your Pact.", GOTWarService.declare(red, bluePact, GOTWarGoal.TREASURY_WAR, "", 0L).message());

        assertTrue(GOTWarService.declare(red, bluePact, GOTWarGoal.REPARATIONS, "", 4096L).success());
        assertTrue(GOTDiplomacyService.areAtWar(server, bluePact, redPact));
        assertEquals("You are already at war with Red Hand.", GOTWarService.declare(blue, redPact, GOTWarGoal.HUMILIATION, "", 0L).message());
        GOTWarState war = data.war(warId()).orElseThrow();

        // Blue wins one battle by retreat, Red wins eleven: 11 * 10 - 5 is capped at +100.
        GOTWarService.onBattleFinished(server, battle(bluePact, redPact, Status.DEFENDER_RETREATED), Status.DEFENDER_RETREATED, 0L);
        assertEquals(-5, GOTWarService.warScore(server, war));
        assertEquals("Your war score must reach +100 to enforce demands.", GOTWarService.enforceDemands(red, war.id()).message());
        for (int i = 0; i < 11; i++) {
            GOTWarService.onBattleFinished(server, battle(redPact, bluePact, Status.ATTACKER_VICTORY), Status.ATTACKER_VICTORY, 0L);
        }
        assertEquals(100, GOTWarService.warScore(server, war));
        assertEquals(11, war.attackerBattleWins());
        assertEquals(1, war.defenderBattleWins());
        assertEquals(2 * 11 + 5, war.attackerCasualties());
        assertEquals(5 * 11 + 2, war.defenderCasualties());
        assertFalse(GOTWarService.enforceDemands(blue, war.id()).success());

        assertTrue(GOTWarService.enforceDemands(red, war.id()).success());
        assertFalse(GOTDiplomacyService.areAtWar(server, redPact, bluePact));
        assertEquals(4096L, GOTDebtService.amountOwed(server, bluePact, redPact));
        assertEquals("Your Pact is not in that war.", GOTWarService.surrender(red, war.id()).message());
    }

    @Test
    void whitePeaceEndsWithoutTermsAndSurrenderHandsTheConquestTargetOver() {
        data.setWaypointController(GOTWaypoint.RIVERRUN, bluePact);
        assertTrue(GOTWarService.declare(red, bluePact, GOTWarGoal.CONQUEST, "RIVERRUN", 0L).success());
        assertFalse(GOTWarService.acceptWhitePeace(red, warId()).success());
        assertTrue(GOTWarService.offerWhitePeace(blue, warId()).success());
        assertFalse(GOTWarService.offerWhitePeace(red, warId()).success());
        assertFalse(GOTWarService.acceptWhitePeace(blue, warId()).success());
        assertTrue(GOTWarService.withdrawWhitePeace(blue, warId()).success());
        assertTrue(GOTWarService.offerWhitePeace(red, warId()).success());
        GOTBattleState fighting = battle(bluePact, redPact, Status.ACTIVE);
        data.addBattle(fighting);
        assertTrue(GOTWarService.acceptWhitePeace(blue, warId()).success());
        assertEquals(Status.DRAW, fighting.status());
        assertFalse(GOTDiplomacyService.areAtWar(server, redPact, bluePact));
        assertEquals(bluePact, data.state(GOTWaypoint.RIVERRUN).controllingPact().orElseThrow());

        // The white peace leaves a truce.
        assertFalse(GOTWarService.declare(red, bluePact, GOTWarGoal.CONQUEST, "RIVERRUN", 0L).success());
        server.m_129783_().setGameTime(server.m_129783_().m_46467_() + 72_000L);
        assertTrue(GOTWarService.declare(red, bluePact, GOTWarGoal.CONQUEST, "RIVERRUN", 0L).success());
        assertEquals("Surrendered to Red Hand.", GOTWarService.surrender(blue, warId()).message());
        assertEquals(redPact, data.state(GOTWaypoint.RIVERRUN).controllingPact().orElseThrow());
    }

    @Test
    void treasuryWarNeedsADefaultAndSurrenderSeizesWhatTheDebtorHolds() {
        data.addDebt(bluePact, redPact, 500L, 500L, 0, 0L);
        server.m_129783_().setGameTime(24_000L);
        GOTDebtService.processDailyDebtService(server);
        data.creditTreasury(bluePact, 300L);

        assertTrue(GOTWarService.declare(red, bluePact, GOTWarGoal.TREASURY_WAR, "", 0L).success());
        assertTrue(GOTWarService.surrender(blue, warId()).success());
        assertEquals(0L, data.treasury(bluePact));
        assertEquals(300L, data.treasury(redPact));
        assertEquals(200L, GOTDebtService.amountOwed(server, bluePact, redPact));
    }
}
