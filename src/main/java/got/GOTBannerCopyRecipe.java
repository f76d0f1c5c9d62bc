/*
 * Defines a crafting recipe over banner items that copies one banner's protection data onto blank
 * banners of the same type. matches and assemble both run the same grid scan in assembleInternal,
 * which returns null for a grid that does not fit. The Container overloads cast and delegate to
 * them. With blanks present the output is the protected banner with count blanks plus one; alone,
 * it yields one banner with protection cleared.
 */
package got;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

public final class GOTBannerCopyRecipe extends CustomRecipe {
    public GOTBannerCopyRecipe(ResourceLocation id, CraftingBookCategory category) {
        super(id, category);
    }

    public boolean matches(CraftingContainer inv, Level world) {
        // A null from the shared scan means the grid does not fit.
        return assembleInternal(inv) != null;
    }

    public ItemStack assemble(CraftingContainer inv, RegistryAccess registryAccess) {
        ItemStack internal = assembleInternal(inv);
        // Maps null to the ItemStack.f_41583_ constant so callers never receive null.
        return internal == null ? ItemStack.f_41583_ : internal;
    }

    /**
     * Copies the protection data of a single protected banner onto all blank banners of the same type,
     * or clears it when the protected banner is crafted alone.
     */
    @Nullable
    private static ItemStack assembleInternal(CraftingContainer inv) {
        ItemStack protectedBanner = ItemStack.f_41583_;
        GOTBannerType type = null;
        int emptyCount = 0;
        int bannerCount = 0;

        for (int i = 0; i < inv.m_6643_(); ++i) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_41619_())
                continue;

            // Any non-banner item rejects the whole grid.
            if (!(stack.m_41720_() instanceof GOTBannerItem))
                return null;

            ++bannerCount;
            GOTBannerType stackType = GOTBannerItem.getBannerType(stack);
            // The first banner found fixes the type that every later banner must share.
            if (type == null) {
                type = stackType;
            }
            if (stackType != type)
                return null;

            if (GOTBannerItem.getProtectionData(stack) != null) {
                // A second protected banner rejects the grid, so there is only one source of
                // protection data.
                if (!protectedBanner.m_41619_())
                    return null;

                protectedBanner = stack;
            } else {
                ++emptyCount;
            }
        }
        if (bannerCount == 0 || protectedBanner.m_41619_())
            return null;

        ItemStack ret = protectedBanner.m_41777_();
        if (emptyCount == 0) {
            ret.m_41764_(1);
            GOTBannerItem.setProtectionData(ret, null);
        } else {
            // For example, one protected banner plus three blanks yields four banners, each
            // carrying the copied protection data.
            ret.m_41764_(emptyCount + 1);
        }
        return ret;
    }

    @Override
    public boolean m_8004_(int width, int height) {
        // Fits any grid with at least one slot.
        return width * height >= 1;
    }

    public RecipeSerializer<?> m_7707_() {
        return GOTRecipes.BANNER_COPY.get();
    }

    @Override
    public ItemStack m_5874_(Container container, RegistryAccess access) {
        // The cast requires callers to pass a CraftingContainer.
        return assemble((CraftingContainer) container, access);
    }

    @Override
    public boolean m_5818_(Container container, Level level) {
        return matches((CraftingContainer) container, level);
    }
}
