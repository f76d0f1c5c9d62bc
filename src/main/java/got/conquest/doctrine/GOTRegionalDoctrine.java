/*
 * Maps a faction id string to fixed per-faction multipliers for health, damage, upkeep, training
 * time, production and payouts. Ids are trimmed and lower-cased first, and an unknown id resolves
 * to UNALIGNED, which falls to the 1.0 default in every switch. scaleDeterministic turns a
 * fractional multiplier into whole units, using a hash of the day, a position and the multiplier
 * instead of a random source. applyLiveMilitaryStats writes a max-health modifier and stores the
 * damage multiplier in the entity's persistent data. applyLiveDamageMultiplier later reads that
 * stored value when the entity deals damage, so a unit's damage changes only after
 * applyLiveMilitaryStats has run on it.
 */
package got.conquest.doctrine;

import got.faction.GOTFaction;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Canonical regional doctrine modifiers, keyed by faction id.
 *
 * <p>Randomised fractional yields are derived from {@code floor(gameTime / 24000)} and a salt, so the
 * same day and salt always give the same result.
 */
public final class GOTRegionalDoctrine {

    /**
     * Name-based UUID, so every call produces the same id. Re-applying stats removes the previous
     * health modifier by this id instead of stacking a new one.
     */
    private static final UUID HEALTH_UUID = UUID.nameUUIDFromBytes(
        "got:regional_doctrine_health".getBytes(StandardCharsets.UTF_8));
    /**
     * Only ever removed, never added, so entities that still carry the attack-damage modifier lose
     * it on their next stats refresh.
     */
    private static final UUID LEGACY_DAMAGE_UUID = UUID.nameUUIDFromBytes(
        "got:regional_doctrine_damage".getBytes(StandardCharsets.UTF_8));
    /**
     * Persistent-data key written by applyLiveMilitaryStats and read by applyLiveDamageMultiplier;
     * both must use the same string.
     */
    private static final String DAMAGE_MULTIPLIER_TAG = "GOTRegionalDoctrineDamageMultiplier";

    private GOTRegionalDoctrine() {
    }

    /**
     * For example, " North " becomes "north" before lookup. A null id becomes the empty string and
     * then UNALIGNED.
     */
    public static GOTFaction faction(String factionId) {
        return GOTFaction.byId(normalize(factionId)).orElse(GOTFaction.UNALIGNED);
    }

    public static double healthMultiplier(String factionId) {
        return switch (faction(factionId)) {
            case NORTH, ARRYN -> 1.05D;
            case STORMLANDS -> 1.10D;
            case RIVERLANDS -> 1.02D;
            default -> 1.0D;
        };
    }

    public static double damageMultiplier(String factionId) {
        return switch (faction(factionId)) {
            case NORTH, ARRYN -> 1.05D;
            case STORMLANDS -> 1.10D;
            default -> 1.0D;
        };
    }

    public static double upkeepMultiplier(String factionId) {
        return switch (faction(factionId)) {
            case NORTH, ARRYN -> 0.85D;
            case STORMLANDS -> 0.95D;
            case DORNE -> 0.40D;
            default -> 1.0D;
        };
    }

    public static double trainingTimeMultiplier(String factionId) {
        return switch (faction(factionId)) {
            case IRONBORN, WILDLING -> 0.80D;
            case STORMLANDS -> 1.05D;
            case DORNE -> 2.0D;
            default -> 1.0D;
        };
    }

    public static double oreProductionMultiplier(String factionId) {
        return faction(factionId) == GOTFaction.WESTERLANDS ? 1.10D : 1.0D;
    }

    public static double wheatProductionMultiplier(String factionId) {
        return faction(factionId) == GOTFaction.REACH ? 1.50D : 1.0D;
    }

    public static double gameMeatProductionMultiplier(String factionId) {
        return faction(factionId) == GOTFaction.RIVERLANDS ? 1.25D : 1.0D;
    }

    /**
     * Takes a resolved faction rather than an id; null is treated like an unlisted faction.
     */
    public static double sellingPayoutMultiplier(GOTFaction faction) {
        if (faction == null) return 1.0D;
        return switch (faction) {
            case WESTERLANDS -> 1.30D;
            case REACH -> 1.20D;
            default -> 1.0D;
        };
    }

    /**
     * Gathering is limited to IRONBORN and WILDLING, and raidingPayoutMultiplier keys off the same
     * check.
     */
    public static boolean militaryCanGather(String factionId) {
        GOTFaction faction = faction(factionId);
        return faction == GOTFaction.IRONBORN || faction == GOTFaction.WILDLING;
    }

    public static double raidingPayoutMultiplier(String factionId) {
        return militaryCanGather(factionId) ? 1.50D : 1.0D;
    }

    /**
     * Apply a positive multiplier deterministically. The integer part is always paid; the fractional
     * part is paid when a hash of the day, position and multiplier falls below it. No global RNG is used.
     */
    public static long scaleDeterministic(long base, double multiplier, long gameTime, BlockPos salt) {
        // A zero or negative base or multiplier always yields 0.
        if (base <= 0L || multiplier <= 0.0D) return 0L;
        double exact = (double) base * multiplier;
        long whole = (long) Math.floor(exact);
        double fraction = exact - whole;
        if (fraction <= 0.0D) return whole;
        // Worked example: base 3, multiplier 1.5 gives exact 4.5, whole 4, threshold 5000. The
        // result is 5 when the hashed value mod 10000 is below 5000, otherwise 4. The outcome is
        // fixed for a given day, position and multiplier. A null salt uses position 0.
        long day = Math.floorDiv(gameTime, 24_000L);
        long position = salt == null ? 0L : salt.m_121878_();
        // Mixing spreads the bits, so consecutive days or adjacent positions do not give
        // correlated outcomes.
        long hash = mix64(day ^ position ^ Double.doubleToLongBits(multiplier));
        // floorMod keeps the value in 0..9999 even when the hash is negative.
        long due = Math.floorMod(hash, 10_000L);
        long threshold = Math.round(fraction * 10_000.0D);
        return whole + (due < threshold ? 1L : 0L);
    }

    public static long trainingDayTicks(String factionId) {
        // For example, DORNE gives ceil(24000 × 2.0) = 48000 ticks and IRONBORN gives 19200. The
        // floor of 1 keeps the result positive.
        return Math.max(1L, (long) Math.ceil(24_000.0D * trainingTimeMultiplier(factionId)));
    }

    public static void applyLiveMilitaryStats(Entity entity, String factionId) {
        if (!(entity instanceof LivingEntity living)) return;
        double healthMultiplier = healthMultiplier(factionId);
        double damageMultiplier = damageMultiplier(factionId);

        AttributeInstance health = living.m_21051_(Attributes.f_22276_);
        if (health != null) {
            float current = living.m_21233_();
            // Keeps the health-to-max ratio across the change. For example, 10/20 health is 0.5;
            // with a new max of 22, health becomes 11. A zero max is treated as full health.
            float fraction = current <= 0.0F ? 1.0F : Math.max(0.0F, Math.min(1.0F, living.m_21223_() / current));
            health.m_22120_(HEALTH_UUID);
            if (healthMultiplier != 1.0D) {
                health.m_22125_(new AttributeModifier(
                    HEALTH_UUID,
                    "GOT regional military health",
                    healthMultiplier - 1.0D,
                    AttributeModifier.Operation.MULTIPLY_TOTAL));
            }
            // Never sets health below 1, so refreshing stats cannot kill the entity.
            living.m_21153_(Math.max(1.0F, living.m_21233_() * fraction));
        }

        // Drop the older attack-damage modifier; live damage is scaled in LivingHurtEvent from the stored tag.
        AttributeInstance damage = living.m_21051_(Attributes.f_22281_);
        if (damage != null) damage.m_22120_(LEGACY_DAMAGE_UUID);
        // A neutral multiplier removes the tag, which makes applyLiveDamageMultiplier fall back to
        // 1.0.
        if (damageMultiplier == 1.0D) {
            living.getPersistentData().m_128473_(DAMAGE_MULTIPLIER_TAG);
        } else {
            living.getPersistentData().m_128347_(DAMAGE_MULTIPLIER_TAG, damageMultiplier);
        }
    }

    public static float applyLiveDamageMultiplier(Entity attacker, float amount) {
        // Non-positive damage is passed through unchanged.
        if (attacker == null || amount <= 0.0F) return amount;
        double multiplier = attacker.getPersistentData().m_128441_(DAMAGE_MULTIPLIER_TAG)
            ? attacker.getPersistentData().m_128459_(DAMAGE_MULTIPLIER_TAG)
            : 1.0D;
        // A missing tag, a stored 1.0 or a non-positive value all leave the damage untouched.
        if (multiplier <= 0.0D || multiplier == 1.0D) return amount;
        double scaled = (double) amount * multiplier;
        // Clamps the product, so a large multiplier cannot cast to float infinity.
        if (scaled >= Float.MAX_VALUE) return Float.MAX_VALUE;
        return (float) scaled;
    }

    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Three xor-shift and multiply rounds, so each input bit affects many output bits.
     */
    private static long mix64(long value) {
        value = (value ^ (value >>> 33)) * 0xff51afd7ed558ccdL;
        value = (value ^ (value >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return value ^ (value >>> 33);
    }
}
