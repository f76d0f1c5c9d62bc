/*
 * Keeps one equipment tier per pact for each of melee, armor and ranged, raises it when a manager
 * spends a Smith's Scroll at a smithy, and writes matching smithing modifiers onto the gear of
 * hired soldiers. applyBestScroll checks the level type, smithy access, pact membership and
 * management rights in turn. It then scans the player's item list for the best scroll, saves the
 * new tier in the conquest saved data and refreshes every hired soldier it can find in a loaded
 * level. tierFor turns a scroll's modifier into a tier and modifierFor turns a tier back into a
 * modifier.
 */
package got.conquest.military;

import got.GOTItems;
import got.GOTSmithScrollItem;
import got.GOTSmithingModifier;
import got.GOTSmithingModifierData;
import got.conquest.GOTConquestSavedData;
import got.conquest.settlement.GOTSettlementAccessService;
import got.conquest.workforce.GOTWorksiteType;
import got.pact.GOTPact;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class GOTMilitaryEquipmentService {
    private GOTMilitaryEquipmentService() {
    }

    /**
     * Outcome of an upgrade attempt: the message is meant for the player, and tier is the new tier
     * on success and always 0 on failure.
     */
    public record UpgradeResult(boolean success, String message, int tier) {
        public static UpgradeResult ok(String message, int tier) {
            return new UpgradeResult(true, message, tier);
        }

        public static UpgradeResult fail(String message) {
            return new UpgradeResult(false, message, 0);
        }
    }

    /**
     * Null state or kind reads as tier 0, the same as a pact that has never upgraded.
     */
    public static int tier(GOTPactMilitaryState state, GOTMilitaryEquipmentUpgrade kind) {
        if (state == null || kind == null) {
            return 0;
        }
        return switch (kind) {
            case MELEE -> state.meleeEquipmentTier();
            case ARMOR -> state.armorEquipmentTier();
            case RANGED -> state.rangedEquipmentTier();
        };
    }

    public static UpgradeResult applyBestScroll(ServerPlayer player, BlockPos smithyPos, GOTMilitaryEquipmentUpgrade kind) {
        if (player == null || kind == null) {
            return UpgradeResult.fail("Invalid military equipment upgrade.");
        }
        // The level type and facility access are checked before the pact lookup, so a player
        // outside any pact who is also out of reach gets the access message, not the pact message.
        if (!(player.m_9236_() instanceof ServerLevel)
                || !GOTSettlementAccessService.canAccessFacility(player, smithyPos, GOTWorksiteType.SMITHY)) {
            return UpgradeResult.fail("Use a Blacksmith marker directly or through an upgraded Town Hall.");
        }
        GOTPact pact = GOTSettlementAccessService.pact(player);
        if (pact == null) {
            return UpgradeResult.fail("You are not in a Pact.");
        }
        if (!GOTSettlementAccessService.canManageAt(player, smithyPos)) {
            return UpgradeResult.fail("Only the Pact owner/admins may upgrade military equipment.");
        }
        GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(player.f_8924_, pact.id());
        int current = tier(state, kind);
        // The loop keeps the lowest tier that is still above the current one, so upgrades go up
        // one step when possible; with current tier 1 and scrolls of tiers 3 and 2 held, tier 2 is
        // chosen and the tier-3 scroll is kept.
        int bestSlot = -1;
        // Starting at Integer.MAX_VALUE means the first qualifying scroll always wins the
        // comparison; bestSlot stays -1 if none qualifies.
        int bestTier = Integer.MAX_VALUE;
        GOTSmithingModifier chosen = null;
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            if (stack.m_41619_() || stack.m_41720_() != GOTItems.SMITH_SCROLL.get()) {
                continue;
            }
            // A scroll with no modifier gives null, tierFor returns 0, and 0 can never be above a
            // current tier, so such a scroll is never picked.
            GOTSmithingModifier mod = GOTSmithScrollItem.getModifier(stack).orElse(null);
            int t = tierFor(kind, mod);
            // Strict comparisons mean that when two slots hold the same tier, the earlier slot is
            // used.
            if (t > current && t < bestTier) {
                bestTier = t;
                bestSlot = i;
                chosen = mod;
            }
        }
        if (bestSlot < 0 || chosen == null) {
            return UpgradeResult.fail("You do not have a higher-tier " + kind.displayName() + " Smith's Scroll.");
        }
        // The stack is read again from bestSlot instead of being kept from the loop; only that
        // slot is changed.
        ItemStack stack = player.m_150109_().f_35974_.get(bestSlot);
        stack.m_41774_(1);
        player.m_150109_().m_6596_();
        // applyToLoadedHired takes no tier argument and reads the state again through
        // militaryOrCreate, so the save has to happen before it.
        GOTConquestSavedData.get(player.f_8924_)
                .upgradeMilitaryEquipment(pact.id(), kind, bestTier, player.f_8924_.m_129783_().m_46467_());
        applyToLoadedHired(player.f_8924_, pact.id());
        return UpgradeResult.ok(kind.displayName() + " equipment upgraded to tier " + bestTier + ".", bestTier);
    }

    /**
     * Only modifiers of the matching family count; for example PROTECT_2 checked against MELEE
     * gives 0, so a scroll for the wrong kind is never chosen.
     */
    public static int tierFor(GOTMilitaryEquipmentUpgrade kind, GOTSmithingModifier modifier) {
        if (kind == null || modifier == null) {
            return 0;
        }
        return switch (kind) {
            case MELEE -> switch (modifier) {
                case STRONG_1 -> 1;
                case STRONG_2 -> 2;
                case STRONG_3 -> 3;
                case STRONG_4 -> 4;
                default -> 0;
            };
            case ARMOR -> switch (modifier) {
                case PROTECT_1 -> 1;
                case PROTECT_2 -> 2;
                default -> 0;
            };
            case RANGED -> switch (modifier) {
                case RANGED_STRONG_1 -> 1;
                case RANGED_STRONG_2 -> 2;
                case RANGED_STRONG_3 -> 3;
                default -> 0;
            };
        };
    }

    /**
     * Entities that are not LivingEntity are ignored. A tier of 0 gives a null modifier, and in
     * that case the item's existing modifiers for that family are left untouched.
     */
    public static void applyToEntity(MinecraftServer server, UUID pactId, Entity entity) {
        if (server == null || pactId == null || !(entity instanceof LivingEntity living)) {
            return;
        }
        GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(server, pactId);
        GOTSmithingModifier melee = modifierFor(GOTMilitaryEquipmentUpgrade.MELEE, state.meleeEquipmentTier());
        GOTSmithingModifier armor = modifierFor(GOTMilitaryEquipmentUpgrade.ARMOR, state.armorEquipmentTier());
        GOTSmithingModifier ranged = modifierFor(GOTMilitaryEquipmentUpgrade.RANGED, state.rangedEquipmentTier());
        if (melee != null) {
            // The m_21205_ stack is offered both the damage and the ranged-damage families, and
            // the m_21206_ stack only the ranged one; canApply inside setFamily decides whether
            // each one lands.
            setFamily(living.m_21205_(), GOTSmithingModifier.Family.DAMAGE, melee);
        }
        if (ranged != null) {
            setFamily(living.m_21205_(), GOTSmithingModifier.Family.RANGED_DAMAGE, ranged);
            setFamily(living.m_21206_(), GOTSmithingModifier.Family.RANGED_DAMAGE, ranged);
        }
        if (armor != null) {
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                setFamily(living.m_6844_(slot), GOTSmithingModifier.Family.PROTECT, armor);
            }
        }
    }

    /**
     * For each hired soldier, the loaded levels are searched in turn until one returns an entity
     * for its id; soldiers that no level returns are skipped and keep their old gear.
     */
    private static void applyToLoadedHired(MinecraftServer server, UUID pactId) {
        GOTPactMilitaryState state = GOTPactMilitaryService.militaryOrCreate(server, pactId);
        for (GOTPactMilitaryState.HiredSoldier soldier : state.hiredSoldiers()) {
            Entity e = null;
            for (ServerLevel level : server.m_129785_()) {
                e = level.m_8791_(soldier.entityId());
                if (e != null) {
                    break;
                }
            }
            if (e != null) {
                applyToEntity(server, pactId, e);
            }
        }
    }

    /**
     * Removes every existing modifier of the same family and then appends the new one, so running
     * it again leaves one modifier per family; an item with STRONG_2 and PROTECT_1 given STRONG_3
     * ends with PROTECT_1 and STRONG_3.
     */
    private static void setFamily(ItemStack stack, GOTSmithingModifier.Family family, GOTSmithingModifier modifier) {
        if (stack == null || stack.m_41619_() || modifier == null || !modifier.canApply(stack)) {
            return;
        }
        List<GOTSmithingModifier> list = new ArrayList<>();
        for (GOTSmithingModifier existing : GOTSmithingModifierData.getModifiers(stack)) {
            if (existing.family() != family) {
                list.add(existing);
            }
        }
        list.add(modifier);
        GOTSmithingModifierData.set(stack, list);
    }

    /**
     * The inverse of tierFor, clamped to each kind's highest tier: melee tier 7 gives STRONG_4,
     * armor tier 5 gives PROTECT_2 and ranged tier 9 gives RANGED_STRONG_3; a tier of 0 or below
     * gives null.
     */
    public static GOTSmithingModifier modifierFor(GOTMilitaryEquipmentUpgrade kind, int tier) {
        if (tier <= 0 || kind == null) {
            return null;
        }
        return switch (kind) {
            case MELEE -> switch (Math.min(4, tier)) {
                case 1 -> GOTSmithingModifier.STRONG_1;
                case 2 -> GOTSmithingModifier.STRONG_2;
                case 3 -> GOTSmithingModifier.STRONG_3;
                default -> GOTSmithingModifier.STRONG_4;
            };
            case ARMOR -> tier >= 2 ? GOTSmithingModifier.PROTECT_2 : GOTSmithingModifier.PROTECT_1;
            case RANGED -> switch (Math.min(3, tier)) {
                case 1 -> GOTSmithingModifier.RANGED_STRONG_1;
                case 2 -> GOTSmithingModifier.RANGED_STRONG_2;
                default -> GOTSmithingModifier.RANGED_STRONG_3;
            };
        };
    }
}
