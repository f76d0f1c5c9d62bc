/*
 * Gives a living target the vanilla poison effect through one static helper; the class holds no
 * state and cannot be instantiated.
 */
package got;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;

public final class GOTLegacyCombatEffects {
	private GOTLegacyCombatEffects() {}

	/** Poison I for five seconds. */
	public static void applyStandardPoison(LivingEntity target) {
		target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 100, 0));
	}
}
