package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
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
    void anActiveCanonicalPactIsPaidForWholeDaysOnly() {
        MinecraftServer server = StandInLauncher.start().server();
        ServerLevel level = server.m_129783_();
        UUID north = GOTCanonicalPacts.all().get(0).id();
        level.setGameTime(1_000L);
        GOTConquestSavedData.get(server);

        level.setGameTime(1_000L + 2 * 24_000L + 23_000L);
        GOTPactEconomyService.processCanonicalIncome(server);
        assertEquals(2 * GOTPactEconomyService.CANONICAL_DAILY_INCOME, GOTPactEconomyService.balance(server, north));
        // The partial day carries over and is paid once it completes.
        level.setGameTime(level.m_46467_() + 500L);
        GOTPactEconomyService.processCanonicalIncome(server);
        assertEquals(2 * GOTPactEconomyService.CANONICAL_DAILY_INCOME, GOTPactEconomyService.balance(server, north));
        level.setGameTime(level.m_46467_() + 500L);
        GOTPactEconomyService.processCanonicalIncome(server);
        assertEquals(3 * GOTPactEconomyService.CANONICAL_DAILY_INCOME, GOTPactEconomyService.balance(server, north));

        assertTrue(GOTPactEconomyService.spend(server, north, 0L));
        assertFalse(GOTPactEconomyService.spend(server, north, 301L));
        assertTrue(GOTPactEconomyService.spend(server, north, 300L));
        assertEquals(0L, GOTPactEconomyService.balance(server, north));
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
        data.addDebt(north, pact, 50L, 5L, 0, 0L);
        data.addStationedMilitaryTroops(pact, "RIVERRUN", Map.of("north#soldier", 5), 0L);
        data.workforce(pact, 0L);
        host.tick(200);
        assertEquals(10L, GOTPactEconomyService.balance(server, pact));
        assertTrue(data.military(pact).isPresent());

        Minecraft.m_91087_().f_91074_ = owner;
        Minecraft.m_91087_().m_91152_(new GOTGuiPacts());
        assertTrue(Minecraft.m_91087_().f_91080_.pressButton("Leave Pact"));
        host.tick(200);
        assertEquals(0L, GOTPactEconomyService.balance(server, pact));
        assertTrue(data.stockpile(pact).isEmpty() && data.military(pact).isEmpty() && data.workforce(pact).isEmpty());
        assertEquals(0L, GOTDebtService.amountOwed(server, north, pact));
        assertEquals(10L, GOTPactEconomyService.balance(server, north));
        assertTrue(data.military(north).isPresent());
    }
}
