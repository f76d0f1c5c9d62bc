// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.storage.loot;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/** What a block's drops may depend on. */
public class LootParams {
    /**
     * Keeps fixed fields in this stub. Minecraft's builder stores values under LootContextParams
     * keys and checks for required ones when it builds.
     */
    public static class Builder {
        private final ServerLevel level;
        @Nullable private BlockPos pos;
        @Nullable private BlockEntity blockEntity;
        @Nullable private Entity entity;
        private ItemStack tool = ItemStack.f_41583_;

        public Builder(ServerLevel level) { this.level = level; }

        public Builder at(@Nullable BlockPos pos) { this.pos = pos; return this; }
        public Builder blockEntity(@Nullable BlockEntity be) { blockEntity = be; return this; }
        public Builder entity(@Nullable Entity entity) { this.entity = entity; return this; }
        public Builder tool(ItemStack tool) { this.tool = tool; return this; }
        public ServerLevel level() { return level; }
    }
}
