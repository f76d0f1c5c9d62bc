/*
 * Moves a banner's type and land protection between a GOTBannerItem stack and the
 * GOTBannerBlockEntity at the block's position. On placement, the stack's protection, or a new one
 * for the placing player, goes to setBanner with the type. On breaking, the entity's type picks
 * the item from GOTItems.BANNERS and its protection is written back onto that stack.
 */
package got;

import got.claim.GOTBannerProtection;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class GOTBannerBlock extends BaseEntityBlock {
    public GOTBannerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new GOTBannerBlockEntity(pos, state);
    }

    /**
     * BaseEntityBlock's default render shape is INVISIBLE, so returning MODEL lets the block's
     * model be drawn.
     */
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);
        // Nothing is stored when level.f_46443_ is set, or when the block entity at pos is missing
        // or of another class.
        if (!level.f_46443_ && level.m_7702_(pos) instanceof GOTBannerBlockEntity banner) {
            GOTBannerProtection.Data protection = GOTBannerItem.getProtectionData(stack);
            // A blank banner placed by a player claims the land for that player; a protected one
            // keeps its owner whoever places it.
            if (protection == null && placer instanceof Player player) {
                protection = new GOTBannerProtection.Data(player.m_20148_());
            }
            // getBannerType gives null when the stack's item is not a GOTBannerItem; the entity
            // then holds no type, and breaking it drops nothing.
            banner.setBanner(GOTBannerItem.getBannerType(stack), protection);
        }
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        // A player breaking a banner gets back its own type's item, carrying its protection.
        if (!level.f_46443_ && !player.m_7500_() && level.m_7702_(pos) instanceof GOTBannerBlockEntity banner && banner.bannerType() != null) {
            ItemStack stack = new ItemStack(GOTItems.BANNERS.get(banner.bannerType()).get());
            // A null protection leaves the new stack blank, since setProtectionData then only
            // removes a tag that a fresh stack lacks.
            GOTBannerItem.setProtectionData(stack, banner.protection());
            Block.m_49840_(level, pos, stack);
        }
        super.m_5707_(level, pos, state, player);
    }
}
