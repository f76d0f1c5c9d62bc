// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.item;

import java.util.Objects;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagData;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    public boolean m_41619_() { return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0; }
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public int m_41613_() { return m_41619_() ? 0 : count; }
    public void m_41764_(int count) { this.count = count; }
    public void m_41769_(int amount) { m_41764_(count + amount); }
    public void m_41774_(int amount) { m_41769_(-amount); }
    public int m_41741_() { return m_41720_().m_41459_(); }
    public boolean m_150930_(Item other) { return m_41720_() == other; }
    public boolean m_204117_(TagKey<Item> key) { ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_()); return id != null && TagData.contains(key, id); }

    /** Takes up to amount off this stack into a new stack. */
    public ItemStack split(int amount) {
        int n = Math.min(amount, m_41613_());
        ItemStack out = m_255036_(n);
        m_41774_(n);
        return out;
    }
    public ItemStack m_41777_() {
        if (m_41619_()) return f_41583_;
        ItemStack out = new ItemStack(item, count);
        if (tag != null) out.tag = tag.copy();
        return out;
    }
    public ItemStack m_255036_(int count) { if (m_41619_()) return f_41583_; ItemStack out = m_41777_(); out.m_41764_(count); return out; }

    public CompoundTag m_41783_() { return tag; }
    public CompoundTag m_41784_() { if (tag == null) tag = new CompoundTag(); return tag; }
    public void m_41751_(CompoundTag tag) { this.tag = tag; }
    public CompoundTag m_41737_(String key) { return tag != null && tag.m_128425_(key, Tag.COMPOUND) ? tag.m_128469_(key) : null; }
    public CompoundTag m_41698_(String key) {
        if (tag == null || !tag.m_128425_(key, Tag.COMPOUND)) m_41784_().m_128365_(key, new CompoundTag());
        return tag.m_128469_(key);
    }
    /**
     * Two empty stacks with different tags give false in this stub, whereas vanilla treats any two
     * empty stacks as matching.
     */
    public static boolean m_150942_(ItemStack a, ItemStack b) { return a.m_41720_() == b.m_41720_() && Objects.equals(a.tag, b.tag); }

    /** The custom name from display.Name if set, else the item's translation key. */
    public Component m_41786_() {
        CompoundTag display = m_41737_("display");
        // The Name string is shown as literal text in this stub, whereas vanilla parses it as a
        // JSON text component.
        if (display != null && display.m_128425_("Name", Tag.STRING)) return Component.m_237113_(display.m_128461_("Name"));
        return Component.m_237115_(m_41720_().descriptionId());
    }

    /** Writes id, Count (byte) and tag into the compound. */
    public CompoundTag save(CompoundTag out) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(m_41720_());
        out.m_128359_("id", id == null ? "minecraft:air" : id.toString());
        out.putByte("Count", (byte) m_41613_());
        if (tag != null) out.m_128365_("tag", tag.copy());
        return out;
    }
    /**
     * Exceptions while reading propagate from this stub, whereas vanilla catches a
     * RuntimeException here and returns the empty stack.
     */
    public static ItemStack of(CompoundTag in) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(in.m_128461_("id")));
        if (item == null || item == Items.f_41852_) return f_41583_;
        ItemStack out = new ItemStack(item, in.getByte("Count"));
        if (in.m_128425_("tag", Tag.COMPOUND)) out.tag = in.m_128469_("tag").copy();
        return out;
    }
    /** save / of under their mapped names. */
    public CompoundTag m_41739_(CompoundTag out) { return save(out); }
    public static ItemStack m_41712_(CompoundTag in) { return of(in); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return m_41720_().m_7203_(level, player, hand); }
    public InteractionResult useOn(UseOnContext context) { return m_41720_().m_6225_(context); }
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return m_41720_().m_5922_(this, level, entity); }
    public void releaseUsing(Level level, LivingEntity entity, int timeLeft) { m_41720_().m_5551_(this, level, entity, timeLeft); }
    public boolean hurtEnemy(LivingEntity target, Player attacker) { return m_41720_().m_7579_(this, target, attacker); }
    public int getUseDuration() { return m_41720_().m_8105_(this); }
    /** The attack damage the item adds when held (a sword's damage, 0 for plain items). */
    public double attackDamage() { return m_41720_() instanceof SwordItem sword ? sword.damage() : 0.0; }

    public String toString() { return m_41613_() + " " + m_41720_() + (tag == null ? "" : " " + tag); }
}
