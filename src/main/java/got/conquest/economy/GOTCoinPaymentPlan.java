/*
 * Pure payment arithmetic with no game state. total sums coin stacks with a sum capped at
 * Long.MAX_VALUE. allocate splits a cost across treasury, then storage, then wallet. withdraw
 * picks coin stacks smallest denomination first and reports any overpayment as change.
 */
package got.conquest.economy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Pure coin payment arithmetic.
 */
public final class GOTCoinPaymentPlan {

    private GOTCoinPaymentPlan() {
    }

    /**
     * A positive denomination is required because withdraw divides by it.
     */
    public record Coin(int denomination, int count) {

        public Coin {
            if (denomination <= 0 || count < 0) {
                throw new IllegalArgumentException("Invalid coin stack");
            }
        }
    }

    public record Take(int slot, int count) {
    }

    public record Withdrawal(List<Take> takes, long gross, int change) {
    }

    public record Funding(long treasury, long storage, long wallet) {
    }

    public static long total(List<Coin> coins) {
        long sum = 0L;
        for (Coin coin : coins) {
            sum = add(sum, (long) coin.denomination() * coin.count());
        }
        return sum;
    }

    public static long add(long left, long right) {
        // Caps instead of wrapping; for example, add(Long.MAX_VALUE - 1, 5) returns
        // Long.MAX_VALUE.
        return left > Long.MAX_VALUE - right ? Long.MAX_VALUE : left + right;
    }

    /**
     * Example: cost 100, treasury 30, storage 50, wallet 40 gives Funding(30, 50, 20). With wallet
     * 10 the same call returns null.
     */
    public static Funding allocate(long cost, long treasury, long storage, long wallet) {
        if (cost < 0L || treasury < 0L || storage < 0L || wallet < 0L) {
            throw new IllegalArgumentException("Negative payment");
        }
        long fromTreasury = Math.min(cost, treasury);
        long remaining = cost - fromTreasury;
        long fromStorage = Math.min(remaining, storage);
        remaining -= fromStorage;
        return remaining > wallet ? null : new Funding(fromTreasury, fromStorage, remaining);
    }

    public static Withdrawal withdraw(List<Coin> coins, long cost) {
        if (cost < 0L) throw new IllegalArgumentException("Negative payment");
        // Returns null when the coins cannot cover the cost; a zero cost returns an empty
        // withdrawal.
        if (total(coins) < cost) return null;

        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < coins.size(); i++) order.add(i);
        // Sorts indices rather than coins, so each Take still names the caller's original slot.
        order.sort(Comparator.comparingInt(index -> coins.get(index).denomination()));

        List<Take> takes = new ArrayList<>();
        long remaining = cost;
        long gross = 0L;
        for (int index : order) {
            if (remaining <= 0L) break;
            Coin coin = coins.get(index);
            // Ceiling division. For example, remaining 7 with denomination 5 needs 2 coins, which
            // gives gross 10 and change 3.
            long shortfall = remaining / coin.denomination() + (remaining % coin.denomination() == 0L ? 0 : 1);
            int count = (int) Math.min(coin.count(), shortfall);
            if (count == 0) continue;
            long value = (long) count * coin.denomination();
            takes.add(new Take(index, count));
            gross += value;
            remaining -= value;
        }
        // Change is gross minus cost and must fit an int for Math.toIntExact.
        return new Withdrawal(List.copyOf(takes), gross, Math.toIntExact(gross - cost));
    }
}
