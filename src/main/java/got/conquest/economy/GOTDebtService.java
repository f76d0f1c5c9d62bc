package got.conquest.economy;

import got.conquest.GOTConquestSavedData;
import got.conquest.diplomacy.GOTDiplomacyControlService;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Debts between pacts, paid day by day from the debtor's treasury to the creditor's. */
public final class GOTDebtService {
    private static final long DAY_TICKS = 24_000L;
    private static final long MAX_DAYS_PER_PROCESS = 30L;

    private GOTDebtService() {
    }

    public static long amountOwed(MinecraftServer server, UUID debtorPactId, UUID creditorPactId) {
        return GOTConquestSavedData.get(server).debt(debtorPactId, creditorPactId).map(GOTPactDebtState::amount).orElse(0L);
    }

    public static boolean hasDefaultedDebt(MinecraftServer server, UUID debtorPactId, UUID creditorPactId) {
        return GOTConquestSavedData.get(server).debt(debtorPactId, creditorPactId).map(GOTPactDebtState::defaulted).orElse(false);
    }

    /** The garnishment percents of all the pact's debts added up, held to 0 to 100. */
    public static int combinedGarnishmentPercent(MinecraftServer server, UUID pactId) {
        int total = GOTConquestSavedData.get(server).allDebts().stream().filter(debt -> debt.debtorPactId().equals(pactId))
                .mapToInt(GOTPactDebtState::garnishmentPercent).sum();
        return Math.max(0, Math.min(100, total));
    }

    /** An amount of 0 forgives the whole debt. */
    public static GOTDiplomacyControlService.Result forgive(MinecraftServer server, UUID creditorPactId, UUID debtorPactId, long amount) {
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        GOTPactDebtState debt = data.debt(debtorPactId, creditorPactId).orElse(null);
        if (debt == null || debt.amount() <= 0L) {
            return GOTDiplomacyControlService.Result.fail("They owe you nothing.");
        }
        long forgiven = amount <= 0L ? debt.amount() : Math.min(amount, debt.amount());
        debt.reduce(forgiven);
        if (debt.amount() == 0L) {
            data.removeDebt(debt);
        } else {
            data.m_77762_();
        }
        return GOTDiplomacyControlService.Result.ok("Forgave " + forgiven + " coins of debt.");
    }

    /**
     * Each whole day since the debt's clock, one instalment moves from the debtor's treasury to
     * the creditor's. An instalment the treasury cannot cover marks the debt defaulted and ends
     * that debt's catch-up; a paid one clears the mark. A paid-off debt is removed.
     */
    public static void processDailyDebtService(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        for (GOTPactDebtState debt : data.allDebts()) {
            long last = debt.lastServiceGameTime();
            if (now < last) {
                debt.setServiceClock(now);
                data.m_77762_();
                continue;
            }
            long days = Math.min((now - last) / DAY_TICKS, MAX_DAYS_PER_PROCESS);
            if (days <= 0L) {
                continue;
            }
            for (long day = 0L; day < days && debt.amount() > 0L; day++) {
                long instalment = Math.min(debt.dailyInstalment(), debt.amount());
                if (!data.spendTreasury(debt.debtorPactId(), instalment)) {
                    debt.setDefaulted(true);
                    break;
                }
                data.creditTreasury(debt.creditorPactId(), instalment);
                debt.reduce(instalment);
                debt.setDefaulted(false);
            }
            debt.setServiceClock(last + days * DAY_TICKS);
            data.m_77762_();
            if (debt.amount() == 0L) {
                data.removeDebt(debt);
            }
        }
    }
}
