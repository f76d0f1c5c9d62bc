/*
 * Makes a horn that stacks to one, whose use opens the mode picker screen on the client side and
 * does nothing else on the server side.
 */
package got;

import got.client.gui.GOTGuiCommandHorn;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/** Opens the horn's mode picker on the client; the chosen mode is run on the server. */
public final class GOTCommandHornItem extends Item {
    public GOTCommandHornItem(Properties properties) {
        // m_41487_(1) is applied on top of whatever properties the caller passes, so the
        // registration in GOTItems need not set it.
        super(properties.m_41487_(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        if (level.f_46443_) {
            // DistExecutor keeps the GUI class from being loaded on a dedicated server, where the
            // nested supplier is never called.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> GOTGuiCommandHorn.open(hand));
        }
        // The held stack is returned unchanged on both sides; only the level.f_46443_ flag given
        // to m_19092_ differs.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }
}
