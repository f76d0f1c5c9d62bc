// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = new EntityType<>(null, MobCategory.MISC, 0.6F, 1.8F, "minecraft:player");
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final GameProfile gameProfile;

    protected Player(Level level, GameProfile gameProfile) {
        super(TYPE, level);
        this.gameProfile = gameProfile;
        if (gameProfile.getId() != null) setUUID(gameProfile.getId());
        m_21051_(Attributes.f_22281_).setBaseValue(1.0);
        m_21051_(Attributes.f_22279_).setBaseValue(0.1);
    }

    /** containerMenu: the menu the player has open, or null. */
    public AbstractContainerMenu f_36096_;
    private int containerCounter;

    public Inventory m_150109_() { return inventory; }
    /** openMenu: the provider's menu becomes the open one; empty when the provider makes none. */
    public OptionalInt m_5893_(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider == null ? null : provider.m_7208_(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        return OptionalInt.of(containerCounter);
    }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public GameProfile m_36316_() { return gameProfile; }
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public abstract boolean m_7500_();

    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.index());
        };
    }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.index(), stack);
        }
    }

    /** Throws the stack into the level in front of the player; null for an empty stack. */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        // Unlike the game, which gives a dropped item a pickup delay and a small random spread,
        // this stub sets no delay and throws it straight along the look vector.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), getEyeY() - 0.3, m_20189_(), stack);
        item.setDeltaMovement(m_20154_().m_82490_(0.3));
        if (includeThrower) item.thrower = m_20148_();
        m_9236_().m_7967_(item);
        return item;
    }

    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        ItemStack weapon = m_21205_();
        // Damage is only base attack plus weapon damage here, with no attack-cooldown scaling,
        // crits, sweep or knockback as the game applies.
        float damage = (float) (getAttributeValue(Attributes.f_22281_) + weapon.attackDamage());
        if (target.m_6469_(m_269291_().playerAttack(this), damage) && target instanceof LivingEntity living && !weapon.m_41619_()) weapon.hurtEnemy(living, this);
    }

    /** Interact: posts EntityInteract; when not canceled the target's interact answers. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) { return m_36157_(target, hand); }
    public InteractionResult m_36157_(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        // Unlike the game, a failed target interaction never falls back to the held item's own use
        // on a living target.
        return target.m_6096_(this, hand);
    }
}
