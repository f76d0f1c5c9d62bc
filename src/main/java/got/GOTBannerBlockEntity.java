/*
 * Holds the banner type and land protection of a placed banner. It saves the type by its id under
 * "BannerType" and the protection in its own saved form under "Protection", and restores both on
 * load.
 */
package got;

import got.claim.GOTBannerProtection;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class GOTBannerBlockEntity extends BlockEntity {
    @Nullable
    private GOTBannerType bannerType;
    @Nullable
    private GOTBannerProtection.Data protection;

    public GOTBannerBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.BANNER.get(), pos, state);
    }

    @Nullable
    public GOTBannerType bannerType() {
        return this.bannerType;
    }

    @Nullable
    public GOTBannerProtection.Data protection() {
        return this.protection;
    }

    /**
     * Both values are replaced together and either may be null; the save below then omits that
     * key.
     */
    public void setBanner(@Nullable GOTBannerType type, @Nullable GOTBannerProtection.Data data) {
        this.bannerType = type;
        this.protection = data;
        this.m_6596_();
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (this.bannerType != null) {
            tag.m_128359_("BannerType", this.bannerType.id());
        }
        if (this.protection != null) {
            tag.m_128365_("Protection", this.protection.save());
        }
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // byId returns null for any id that matches no type, so such a tag leaves the banner
        // without a type.
        this.bannerType = GOTBannerType.byId(tag.m_128461_("BannerType"));
        // The protection is loaded only when the key is present; otherwise it is cleared to null
        // rather than kept from before.
        this.protection = tag.m_128441_("Protection") ? GOTBannerProtection.Data.load(tag.m_128469_("Protection")) : null;
    }
}
