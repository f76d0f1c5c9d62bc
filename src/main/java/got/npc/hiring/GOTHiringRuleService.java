package got.npc.hiring;

import got.conquest.economy.GOTCoinPaymentPlan;
import got.economy.GOTCoinValueService;
import got.npc.GOTNpcRole;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Which NPCs can be hired and for how much, and the payment that hires one. */
public final class GOTHiringRuleService {
    /** Coins are taken from the main inventory and hotbar only. */
    private static final int WALLET_SLOTS = 36;

    private GOTHiringRuleService() {
    }

    public record HireResult(boolean success, String message, @Nullable GOTHireDefinition definition) {
    }

    /** The entity's hire definition, whether or not it is hired now. */
    @Nullable
    public static GOTHireDefinition definitionFor(Entity entity) {
        return definitionFor(entity, false);
    }

    /** With forHire set, null also for an NPC that is dead or already hired. */
    @Nullable
    public static GOTHireDefinition definitionFor(Entity entity, boolean forHire) {
        if (entity == null) {
            return null;
        }
        if (forHire && (!entity.m_6084_() || GOTHiredData.isHired(entity))) {
            return null;
        }
        return GOTHiringRoleResolver.role(entity).map(GOTNpcRole::hireDefinition).orElse(null);
    }

    /**
     * Pays the definition's cost from the player's coins (change is given back) and marks the NPC
     * hired by the player. Nothing is taken when the coins fall short.
     */
    public static HireResult hire(ServerPlayer player, Entity entity) {
        GOTHireDefinition definition = definitionFor(entity, true);
        if (definition == null) {
            return new HireResult(false, "This NPC cannot be hired.", null);
        }
        Inventory inventory = player.m_150109_();
        Map<Item, Integer> denominations = GOTCoinValueService.denominationsDescending();
        List<Integer> slots = new ArrayList<>();
        List<GOTCoinPaymentPlan.Coin> coins = new ArrayList<>();
        for (int slot = 0; slot < Math.min(WALLET_SLOTS, inventory.m_6643_()); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            Integer value = denominations.get(stack.m_41720_());
            if (!stack.m_41619_() && value != null) {
                slots.add(slot);
                coins.add(new GOTCoinPaymentPlan.Coin(value, stack.m_41613_()));
            }
        }
        GOTCoinPaymentPlan.Withdrawal withdrawal = GOTCoinPaymentPlan.withdraw(coins, definition.cost());
        if (withdrawal == null) {
            return new HireResult(false, "Hiring this NPC costs " + definition.cost() + " coins; you have "
                    + GOTCoinPaymentPlan.total(coins) + ".", definition);
        }
        for (GOTCoinPaymentPlan.Take take : withdrawal.takes()) {
            inventory.m_7407_(slots.get(take.slot()), take.count());
        }
        if (withdrawal.change() > 0) {
            GOTCoinValueService.give(player, withdrawal.change());
        }
        GOTHiredData.hire(entity, player.m_20148_(), definition.task());
        return new HireResult(true, "Hired for " + definition.cost() + " coins.", definition);
    }
}
