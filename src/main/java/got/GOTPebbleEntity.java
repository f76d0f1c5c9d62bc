/*
 * A thrown pebble projectile. On an entity hit, the server deals 3 damage as a thrown source
 * credited to the owner. It awards an achievement when that hit kills a large living entity for a
 * server-player owner. The pebble is removed on either kind of hit.
 */
package got;

import got.achievement.GOTAchievementHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class GOTPebbleEntity extends ThrowableItemProjectile {

	public GOTPebbleEntity(EntityType<? extends GOTPebbleEntity> type, Level level) {
		super(type, level);
	}

	public GOTPebbleEntity(Level level, LivingEntity owner) {
		super(GOTEntities.PEBBLE_PROJECTILE.get(), owner, level);
	}

	@Override
	protected Item m_7881_() {
		return GOTItems.PEBBLE.get();
	}

	@Override
	protected void m_5790_(EntityHitResult result) {
		super.m_5790_(result);
		if (!m_9236_().f_46443_) {
			// The kill check requires the hurt call to have succeeded and the target to be dead
			// afterwards. Large means a width of at least 1.4 or a height of at least 2.4.
			boolean hit = result.m_82443_().m_6469_(m_269291_().m_269390_(this, this.m_19749_()), 3f);
			if (hit && result.m_82443_() instanceof LivingEntity living && !living.m_6084_()
					&& this.m_19749_() instanceof ServerPlayer player
					&& (living.m_20205_() >= 1.4f || living.m_20206_() >= 2.4f)) {
				GOTAchievementHooks.award(player, "KILL_LARGE_MOB_WITH_SLINGSHOT");
			}
			this.m_146870_();
		}
	}

	@Override
	protected void m_8060_(BlockHitResult result) {
		super.m_8060_(result);
		// Block hits discard the pebble on both sides, while entity hits discard it only on the
		// server after the damage is applied.
		this.m_146870_();
	}
}
