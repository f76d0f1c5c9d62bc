/*
 * Places the storage block on a fresh host and opens it as a chest menu whose container is the
 * block entity itself. It then round-trips that block entity through a save and load. Finally it
 * breaks the block and expects three separate drops: the block's own item and the two stacks it
 * stored.
 */
package got;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTStorageBlockTest {

    @Test
    void theStorageBlockOpensAChestMenuAndKeeps27SlotsAcrossASaveAndLoad() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer player = host.login("Keeper");
        ServerLevel level = host.server().m_129783_();
        BlockPos ground = new BlockPos(2, 63, 2);
        BlockPos pos = ground.m_7494_();
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(GOTBlocks.STORAGE.get()));
        // The block is placed on the top of ground, so it ends up at pos.
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));

        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(pos, Direction.UP));
        ChestMenu menu = assertInstanceOf(ChestMenu.class, player.f_36096_);
        GOTStorageBlockEntity storage = assertInstanceOf(GOTStorageBlockEntity.class, level.m_7702_(pos));
        // The menu's container is the block entity itself, so stacks set on storage are what the
        // menu shows.
        assertSame(storage, menu.container());
        assertEquals(3, menu.rows());
        storage.m_6836_(0, new ItemStack(Items.f_42517_, 5));
        // Slots 0 and 26 are the first and last of the 27 slots, so the round trip covers both
        // ends.
        storage.m_6836_(26, new ItemStack(GOTItems.PEBBLE.get(), 7));

        CompoundTag saved = level.saveBlockEntity(pos);
        // loadBlockEntity builds a block entity from the saved tag, and its contents must match
        // the original slot for slot.
        GOTStorageBlockEntity loaded = assertInstanceOf(GOTStorageBlockEntity.class, level.loadBlockEntity(pos, saved));
        assertEquals(27, loaded.m_6643_());
        assertEquals(5, loaded.m_8020_(0).m_41613_());
        assertSame(Items.f_42517_, loaded.m_8020_(0).m_41720_());
        assertSame(GOTItems.PEBBLE.get(), loaded.m_8020_(26).m_41720_());
        assertEquals(7, loaded.m_8020_(26).m_41613_());
        // A slot that was never filled loads with a count of 0.
        assertEquals(0, loaded.m_8020_(13).m_41613_());

        // Broken, the block drops itself (its loot table) and what it holds.
        level.breakBlock(player, pos);
        // Every item entity within one block of pos is counted, with no filter, so nothing else
        // may drop nearby.
        List<ItemStack> drops = level.m_6443_(ItemEntity.class, new AABB(pos).m_82400_(1), e -> true).stream().map(ItemEntity::m_32055_).toList();
        // The three drops are the block item, 5 of Items.f_42517_ and 7 pebbles.
        assertEquals(3, drops.size());
        assertTrue(drops.stream().anyMatch(s -> s.m_150930_(GOTBlocks.STORAGE.get().m_5456_())));
        assertTrue(drops.stream().anyMatch(s -> s.m_150930_(Items.f_42517_) && s.m_41613_() == 5));
    }
}
