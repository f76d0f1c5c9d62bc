package got.claim;

import got.GOTBannerBlockEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Land claims of placed banners that carry protection data.
 */
public final class GOTBannerProtection {
    /**
     * Horizontal distance, in blocks, a protected banner claims at every height.
     */
    public static final int RADIUS = 16;

    private GOTBannerProtection() {
    }

    /**
     * The player a banner protects land for. The owner holds every permission; no one else holds
     * any.
     */
    public record Data(UUID owner) {
        public boolean grants(UUID player, GOTBannerPermission permission) {
            return owner.equals(player);
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Owner", owner);
            return tag;
        }

        @Nullable
        public static Data load(CompoundTag tag) {
            return tag.m_128403_("Owner") ? new Data(tag.m_128342_("Owner")) : null;
        }
    }

    public static boolean isClaimed(ServerLevel level, BlockPos pos) {
        return !claims(level, pos).isEmpty();
    }

    /**
     * Denied when any banner claiming pos does not grant the player the permission. Unclaimed land
     * is never denied.
     */
    public static boolean isDenied(ServerLevel level, BlockPos pos, ServerPlayer player, GOTBannerPermission permission, boolean notify) {
        for (Data claim : claims(level, pos)) {
            if (!claim.grants(player.m_20148_(), permission)) {
                if (notify) {
                    player.m_213846_(Component.m_237113_("This land is protected by a banner."));
                }
                return true;
            }
        }
        return false;
    }

    private static List<Data> claims(ServerLevel level, BlockPos pos) {
        List<Data> found = new ArrayList<>();
        for (int cx = (pos.m_123341_() - RADIUS) >> 4; cx <= (pos.m_123341_() + RADIUS) >> 4; cx++) {
            for (int cz = (pos.m_123343_() - RADIUS) >> 4; cz <= (pos.m_123343_() + RADIUS) >> 4; cz++) {
                // Only loaded chunks are searched; a banner in an unloaded chunk claims nothing.
                LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
                if (chunk == null) {
                    continue;
                }
                for (BlockEntity entity : chunk.m_62954_().values()) {
                    if (entity instanceof GOTBannerBlockEntity banner && banner.protection() != null
                            && within(banner.m_58899_(), pos)) {
                        found.add(banner.protection());
                    }
                }
            }
        }
        return found;
    }

    private static boolean within(BlockPos banner, BlockPos pos) {
        long dx = banner.m_123341_() - pos.m_123341_();
        long dz = banner.m_123343_() - pos.m_123343_();
        return dx * dx + dz * dz <= (long)RADIUS * RADIUS;
    }
}
