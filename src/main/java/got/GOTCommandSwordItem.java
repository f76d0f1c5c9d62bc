/*
 * A sword item limited to stacks of one whose use action opens the Edoma command menu for the
 * holding server player through EdomaCommandSwordService.
 */
package got;

import got.npc.command.EdomaCommandSwordService;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;

public final class GOTCommandSwordItem extends SwordItem {

	public GOTCommandSwordItem(Properties properties) {
		// Iron tier with zero added damage and -2.4 attack speed; the stack size is set to 1 on
		// the properties before they reach the superclass.
		super(Tiers.IRON, 0, -2.4f, properties.m_41487_(1));
	}

	/** Open the Edoma command menu on the server, then swing the hand. */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		// The menu opens only on the logical server and only for a ServerPlayer, but the hand
		// swing and the sided success result also happen on the client.
		if (!level.f_46443_ && player instanceof ServerPlayer sp) {
			EdomaCommandSwordService.openMenu(sp, stack, hand);
		}
		player.m_21011_(hand, true);
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}

	@Override
	public boolean m_41465_() {
		return false;
	}
}
