package got.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTCoinValueServiceTest {

    @Test
    void givingAnAmountPaysItInTheFewestCoins() {
        ServerPlayer player = StandInLauncher.start().login("Purse");
        Map<Item, Integer> coins = GOTCoinValueService.denominationsDescending();
        assertEquals(List.of(100, 10, 1), List.copyOf(coins.values()));

        GOTCoinValueService.give(player, 234);
        int worth = 0;
        int stacks = 0;
        for (var stack : player.m_150109_().f_35974_) {
            // Other items (the starter guide given at login) are not coins.
            if (coins.containsKey(stack.m_41720_())) {
                worth += coins.get(stack.m_41720_()) * stack.m_41613_();
                stacks++;
            }
        }
        assertEquals(234, worth);
        assertEquals(3, stacks);
    }
}
