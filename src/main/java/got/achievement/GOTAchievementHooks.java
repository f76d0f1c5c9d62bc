/*
 * Stores earned achievement ids as boolean flags in a compound nested under PlayerPersisted in the
 * player's Forge persistent data.
 */
package got.achievement;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class GOTAchievementHooks {
    private static final String KEY = "GOTAchievements";

    private GOTAchievementHooks() {}

    /** Records the achievement in the player's persisted data; only the first award tells the player. */
    public static void award(ServerPlayer player, String id) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag earned = persisted.m_128469_(KEY);
        if (earned.m_128471_(id)) {
            return;
        }
        earned.m_128379_(id, true);
        // A missing key makes getCompound return a fresh detached tag, so both levels are written
        // back; otherwise a first award would not be kept.
        persisted.m_128365_(KEY, earned);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        player.m_213846_(Component.m_237113_("Achievement earned: " + id));
    }
}
