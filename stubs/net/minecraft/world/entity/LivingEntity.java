// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity;

import java.util.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private boolean shiftKeyDown;
    private float health;
    private boolean dead;
    private int swings;
    private InteractionHand usingHand;
    private ItemStack useItem = ItemStack.f_41583_;
    private int useRemaining;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTime;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.m_22297_(type);
        if (supplier != null) supplier.values().forEach((attribute, value) -> m_21051_(attribute).setBaseValue(value));
        health = m_21233_();
    }

    public void tick() {
        super.tick();
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        m_8107_();
        if (usingHand != null && !useItem.m_41619_() && --useRemaining <= 0) {
            ItemStack result = useItem.finishUsingItem(m_9236_(), this);
            InteractionHand hand = usingHand;
            stopUsingItem();
            m_21008_(hand, result);
        }
        effects.values().removeIf(e -> !e.tick());
        if (health > m_21233_()) health = m_21233_();
    }

    public void m_8107_() { }

    /**
     * Any attribute is made on first use at its default here; Minecraft's getAttribute gives null
     * for one the type's supplier lacks.
     */
    public AttributeInstance m_21051_(Attribute attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    public double getAttributeValue(Attribute attribute) { return m_21051_(attribute).m_22135_(); }
    public float m_21223_() { return health; }
    public void m_21153_(float value) { health = Math.max(0.0F, Math.min(m_21233_(), value)); }
    public float m_21233_() { return (float) getAttributeValue(Attributes.f_22276_); }
    public boolean m_6084_() { return super.m_6084_() && health > 0.0F; }
    public boolean m_6162_() { return false; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }

    /**
     * No armor, absorption, effects or hurt cooldown apply in this stub, unlike Minecraft, so a
     * second hit right after the first lands in full.
     */
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_9236_().f_46443_ || m_213877_() || dead || health <= 0.0F || isInvulnerable()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return false;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return false;
        m_21153_(health - amount);
        if (source.m_7639_() instanceof LivingEntity attacker) { lastHurtByMob = attacker; lastHurtByMobTime = f_19797_; }
        if (health <= 0.0F) die(source);
        return true;
    }

    /** The living entity that last hurt this one, and the tick count when it did. */
    public LivingEntity lastHurtByMob() { return lastHurtByMob; }
    public int lastHurtByMobTime() { return lastHurtByMobTime; }

    public void m_6074_() { boolean wasInvulnerable = isInvulnerable(); m_20331_(false); m_6469_(m_269291_().generic(), Float.MAX_VALUE); m_20331_(wasInvulnerable); }

    /**
     * The entity is removed at once here; Minecraft drops loot, then plays a death animation
     * before removing it.
     */
    public void die(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        m_142687_(RemovalReason.KILLED);
    }

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(slotFor(hand)); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(slotFor(hand), stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    private static EquipmentSlot slotFor(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }
    public void m_21011_(InteractionHand hand, boolean updateSelf) { swings++; }

    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || usingHand != null) return;
        usingHand = hand;
        useItem = stack;
        useRemaining = stack.getUseDuration();
    }
    public void releaseUsingItem() {
        if (usingHand == null) return;
        ItemStack stack = useItem;
        int remaining = useRemaining;
        stopUsingItem();
        if (!stack.m_41619_()) stack.releaseUsing(m_9236_(), this, remaining);
    }
    private void stopUsingItem() { usingHand = null; useItem = ItemStack.f_41583_; useRemaining = 0; }
    /** Saves the item use in progress (or none); running the result puts it back. */
    public Runnable saveUse() { InteractionHand hand = usingHand; ItemStack stack = useItem; int remaining = useRemaining; return () -> { usingHand = hand; useItem = stack; useRemaining = remaining; }; }

    /**
     * The new effect replaces any of the same kind here; Minecraft merges it into the existing one
     * and can refuse it.
     */
    public boolean m_7292_(MobEffectInstance effect) { effects.put(effect.effect(), effect); return true; }
    public Collection<MobEffectInstance> activeEffects() { return effects.values(); }
}
