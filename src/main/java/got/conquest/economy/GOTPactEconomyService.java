package got.conquest.economy;

import got.conquest.GOTConquestSavedData;
import got.conquest.pact.GOTCanonicalPactState;
import got.conquest.pact.GOTCanonicalPacts;
import got.pact.GOTPactSavedData;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** The pact treasury, kept in GOTConquestSavedData, and the daily income of canonical pacts. */
public final class GOTPactEconomyService {
    public static final long CANONICAL_DAILY_INCOME = 100L;
    private static final long DAY_TICKS = 24_000L;
    private static final long MAX_DAYS_PER_PROCESS = 30L;

    private GOTPactEconomyService() {
    }

    public static long balance(MinecraftServer server, UUID pactId) {
        return GOTConquestSavedData.get(server).treasury(pactId);
    }

    /** All or nothing; a non-positive amount always succeeds. */
    public static boolean spend(MinecraftServer server, UUID pactId, long amount) {
        return GOTConquestSavedData.get(server).spendTreasury(pactId, amount);
    }

    /**
     * Active canonical pacts earn a fixed income for every whole day since their clock, at most
     * 30 days per call; the partial day carries over. An inactive pact has its clock pinned to now,
     * so inactive time is never paid.
     */
    public static void processCanonicalIncome(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        GOTConquestSavedData data = GOTConquestSavedData.get(server);
        for (GOTCanonicalPacts.CanonicalPact pact : GOTCanonicalPacts.all()) {
            GOTCanonicalPactState state = data.canonicalPact(pact.id()).orElse(null);
            if (state == null) {
                continue;
            }
            long last = state.lastIncomeGameTime();
            if (!state.active() || now < last) {
                data.setCanonicalIncomeClock(pact.id(), now);
                continue;
            }
            long days = Math.min((now - last) / DAY_TICKS, MAX_DAYS_PER_PROCESS);
            if (days <= 0L) {
                continue;
            }
            data.creditTreasury(pact.id(), days * CANONICAL_DAILY_INCOME);
            data.setCanonicalIncomeClock(pact.id(), last + days * DAY_TICKS);
        }
    }

    /** Drops treasury, stockpile and debt records of player pacts that no longer exist. */
    public static int cleanupMissingPlayerPacts(MinecraftServer server) {
        GOTPactSavedData pacts = GOTPactSavedData.get(server);
        return GOTConquestSavedData.get(server).clearMissingPlayerPactEconomy(pactId -> pacts.pact(pactId).isPresent());
    }
}
