package got;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class GOTLegacySpearEntity extends ThrowableItemProjectile {

	private float damage;

	public GOTLegacySpearEntity(EntityType<? extends GOTLegacySpearEntity> type, Level level) {
		super(type, level);
	}

	public GOTLegacySpearEntity(Level level, Player thrower, ItemStack spear, float damage) {
		super(GOTEntities.SPEAR.get(), thrower, level);
		this.m_37446_(spear);
		this.damage = damage;
	}

	// The thrown stack lives in the host's item slot, which a reloaded or client copy keeps; this
	// item only stands in when that slot is empty.
	@Override
	protected Item m_7881_() {
		return GOTItems.IRON_SPEAR.get();
	}

	@Override
	protected void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128347_("Damage", this.damage);
	}

	@Override
	protected void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.damage = (float) tag.m_128459_("Damage");
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		if (!m_9236_().f_46443_) {
			result.m_82443_().m_6469_(m_269291_().m_269390_(this, this.m_19749_()), this.damage);
			drop();
		}
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		super.m_8060_(result);
		if (!m_9236_().f_46443_) {
			drop();
		}
	}

	// The spear lies where it landed as its item, for anyone to pick up.
	private void drop() {
		m_9236_().m_7967_(new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), m_7846_().m_41777_()));
		this.m_146870_();
	}
}
