/*
 * Values coins and pays costs from three sources: the pact treasury balance, coins in the pact's
 * wealth containers, and the player's main inventory. prepare snapshots every coin slot and asks
 * GOTCoinPaymentPlan to split the cost across the sources and pick which slots to take from. It
 * returns a Reservation. begin checks that those slots are unchanged, then spends the treasury
 * share and removes coins. commit settles change, while close undoes a begun but uncommitted
 * payment, so the reservation fits a try-with-resources block.
 */
package got.conquest.economy;

import got.conquest.GOTConquestSavedData;
import got.economy.GOTCoinValueService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class GOTTrainingWealthService
{
    private GOTTrainingWealthService() {}

    /**
     * Holds a scanned slot's container and index, a copy of its stack at scan time and the coin
     * value of its item.
     */
    private record CoinSlot(Container container, int index, ItemStack original, int denom)
    {
        GOTCoinPaymentPlan.Coin coin() { return new GOTCoinPaymentPlan.Coin(denom, original.m_41613_()); }
    }

    /**
     * Containers are compared by identity so a container listed twice is scanned once and its
     * coins are not double-counted. With mainSlotsOnly set, only the first 36 slots are read.
     */
    private static List<CoinSlot> coins(List<Container> inventories, boolean mainSlotsOnly)
    {
        // Only items found in this denomination map count as coins; everything else is ignored.
        Map<Item, Integer> denoms = GOTCoinValueService.denominationsDescending();
        List<CoinSlot> slots = new ArrayList<>();
        Set<Container> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        for (Container c : inventories) {
            if (!seen.add(c)) continue;
            int end = mainSlotsOnly ? Math.min(36, c.m_6643_()) : c.m_6643_();
            for (int i = 0; i < end; i++) {
                ItemStack st = c.m_8020_(i);
                Integer denom = denoms.get(st.m_41720_());
                // A copy is kept so that Reservation can later detect whether the live slot
                // changed since the scan.
                if (!st.m_41619_() && denom != null) slots.add(new CoinSlot(c, i, st.m_41777_(), denom));
            }
        }
        return slots;
    }

    private static List<GOTCoinPaymentPlan.Coin> values(List<CoinSlot> slots)
    {
        return slots.stream().map(CoinSlot::coin).toList();
    }

    public static long storedWealth(MinecraftServer server, UUID pactId)
    {
        return GOTCoinPaymentPlan.total(values(coins(GOTStrategicStorageService.wealthContainers(server, pactId), false)));
    }

    public static long walletWealth(ServerPlayer player)
    {
        // A null player has no wallet and contributes 0.
        return player == null ? 0 : GOTCoinPaymentPlan.total(values(coins(List.of(player.m_150109_()), true)));
    }

    public static long available(MinecraftServer server, UUID pactId, ServerPlayer player)
    {
        return GOTCoinPaymentPlan.add(GOTPactEconomyService.balance(server, pactId),
                GOTCoinPaymentPlan.add(storedWealth(server, pactId), walletWealth(player)));
    }

    /**
     * Returns null when GOTCoinPaymentPlan.allocate gives no allocation. The withdrawals refer to
     * slots by index into the storage and wallet lists, so the reservation keeps those exact
     * lists.
     */
    public static Reservation prepare(MinecraftServer server, UUID pactId, ServerPlayer player, long cost)
    {
        var storage = coins(GOTStrategicStorageService.wealthContainers(server, pactId), false);
        var wallet = player == null ? List.<CoinSlot>of() : coins(List.of(player.m_150109_()), true);
        var allocation = GOTCoinPaymentPlan.allocate(cost,
                GOTPactEconomyService.balance(server, pactId),
                GOTCoinPaymentPlan.total(values(storage)),
                GOTCoinPaymentPlan.total(values(wallet)));
        if (allocation == null) return null;
        return new Reservation(server, pactId, player, allocation.treasury(), storage, wallet,
                GOTCoinPaymentPlan.withdraw(values(storage), allocation.storage()),
                GOTCoinPaymentPlan.withdraw(values(wallet), allocation.wallet()));
    }

    public static final class Reservation implements AutoCloseable
    {
        private final MinecraftServer server; private final UUID pactId; private final ServerPlayer player;
        private final long treasury; private final List<CoinSlot> storage; private final List<CoinSlot> wallet;
        private final GOTCoinPaymentPlan.Withdrawal storedPayment; private final GOTCoinPaymentPlan.Withdrawal walletPayment;
        /**
         * begun is true between a successful begin and commit or close; finished stops the
         * reservation being started again.
         */
        private boolean begun; private boolean finished;
        private Reservation(MinecraftServer server, UUID pactId, ServerPlayer player, long treasury,
                List<CoinSlot> storage, List<CoinSlot> wallet, GOTCoinPaymentPlan.Withdrawal storedPayment,
                GOTCoinPaymentPlan.Withdrawal walletPayment)
        {
            this.server = server; this.pactId = pactId; this.player = player; this.treasury = treasury;
            this.storage = storage; this.wallet = wallet; this.storedPayment = storedPayment; this.walletPayment = walletPayment;
        }

        /**
         * Every slot being taken from must still match its snapshot under ItemStack's comparison
         * and hold the same count; otherwise the plan is stale.
         */
        private static boolean valid(List<CoinSlot> slots, GOTCoinPaymentPlan.Withdrawal payment)
        {
            for (GOTCoinPaymentPlan.Take take : payment.takes()) {
                CoinSlot s = slots.get(take.slot());
                ItemStack live = s.container().m_8020_(s.index());
                if (!ItemStack.m_150942_(live, s.original()) || live.m_41613_() != s.original().m_41613_()) return false;
            }
            return true;
        }

        /**
         * Writes each taken slot from its snapshot: minus the take count for a payment, or the
         * snapshot itself to restore. Example: a 10-coin snapshot with a take of 3 leaves 7, and a
         * result of 0 becomes an empty stack.
         */
        private static void apply(List<CoinSlot> slots, GOTCoinPaymentPlan.Withdrawal payment, boolean restore)
        {
            for (GOTCoinPaymentPlan.Take take : payment.takes()) {
                CoinSlot s = slots.get(take.slot());
                ItemStack next = s.original().m_41777_();
                if (!restore) next.m_41774_(take.count());
                s.container().m_6836_(s.index(), next.m_41619_() ? ItemStack.f_41583_ : next);
                s.container().m_6596_();
            }
        }

        public boolean begin()
        {
            // The treasury is spent before any coins move, so a failed spend leaves all
            // inventories untouched.
            if (begun || finished || !valid(storage, storedPayment) || !valid(wallet, walletPayment)) return false;
            if (!GOTPactEconomyService.spend(server, pactId, treasury)) return false;
            begun = true;
            apply(storage, storedPayment, false);
            apply(wallet, walletPayment, false);
            return true;
        }

        private void credit(long amount)
        {
            if (amount > 0L) GOTConquestSavedData.get(server).creditTreasuryCoinChange(
                    pactId, amount, server.m_129783_().m_46467_());
        }

        /**
         * Storage change is credited to the treasury and wallet change is given to the player as
         * coins. Clearing begun makes a later close do nothing.
         */
        public void commit()
        {
            if (!begun || finished) throw new IllegalStateException("Payment not reserved");
            credit(storedPayment.change());
            begun = false; finished = true;
            if (player != null && walletPayment.change() > 0) GOTCoinValueService.give(player, walletPayment.change());
        }

        /**
         * Rolls back only a begun, uncommitted payment. It puts the snapshots back in place and
         * refunds the treasury share.
         */
        @Override public void close()
        {
            if (!begun) return;
            apply(storage, storedPayment, true);
            apply(wallet, walletPayment, true);
            GOTConquestSavedData.get(server).refundTreasurySpend(pactId, treasury, server.m_129783_().m_46467_());
            begun = false; finished = true;
        }
    }
}
