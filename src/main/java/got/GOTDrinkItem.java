/*
 * Makes a drink that is used with the DRINK animation and a use duration of 32, poisons its
 * drinker when the stack is flagged, and can be set down on a block top as a placed vessel. The
 * poison flag and the vessel name live in the stack's tag under two keys. The static helpers,
 * which other code calls to mark drinks, read and write them.
 */
package got;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A drink. The poison mark and the vessel it is served in live in the stack's NBT.
 */
public class GOTDrinkItem extends Item {
    private static final String POISONED = "GOTDrinkPoisoned";
    private static final String VESSEL = "DrinkVessel";

    public GOTDrinkItem(Item.Properties properties) {
        super(properties);
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    public int m_8105_(ItemStack stack) {
        return 32;
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    /**
     * A poisoned drink poisons its drinker as the poison bottle does.
     */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // A MobEffectInstance of 300 with amplifier 0 lasts 300 ticks at the effect's lowest
        // level, and it is added only where level.f_46443_ is false.
        if (!level.f_46443_ && isPoisoned(stack)) {
            entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 0));
        }
        // The stack shrinks by one unless the drinker is a player with the f_35937_ ability set; a
        // non-player always uses one up. The same stack is returned, so an emptied one is not
        // swapped for a container.
        if (!(entity instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41774_(1);
        }
        return stack;
    }

    /**
     * Used on the top of a block, one drink is set down there in a vessel.
     */
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The target is the space above the clicked block, so a drink used on a table's top goes
        // into the block over it.
        BlockPos pos = context.m_8083_().m_7494_();
        // The item passes unless the top face was hit and the space above answers true to
        // m_247087_, leaving other handling to run.
        if (context.m_43719_() != Direction.UP || !level.m_8055_(pos).m_247087_()) {
            return InteractionResult.PASS;
        }
        if (!level.f_46443_) {
            // The block is set before its entity is looked up, since the entity exists only once
            // the vessel block is there. Flag 3 both updates neighbours and sends the change to
            // clients.
            level.m_7731_(pos, GOTBlocks.DRINK_VESSEL.get().m_49966_(), 3);
            if (level.m_7702_(pos) instanceof PlacedDrinkVesselBlockEntity vessel) {
                // The vessel gets its drink before the held stack is shrunk below, so it is read
                // while the count is still intact.
                vessel.setDrink(context.m_43722_().m_255036_(1));
            }
            Player player = context.m_43723_();
            // A use with no player also takes one drink from the stack.
            if (player == null || !player.m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    public static boolean isPoisoned(ItemStack stack) {
        // A stack with no tag at all is never poisoned.
        return stack.m_41783_() != null && stack.m_41783_().m_128471_(POISONED);
    }

    public static void setPoisoned(ItemStack stack, boolean poisoned) {
        // false is written as well, so clearing the mark leaves the key in place rather than
        // removing it.
        stack.m_41784_().m_128379_(POISONED, poisoned);
    }

    /**
     * A drink with no vessel set is in a mug.
     */
    public static GOTDrinkVessel getVessel(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // byName throws for a stored name that no vessel has, so the key must hold only
        // serializedName values, as setVessel writes them.
        return tag != null && tag.m_128441_(VESSEL) ? GOTDrinkVessel.byName(tag.m_128461_(VESSEL)) : GOTDrinkVessel.MUG;
    }

    public static void setVessel(ItemStack stack, GOTDrinkVessel vessel) {
        // Stored by lower-case name, for example GOBLET as "goblet", which getVessel maps back
        // through byName.
        stack.m_41784_().m_128359_(VESSEL, vessel.serializedName());
    }
}
