package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.conquest.GOTConquestSavedData;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTDebtServiceTest {

    @Test
    void aDailyInstalmentIsCollectedAnEmptyTreasuryDefaultsAndForgivingZeroClearsTheDebt() {
        StandInLauncher host = StandInLauncher.start();
        MinecraftServer server = host.server();
        ServerLevel level = server.m_129783_();
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        UUID debtor = pacts.create(host.login("Debtor").m_20148_(), "Lenders Bane").id();
        UUID creditor = pacts.create(host.login("Creditor").m_20148_(), "Counting House").id();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        data.addDebt(debtor, creditor, 250L, 100L, 30, 0L);
        data.creditTreasury(debtor, 150L);
        assertEquals(30, GOTDebtService.combinedGarnishmentPercent(server, debtor));

        level.setGameTime(24_000L);
        GOTDebtService.processDailyDebtService(server);
        assertEquals(150L, GOTDebtService.amountOwed(server, debtor, creditor));
        assertEquals(50L, GOTPactEconomyService.balance(server, debtor));
        assertEquals(100L, GOTPactEconomyService.balance(server, creditor));
        assertFalse(GOTDebtService.hasDefaultedDebt(server, debtor, creditor));

        level.setGameTime(48_000L);
        GOTDebtService.processDailyDebtService(server);
        assertTrue(GOTDebtService.hasDefaultedDebt(server, debtor, creditor));
        assertEquals(150L, GOTDebtService.amountOwed(server, debtor, creditor));
        assertEquals(50L, GOTPactEconomyService.balance(server, debtor));

        assertFalse(GOTDebtService.forgive(server, debtor, creditor, 0L).success());
        assertTrue(GOTDebtService.forgive(server, creditor, debtor, 0L).success());
        assertEquals(0L, GOTDebtService.amountOwed(server, debtor, creditor));
        assertFalse(GOTDebtService.hasDefaultedDebt(server, debtor, creditor));
        assertEquals(0, GOTDebtService.combinedGarnishmentPercent(server, debtor));
    }
}
