/*
 * Makes a sling fire a pebble projectile, taking ammunition from the first pebble stack in the
 * player's inventory and using one pebble per shot.
 */
package got;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GOTSlingItem extends Item {

	public GOTSlingItem(Properties props) {
		super(props);
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack sling = player.m_21120_(hand);
		ItemStack pebbles = findPebbles(player.m_150109_());
		// Instant-build players may shoot with no pebbles and never spend any.
		boolean free = player.m_150110_().f_35937_;
		// Without a pebble only a player who can instantly build may shoot.
		if (pebbles.m_41619_() && !free) {
			return InteractionResultHolder.m_19100_(sling);
		}
		if (!level.f_46443_) {
			GOTPebbleEntity pebble = new GOTPebbleEntity(level, player);
			// Aims along the player's pitch and yaw before the projectile is added to the level.
			pebble.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, 1.5f, 1f);
			level.m_7967_(pebble);
		}
		if (!free) {
			pebbles.m_41774_(1);
		}
		return InteractionResultHolder.m_19092_(sling, level.f_46443_);
	}

	private static ItemStack findPebbles(Inventory inventory) {
		// Slots are scanned in index order, so the lowest-index pebble stack is spent first. If
		// none is found, the empty stack comes back, which the caller treats as having no
		// ammunition.
		for (int i = 0; i < inventory.m_6643_(); i++) {
			ItemStack stack = inventory.m_8020_(i);
			if (stack.m_150930_(GOTItems.PEBBLE.get())) {
				return stack;
			}
		}
		return ItemStack.f_41583_;
	}
}
