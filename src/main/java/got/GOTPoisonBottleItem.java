/*
 * A poison bottle with three uses. With an unpoisoned drink in the other hand, using it poisons
 * that drink. Used on a filled, unpoisoned placed drink vessel, it poisons the vessel's drink.
 * Otherwise the player drinks it over 32 ticks and receives a 300-tick effect. Each path costs one
 * bottle and returns an empty bottle, except in creative mode, where nothing is consumed. Crafting
 * with it also leaves an empty bottle behind.
 */
package got;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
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
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class GOTPoisonBottleItem extends Item {

	public GOTPoisonBottleItem(Properties properties) {
		super(properties);
	}

	@Override
	public UseAnim m_6164_(ItemStack stack) {
		return UseAnim.DRINK;
	}

	@Override
	public int m_8105_(ItemStack stack) {
		return 32;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		InteractionHand otherHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
		ItemStack otherStack = player.m_21120_(otherHand);
		// The off-hand drink check runs before drinking, so holding an unpoisoned drink in the
		// other hand always poisons it instead of starting the drink animation.
		if (otherStack.m_41720_() instanceof GOTDrinkItem && !GOTDrinkItem.isPoisoned(otherStack)) {
			if (!level.f_46443_) {
				GOTDrinkItem.setPoisoned(otherStack, true);
				consumeBottle(player, hand, player.m_21120_(hand));
			}
			return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
		}
		// With no drink to poison, the bottle starts being drunk at once, and the result comes
		// back through the finish handler.
		return ItemUtils.m_150959_(level, player, hand);
	}

	@Override
	public InteractionResult m_6225_(UseOnContext context) {
		Level level = context.m_43725_();
		if (level.m_7702_(context.m_8083_()) instanceof PlacedDrinkVesselBlockEntity vessel
				&& vessel.isFilled() && !GOTDrinkItem.isPoisoned(vessel.getDrink())) {
			if (!level.f_46443_) {
				// The vessel's drink is copied, poisoned and set back, rather than changing the
				// stack the vessel holds in place.
				ItemStack poisoned = vessel.getDrink().m_41777_();
				GOTDrinkItem.setPoisoned(poisoned, true);
				vessel.setDrink(poisoned);
				Player player = context.m_43723_();
				if (player != null) {
					consumeBottle(player, context.m_43724_(), context.m_43722_());
				}
			}
			return InteractionResult.m_19078_(level.f_46443_);
		}
		return InteractionResult.PASS;
	}

	@Override
	public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
		if (!level.f_46443_) {
			entity.m_7292_(new MobEffectInstance(MobEffects.f_19614_, 300, 0));
		}
		// Creative players get the effect but keep the bottle unchanged.
		if (entity instanceof Player player && player.m_150110_().f_35937_) {
			return stack;
		}
		stack.m_41774_(1);
		ItemStack empty = new ItemStack(Items.f_42590_);
		// The last bottle is replaced by the empty bottle in hand. Otherwise the empty bottle goes
		// to the inventory, or is dropped when the inventory is full.
		if (stack.m_41619_()) {
			return empty;
		}
		if (entity instanceof Player player && !player.m_150109_().m_36054_(empty)) {
			player.m_36176_(empty, false);
		}
		return stack;
	}

	@Override
	public boolean hasCraftingRemainingItem(ItemStack stack) {
		return true;
	}

	@Override
	public ItemStack getCraftingRemainingItem(ItemStack stack) {
		return new ItemStack(Items.f_42590_);
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		tooltip.add(Component.m_237115_("tooltip.got.bottle_poison").m_130940_(ChatFormatting.DARK_RED));
	}

	/**
	 * Works like the finish handler but for a hand. When the poison stack runs out, the empty
	 * bottle is put straight into that hand, so the player is not left empty-handed.
	 */
	private static void consumeBottle(Player player, InteractionHand hand, ItemStack poison) {
		if (player.m_150110_().f_35937_) {
			return;
		}
		poison.m_41774_(1);
		ItemStack empty = new ItemStack(Items.f_42590_);
		if (poison.m_41619_()) {
			player.m_21008_(hand, empty);
		} else if (!player.m_150109_().m_36054_(empty)) {
			player.m_36176_(empty, false);
		}
	}
}
