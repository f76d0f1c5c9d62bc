/*
 * Holds one debt between two pacts: the amount still owed, a fixed daily instalment, a garnishment
 * percentage, a default flag and the game time it was last serviced. It can write all of these to
 * an NBT compound and read them back. The constructor clamps every number into range. load goes
 * back through the constructor, so saved values are clamped again on reading. add and reduce keep
 * the amount between 0 and Long.MAX_VALUE without wrapping around.
 */
package got.conquest.economy;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/** What one pact owes another, paid off by a daily instalment from the debtor's treasury. */
public final class GOTPactDebtState {
    private final UUID debtorPactId;
    private final UUID creditorPactId;
    /**
     * The only mutable figure besides the flag and the clock; it stays non-negative through the
     * constructor, add and reduce.
     */
    private long amount;
    private final long dailyInstalment;
    private final int garnishmentPercent;
    private boolean defaulted;
    private long lastServiceGameTime;

    public GOTPactDebtState(UUID debtorPactId, UUID creditorPactId, long amount, long dailyInstalment,
                            int garnishmentPercent, long gameTime) {
        this.debtorPactId = debtorPactId;
        this.creditorPactId = creditorPactId;
        this.amount = Math.max(0L, amount);
        // Floored at 1, so an instalment of 0 or less is stored as 1.
        this.dailyInstalment = Math.max(1L, dailyInstalment);
        // Clamped to 0..100, so 150 becomes 100 and -5 becomes 0.
        this.garnishmentPercent = Math.max(0, Math.min(100, garnishmentPercent));
        this.lastServiceGameTime = Math.max(0L, gameTime);
    }

    public UUID debtorPactId() {
        return debtorPactId;
    }

    public UUID creditorPactId() {
        return creditorPactId;
    }

    public long amount() {
        return amount;
    }

    public long dailyInstalment() {
        return dailyInstalment;
    }

    public int garnishmentPercent() {
        return garnishmentPercent;
    }

    public boolean defaulted() {
        return defaulted;
    }

    public long lastServiceGameTime() {
        return lastServiceGameTime;
    }

    public void add(long more) {
        if (more > 0L) {
            // Checks the headroom before adding so the sum cannot wrap. With amount = MAX_VALUE -
            // 10 and more = 20, the headroom is 10 < 20, so the amount saturates at MAX_VALUE. A
            // non-positive value is ignored.
            amount = Long.MAX_VALUE - amount < more ? Long.MAX_VALUE : amount + more;
        }
    }

    /** Never below zero. */
    public void reduce(long paid) {
        // A negative payment counts as zero, so reduce never raises the debt. Overpaying stops at
        // zero: amount 50 and paid 80 gives 0.
        amount = Math.max(0L, amount - Math.max(0L, paid));
    }

    public void setDefaulted(boolean defaulted) {
        this.defaulted = defaulted;
    }

    public void setServiceClock(long gameTime) {
        this.lastServiceGameTime = Math.max(0L, gameTime);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Debtor", debtorPactId);
        tag.m_128362_("Creditor", creditorPactId);
        tag.m_128356_("Amount", amount);
        tag.m_128356_("DailyInstalment", dailyInstalment);
        tag.m_128405_("GarnishmentPercent", garnishmentPercent);
        tag.m_128379_("Defaulted", defaulted);
        tag.m_128356_("LastServiceGameTime", lastServiceGameTime);
        return tag;
    }

    @Nullable
    public static GOTPactDebtState load(CompoundTag tag) {
        // Both pact ids are required; the other keys are read as they are.
        if (tag == null || !tag.m_128403_("Debtor") || !tag.m_128403_("Creditor")) {
            return null;
        }
        GOTPactDebtState debt = new GOTPactDebtState(tag.m_128342_("Debtor"), tag.m_128342_("Creditor"),
                tag.m_128454_("Amount"), tag.m_128454_("DailyInstalment"), tag.m_128451_("GarnishmentPercent"),
                tag.m_128454_("LastServiceGameTime"));
        // Set after construction because the constructor does not take the flag.
        debt.defaulted = tag.m_128471_("Defaulted");
        return debt;
    }
}
