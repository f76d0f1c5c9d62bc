/*
 * A spear item that is charged like a bow and, on release, throws a GOTLegacySpearEntity. The use
 * action only starts the hold, and all of the work happens in the release handler. That handler
 * turns the held time into a power value. The server then spawns a one-item copy of the spear with
 * damage scaled from the tier. Each thrower who is not in creative mode loses one item from the
 * stack.
 */
package got;

import got.achievement.GOTAchievementHooks;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class GOTLegacySpearItem extends SwordItem {

	private final Tier tier;

	public GOTLegacySpearItem(Tier tier, Properties props) {
		super(tier, 2, -2.8f, props);
		this.tier = tier;
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.BOW;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return 72000;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		player.m_6672_(hand);
		return InteractionResultHolder.m_19096_(player.m_21120_(hand));
	}

	/** Spawn a legacy spear entity using bow-style release timing and GOT spear damage. */
	@Override
	public void m_5551_(ItemStack stack, Level level, LivingEntity user, int timeLeft) {
		if (!(user instanceof Player player)) {
			return;
		}
		// The use duration is 72000, so the ticks held are 72000 minus the ticks left. Holding for
		// under 2 ticks (power below 0.1) throws nothing.
		int usedTicks = m_8105_(stack) - timeLeft;
		float power = usedTicks / 20f;
		if (power < 0.1f) {
			return;
		}
		// Bow-style curve: 10 ticks gives 0.5, then (0.25 + 1) / 3 ≈ 0.417. Twenty or more ticks
		// caps the power at 1.
		power = Math.min(1f, (power * power + power * 2f) / 3f);

		if (!level.f_46443_) {
			ItemStack spearStack = stack.m_41777_();
			spearStack.m_41764_(1);
			float legacyDamage = this.tier.m_6631_() + 3f;
			// The power is floored at 0.75, so weak throws still deal most of the damage. For
			// example, a tier bonus of 2 gives 5 × 0.7 × 0.75 = 2.625.
			float spearDamage = legacyDamage * 0.7f * Math.max(0.75f, power);
			GOTLegacySpearEntity spear = new GOTLegacySpearEntity(level, player, spearStack, spearDamage);
			spear.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, power * 2f, 1f);
			level.m_7967_(spear);
			level.m_5594_(null, player.m_20183_(), SoundEvents.f_11687_, SoundSource.PLAYERS, 1f, 0.75f + power * 0.35f);
			if (player instanceof ServerPlayer sp) {
				GOTAchievementHooks.award(sp, "USE_SPEAR");
			}
		}

		// The shrink runs on both sides, so the client's stack agrees with the server's without
		// waiting for a sync.
		if (!player.m_150110_().f_35937_) {
			stack.m_41774_(1);
		}
	}
}
