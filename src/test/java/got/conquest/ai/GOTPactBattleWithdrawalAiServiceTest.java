/*
 * Checks when the AI pulls a canonical pact out of a losing battle. A North-held battle at
 * Winterfell starts at 100 against 100, and casualties are added step by step. After each step,
 * decide reports whether to act, which side, the retreat waypoint and the pursuit loss. Changing
 * who holds the neighbouring waypoints moves the retreat target and, once none is left, turns the
 * decision into a surrender.
 */
package got.conquest.ai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import got.common.world.map.GOTWaypoint;
import got.conquest.GOTConquestSavedData;
import got.conquest.ai.GOTPactBattleWithdrawalAiService.Action;
import got.conquest.ai.GOTPactBattleWithdrawalAiService.Decision;
import got.conquest.military.GOTBattleState;
import got.conquest.military.GOTBattleState.Side;
import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPactBattleWithdrawalAiServiceTest {

    @Test
    void aBeatenCanonicalSideRetreatsToItsNearestWaypointOrSurrendersWhenHopeless() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        UUID raiders = GOTPactSavedData.get(server).create(host.login("Raider").m_20148_(), "Raiders").id();
        UUID north = GOTCanonicalPacts.all().stream().filter(p -> p.factionId().equals("north")).findFirst().orElseThrow().id();
        GOTBattleState battle = new GOTBattleState(UUID.randomUUID(), raiders, north, UUID.randomUUID(), UUID.randomUUID(),
                "Raiders", "Winterfell Guard", "WINTERFELL", Map.of("r", 100), Map.of("n", 100), 0L);

        // 60 left of 100 have not lost half, so they hold even though outnumbered.
        battle.recordCasualty(Side.DEFENDER, "n", 40, 0L);
        assertFalse(GOTPactBattleWithdrawalAiService.decide(server, battle).actionable());

        // 40 left against 70: the nearest held neighbour is White Harbor (Moat Cailin is further).
        battle.recordCasualty(Side.DEFENDER, "n", 20, 0L);
        // The attackers drop to 70, so the defenders now face 40 against 70.
        battle.recordCasualty(Side.ATTACKER, "r", 30, 0L);
        Decision retreat = GOTPactBattleWithdrawalAiService.decide(server, battle);
        assertEquals(Action.RETREAT, retreat.action());
        assertEquals(Side.DEFENDER, retreat.side());
        assertEquals("WHITE_HARBOR", retreat.retreatWaypoint());
        assertEquals(10, retreat.pursuitLossPercent());

        // The defenders fall to 20 of 100 against 70, and the pursuit loss on retreat rises from
        // 10 to 25 percent.
        battle.recordCasualty(Side.DEFENDER, "n", 20, 0L);
        assertEquals(25, GOTPactBattleWithdrawalAiService.decide(server, battle).pursuitLossPercent());

        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        // Once White Harbor belongs to the Raiders it is no longer a place to retreat to, so the
        // next nearest held neighbour is chosen.
        data.setWaypointController(GOTWaypoint.WHITE_HARBOR, raiders);
        assertEquals("MOAT_CAILIN", GOTPactBattleWithdrawalAiService.decide(server, battle).retreatWaypoint());
        // A null controller leaves Moat Cailin unheld; with no held neighbour left, the defenders
        // surrender instead.
        data.setWaypointController(GOTWaypoint.MOAT_CAILIN, null);
        Decision surrender = GOTPactBattleWithdrawalAiService.decide(server, battle);
        assertEquals(Action.SURRENDER, surrender.action());
        assertEquals(Side.DEFENDER, surrender.side());

        // A player pact is never withdrawn by the AI, however badly it fares.
        GOTBattleState reversed = new GOTBattleState(UUID.randomUUID(), raiders, north, UUID.randomUUID(), UUID.randomUUID(),
                "Raiders", "Winterfell Guard", "WINTERFELL", Map.of("r", 100), Map.of("n", 100), 0L);
        // The Raiders lose 90 of 100 as attackers, a worse state than the one that made the North
        // retreat.
        reversed.recordCasualty(Side.ATTACKER, "r", 90, 0L);
        assertFalse(GOTPactBattleWithdrawalAiService.decide(server, reversed).actionable());
    }
}
