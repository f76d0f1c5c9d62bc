/*
 * Checks the economy part of the server tick cycle. The first test pays a canonical pact its fixed
 * income for whole days only, carrying any part of a day into the next cycle. The second test
 * disbands a player pact through the pacts screen. It then checks that the next cycle removes that
 * pact's treasury, stockpile, debts, military and workforce, while the canonical pact's records
 * stay.
 */
package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.client.gui.GOTGuiPacts;
import got.conquest.GOTConquestSavedData;
import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPactSavedData;

import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTPactEconomyServiceTest {

    @Test
    void anActiveCanonicalPactIsPaidForWholeDaysOnTheTickCycle() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerLevel level = server.m_129783_();
        UUID north = GOTCanonicalPacts.all().get(0).id();
        // The income clock set when the canonical pacts are seeded; every time below is an offset
        // from it.
        long clock = GOTConquestSavedData.get(server).canonicalPact(north).get().lastIncomeGameTime();
        long daily = GOTPactEconomyService.CANONICAL_DAILY_INCOME;

        // Each 200-tick run holds one cycle.
        level.setGameTime(clock + 2 * 24_000L + 23_000L);
        host.tick(200);
        assertEquals(2 * daily, GOTPactEconomyService.balance(server, north));
        // The partial day carries over and is paid once it completes.
        level.setGameTime(clock + 3 * 24_000L - 400L);
        host.tick(200);
        assertEquals(2 * daily, GOTPactEconomyService.balance(server, north));
        // Exactly three days from the start, so the 23000 ticks carried over earlier now complete
        // the third day.
        level.setGameTime(clock + 3 * 24_000L);
        host.tick(200);
        assertEquals(3 * daily, GOTPactEconomyService.balance(server, north));
    }

    @Test
    void theTickCycleDropsTheRecordsOfAPactItsOwnerDisbandedButKeepsCanonicalOnes() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerPlayer owner = host.login("Founder");
        UUID pact = GOTPactSavedData.get(server).create(owner.m_20148_(), "Shortlived").id();
        UUID north = GOTCanonicalPacts.all().get(0).id();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        data.creditTreasury(pact, 10L);
        data.creditTreasury(north, 10L);
        data.produceStockpile(pact, new ResourceLocation("minecraft", "wheat"), 3L, 0L);
        // This debt links the canonical pact to the player pact, so its removal shows that the
        // cleanup also reaches records the two pacts share.
        data.addDebt(north, pact, 50L, 5L, 0, 0L);
        data.addStationedMilitaryTroops(pact, "RIVERRUN", Map.of("north#soldier", 5), 0L);
        // Called only so that a workforce record exists before the disband.
        data.workforce(pact, 0L);
        // While the pact exists, the cycle keeps all of its records.
        host.tick(200);
        assertEquals(10L, GOTPactEconomyService.balance(server, pact));
        assertTrue(data.military(pact).isPresent());

        Minecraft.m_91087_().f_91074_ = owner;
        Minecraft.m_91087_().m_91152_(new GOTGuiPacts());
        // Founder is the only member and the owner, so leaving ends the pact.
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Leave Pact"));
        host.tick(200);
        assertEquals(0L, GOTPactEconomyService.balance(server, pact));
        assertTrue(data.stockpile(pact).isEmpty() && data.military(pact).isEmpty() && data.workforce(pact).isEmpty());
        assertEquals(0L, GOTDebtService.amountOwed(server, north, pact));
        // The North's coin and military are untouched by the cleanup.
        assertEquals(10L, GOTPactEconomyService.balance(server, north));
        assertTrue(data.military(north).isPresent());
    }
}
