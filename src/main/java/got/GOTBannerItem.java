/*
 * Reads and writes what a banner stack carries. The type is fixed by which GOTBannerItem instance
 * the stack holds, while the protection is a compound under one NBT key. getProtectionData reads
 * that compound, and setProtectionData writes or removes it.
 */
package got;

import got.claim.GOTBannerProtection;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * A faction banner. The item is its type; the protection it claims land with is kept in NBT.
 */
public final class GOTBannerItem extends BlockItem {
    private static final String PROTECTION = "BannerProtection";

    private final GOTBannerType bannerType;

    public GOTBannerItem(Block block, GOTBannerType bannerType, Item.Properties properties) {
        super(block, properties);
        this.bannerType = bannerType;
    }

    @Nullable
    public static GOTBannerType getBannerType(ItemStack stack) {
        // Any other item gives null, which GOTBannerBlock passes on as a banner with no type.
        return stack.m_41720_() instanceof GOTBannerItem banner ? banner.bannerType : null;
    }

    @Nullable
    public static GOTBannerProtection.Data getProtectionData(ItemStack stack) {
        // No compound under the key means an unclaimed banner, returned as null.
        CompoundTag tag = stack.m_41737_(PROTECTION);
        return tag == null ? null : GOTBannerProtection.Data.load(tag);
    }

    /**
     * Null clears the protection, leaving a blank banner.
     */
    public static void setProtectionData(ItemStack stack, @Nullable GOTBannerProtection.Data data) {
        if (data != null) {
            stack.m_41784_().m_128365_(PROTECTION, data.save());
        } else if (stack.m_41783_() != null) {
            stack.m_41783_().m_128473_(PROTECTION);
        }
    }
}
