package got.economy;

import got.GOTItems;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Coin items and their values. */
public final class GOTCoinValueService {
    private GOTCoinValueService() {
    }

    /** Coin item to value, highest value first. */
    public static Map<Item, Integer> denominationsDescending() {
        LinkedHashMap<Item, Integer> out = new LinkedHashMap<>();
        out.put(GOTItems.GOLD_COIN.get(), 100);
        out.put(GOTItems.SILVER_COIN.get(), 10);
        out.put(GOTItems.COPPER_COIN.get(), 1);
        return out;
    }

    /** Gives coins worth amount, fewest coins first; what does not fit is dropped at the player. */
    public static void give(ServerPlayer player, int amount) {
        int remaining = Math.max(0, amount);
        for (Map.Entry<Item, Integer> coin : denominationsDescending().entrySet()) {
            int count = remaining / coin.getValue();
            remaining -= count * coin.getValue();
            while (count > 0) {
                ItemStack stack = new ItemStack(coin.getKey(), Math.min(count, coin.getKey().m_41459_()));
                count -= stack.m_41613_();
                if (!player.m_150109_().m_36054_(stack)) {
                    player.m_36176_(stack, false);
                }
            }
        }
    }
}
