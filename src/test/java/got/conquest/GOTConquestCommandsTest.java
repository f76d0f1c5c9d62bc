/*
 * Runs conquest stockpile commands as Alice and checks both the result code and the last chat
 * reply. Without a pact, DepositAll returns 0 and refuses. Once she founds one, the test follows
 * the numbers. A deposit of 0 is refused, and 30 of her 40 wheat go in. DepositAll then moves the
 * other 10 wheat and her 3 other items. A withdrawal of 25 leaves 15 in the pact and 25 wheat in
 * her inventory.
 */
package got.conquest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import got.pact.GOTPactSavedData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTConquestCommandsTest {
    @Test
    void stockpileCommandsDepositAndWithdrawForThePlayersPact() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer alice = host.login("Alice");
        assertEquals(0, host.run(alice, "conquest Stockpile DepositAll"));
        assertEquals("You are not in a Pact.", last(alice));
        GOTPactSavedData.get(host.server()).create(alice.m_20148_(), "Granary");
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42405_, 40));
        alice.m_150109_().m_36054_(new ItemStack(Items.f_42416_, 3));
        // The command words are written in mixed case and still reach the amount check, as the
        // reply shows.
        host.run(alice, "Conquest stockpile Deposit minecraft:wheat 0");
        assertEquals("Deposit amount must be positive.", last(alice));
        assertEquals(1, host.run(alice, "conquest Stockpile Deposit minecraft:wheat 30"));
        assertEquals("Deposited 30 minecraft:wheat. The Pact now holds 30.", last(alice));
        host.run(alice, "conquest Stockpile DepositAll");
        // The remaining 40 - 30 = 10 wheat plus the 3 other items make 13, taken from 2 stacks.
        assertEquals("Deposited 13 resources from 2 stacks.", last(alice));
        // "wheat" without a namespace resolves to minecraft:wheat.
        assertEquals(1, host.run(alice, "conquest Stockpile Withdraw wheat 25"));
        // The pact held 30 + 10 = 40 wheat; 40 - 25 = 15.
        assertEquals("Withdrew 25 minecraft:wheat. The Pact now holds 15.", last(alice));
        // Sums wheat over all main inventory stacks. All of it was deposited, so exactly the 25
        // withdrawn should be back.
        assertEquals(25, alice.m_150109_().f_35974_.stream().filter(s -> s.m_150930_(Items.f_42405_)).mapToInt(ItemStack::m_41613_).sum());
    }

    private static String last(ServerPlayer player) {
        return player.chat().get(player.chat().size() - 1).getString();
    }
}
