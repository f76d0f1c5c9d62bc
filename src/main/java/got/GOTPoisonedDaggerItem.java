/*
 * A fast sword that adds the standard poison from GOTLegacyCombatEffects to every target it hits
 * on the server.
 */
package got;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tier;

public final class GOTPoisonedDaggerItem extends SwordItem {

	public GOTPoisonedDaggerItem(Tier tier, Properties props) {
		super(tier, 0, -1.7f, props);
	}

	@Override
	public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
		// The superclass hit logic runs first, and its result is returned unchanged after the
		// poison is applied.
		boolean result = super.m_7579_(stack, target, attacker);
		if (!target.m_9236_().f_46443_) {
			GOTLegacyCombatEffects.applyStandardPoison(target);
		}
		return result;
	}
}
