/*
 * Tests banner land claims. The helper place has a player use a banner item on bedrock, so the
 * banner stands above it. The first test checks that a placed banner records its type and owner
 * through a save and load. It also probes which nearby points count as claimed, and checks that
 * breaking the banner returns an item still carrying the protection. The second test shows that
 * the owner comes from the item's protection data, not from whoever places it. It then checks how
 * worksite chests, permission checks and their chat notices treat owner and stranger, and that a
 * banner set directly by code claims nothing.
 */
package got.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import got.GOTBannerBlockEntity;
import got.GOTBannerItem;
import got.GOTBannerType;
import got.GOTBlocks;
import got.GOTItems;
import got.conquest.workforce.GOTWorksiteInventoryService;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTBannerProtectionTest {

    /** The player holds the banner and uses it on the top of a bedrock block; the banner stands above it. */
    private static BlockPos place(ServerLevel level, ServerPlayer player, ItemStack banner, BlockPos ground) {
        // The ground must be solid so the banner item has a top face to be used against.
        level.m_7731_(ground, Blocks.f_50752_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, banner);
        level.useBlock(player, InteractionHand.MAIN_HAND, BlockHitResult.onFace(ground, Direction.UP));
        return ground.m_7494_();
    }

    @Test
    void aPlacedBannerClaimsAFixedRadiusAtEveryHeight() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer owner = host.login("Warden");
        ServerLevel level = host.server().m_129783_();
        // The spot is unclaimed before any banner exists, so the true results below come from this
        // banner alone.
        assertFalse(GOTBannerProtection.isClaimed(level, new BlockPos(100, 64, 100)));

        BlockPos banner = place(level, owner, new ItemStack(GOTItems.BANNERS.get(GOTBannerType.NORTH).get()), new BlockPos(100, 63, 100));
        // The block entity keeps type and protection through a save and load.
        GOTBannerBlockEntity entity = (GOTBannerBlockEntity) level.loadBlockEntity(banner, level.saveBlockEntity(banner));
        assertEquals(GOTBannerType.NORTH, entity.bannerType());
        assertEquals(owner.m_20148_(), entity.protection().owner());

        // Height does not matter: offsets 40 above and 30 below are both claimed.
        assertTrue(GOTBannerProtection.isClaimed(level, banner.m_7918_(16, 40, 0)));
        assertTrue(GOTBannerProtection.isClaimed(level, banner.m_7918_(-11, -30, 11)));
        // The probes fit a round horizontal claim of radius 16. Along an axis, 16 is inside and 17
        // outside. Diagonally, (-11, 11) has 121 + 121 = 242 ≤ 256 and is claimed, but (12, 12)
        // has 288 > 256 and is not. A square of side 32 would have claimed (12, 12).
        assertFalse(GOTBannerProtection.isClaimed(level, banner.m_7918_(0, 0, -17)));
        assertFalse(GOTBannerProtection.isClaimed(level, banner.m_7918_(12, 0, 12)));

        // Broken by a player, the banner drops its own type's item carrying its protection.
        level.breakBlock(owner, banner);
        // Collects every item entity near the banner's position, so any extra drop would fail the
        // size check.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(banner).m_82400_(1), e -> true);
        assertEquals(1, drops.size());
        assertSame(GOTItems.BANNERS.get(GOTBannerType.NORTH).get(), drops.get(0).m_32055_().m_41720_());
        // The dropped item keeps the owner's UUID, so placing it again would restore the same
        // claim.
        assertEquals(owner.m_20148_(), GOTBannerItem.getProtectionData(drops.get(0).m_32055_()).owner());
    }

    @Test
    void onClaimedLandOnlyTheProtectionsOwnerMayUseWorksiteChests() {
        StandInLauncher host = StandInLauncher.start();
        ServerPlayer owner = host.login("Warden");
        ServerPlayer stranger = host.login("Drifter");
        ServerLevel level = host.server().m_129783_();

        // The stranger places a banner that carries the owner's protection: the claim stays the owner's.
        ItemStack stack = new ItemStack(GOTItems.BANNERS.get(GOTBannerType.REACH).get());
        // The protection written onto the stack names the owner, while the stranger is the one who
        // places it.
        GOTBannerItem.setProtectionData(stack, new GOTBannerProtection.Data(owner.m_20148_()));
        BlockPos banner = place(level, stranger, stack, new BlockPos(0, 63, 0));
        // The chest at offset (3, 0, 3) lies well inside the claim; the one 40 blocks away along x
        // lies outside it.
        BlockPos claimed = chestWithWheat(level, banner.m_7918_(3, 0, 3));
        BlockPos unclaimed = chestWithWheat(level, banner.m_7918_(40, 0, 0));

        // The stranger is refused at the claimed chest, and the owner's later take of 1 of the 4
        // wheat succeeds.
        assertFalse(GOTWorksiteInventoryService.consume(level, claimed, Items.f_42405_, 1, stranger.m_20148_()));
        assertTrue(GOTWorksiteInventoryService.consume(level, claimed, Items.f_42405_, 1, owner.m_20148_()));
        assertFalse(GOTWorksiteInventoryService.mayModify(level, claimed, stranger.m_20148_()));
        assertTrue(GOTWorksiteInventoryService.mayModify(level, claimed, owner.m_20148_()));
        // Outside the claim, anyone may take from a worksite chest.
        assertTrue(GOTWorksiteInventoryService.consume(level, unclaimed, Items.f_42405_, 1, stranger.m_20148_()));

        // Only a check that notifies tells the denied player.
        int ownerChat = owner.chat().size();
        int strangerChat = stranger.chat().size();
        // Every permission is checked. The owner is never denied, even when asked to notify. The
        // stranger is always denied, but without notice.
        for (GOTBannerPermission permission : GOTBannerPermission.values()) {
            assertFalse(GOTBannerProtection.isDenied(level, claimed, owner, permission, true));
            assertTrue(GOTBannerProtection.isDenied(level, claimed, stranger, permission, false));
        }
        assertEquals(strangerChat, stranger.chat().size());
        // One notifying check on the stranger adds the protection message at index strangerChat,
        // the first new entry.
        assertTrue(GOTBannerProtection.isDenied(level, claimed, stranger, GOTBannerPermission.CONTAINERS, true));
        assertEquals("This land is protected by a banner.", stranger.chat().get(strangerChat).getString());
        // The owner's notifying checks added nothing because he was never denied.
        assertEquals(ownerChat, owner.chat().size());

        // A banner set by code rather than placed by a player carries no protection and claims nothing.
        BlockPos bare = new BlockPos(200, 64, 200);
        level.m_7731_(bare, GOTBlocks.BANNER.get().m_49966_(), 3);
        // The block entity exists, so the empty claim comes from the missing protection data, not
        // from a missing entity.
        assertTrue(level.m_7702_(bare) instanceof GOTBannerBlockEntity);
        assertFalse(GOTBannerProtection.isClaimed(level, bare));
    }

    /**
     * Places a chest found through the block registry and puts 4 wheat into its slot 0. That
     * covers the two successful takes of 1 each.
     */
    private static BlockPos chestWithWheat(ServerLevel level, BlockPos pos) {
        level.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("minecraft", "chest")).m_49966_(), 3);
        ((Container) level.m_7702_(pos)).m_6836_(0, new ItemStack(Items.f_42405_, 4));
        return pos;
    }
}
