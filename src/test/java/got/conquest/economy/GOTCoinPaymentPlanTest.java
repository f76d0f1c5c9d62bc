package got.conquest.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;

import org.junit.jupiter.api.Test;

class GOTCoinPaymentPlanTest {

    @Test
    void allocateDrainsTreasuryThenStorageThenWallet() {
        assertEquals(new GOTCoinPaymentPlan.Funding(30, 50, 20), GOTCoinPaymentPlan.allocate(100, 30, 50, 25));
        assertNull(GOTCoinPaymentPlan.allocate(100, 30, 50, 19));
        assertThrows(IllegalArgumentException.class, () -> GOTCoinPaymentPlan.allocate(-1, 0, 0, 0));
    }

    @Test
    void withdrawSpendsSmallestCoinsFirstAndGivesChange() {
        List<GOTCoinPaymentPlan.Coin> coins = List.of(new GOTCoinPaymentPlan.Coin(10, 1), new GOTCoinPaymentPlan.Coin(1, 5));
        GOTCoinPaymentPlan.Withdrawal withdrawal = GOTCoinPaymentPlan.withdraw(coins, 7);
        assertEquals(List.of(new GOTCoinPaymentPlan.Take(1, 5), new GOTCoinPaymentPlan.Take(0, 1)), withdrawal.takes());
        assertEquals(15, withdrawal.gross());
        assertEquals(8, withdrawal.change());
        assertNull(GOTCoinPaymentPlan.withdraw(coins, 16));
        assertEquals(Long.MAX_VALUE, GOTCoinPaymentPlan.add(Long.MAX_VALUE - 5, 10));
        assertThrows(IllegalArgumentException.class, () -> new GOTCoinPaymentPlan.Coin(0, 1));
    }
}
