// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.projectile;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Flies along its velocity (drag 0.99, gravity 0.03) and reports the first entity box or non-air block on its path. */
public abstract class ThrowableItemProjectile extends Projectile {
    private ItemStack item = ItemStack.f_41583_;
    private boolean leftOwner;

    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, Level level) { super(type, level); }
    protected ThrowableItemProjectile(EntityType<? extends ThrowableItemProjectile> type, LivingEntity owner, Level level) {
        this(type, level);
        setPos(owner.m_20185_(), owner.getEyeY() - 0.1, owner.m_20189_());
        m_5602_(owner);
    }

    protected abstract Item m_7881_();
    /** setItem / getItem: the stack shown and kept; the default item while none is set. */
    public void m_37446_(ItemStack stack) { item = stack.m_41777_(); }
    public ItemStack m_7846_() { return item.m_41619_() ? new ItemStack(m_7881_()) : item; }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag())); tag.m_128379_("LeftOwner", leftOwner); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); item = tag.m_128441_("Item") ? ItemStack.m_41712_(tag.m_128469_("Item")) : ItemStack.f_41583_; leftOwner = tag.m_128471_("LeftOwner"); }
    protected float getGravity() { return 0.03F; }

    public void tick() {
        super.tick();
        Entity owner = m_19749_();
        if (!leftOwner) leftOwner = owner == null || !boxHit(owner, 0.3, m_20185_(), m_20186_(), m_20189_(), m_20185_(), m_20186_(), m_20189_());
        Vec3 v = getDeltaMovement();
        double sx = m_20185_(), sy = m_20186_(), sz = m_20189_(), ex = sx + v.f_82479_, ey = sy + v.f_82480_, ez = sz + v.f_82481_;
        double len = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82480_ * v.f_82480_ + v.f_82481_ * v.f_82481_);
        // Blocks: sample the path every 0.05 blocks; the first non-air block wins.
        BlockHitResult blockHit = null;
        double blockT = 2.0;
        // Unlike the game, which clips the ray against exact block shapes, this stub samples
        // points and counts any non-air block as a full cube.
        int steps = Math.max(1, (int) Math.ceil(len / 0.05));
        BlockPos prev = BlockPos.m_274561_(sx, sy, sz);
        for (int i = 1; i <= steps && blockHit == null; i++) {
            double t = (double) i / steps;
            double px = sx + (ex - sx) * t, py = sy + (ey - sy) * t, pz = sz + (ez - sz) * t;
            BlockPos pos = BlockPos.m_274561_(px, py, pz);
            if (!m_9236_().m_8055_(pos).m_60795_()) {
                blockT = t;
                blockHit = new BlockHitResult(new Vec3(px, py, pz), face(prev, pos), pos, false);
            }
            prev = pos;
        }
        // Entities: the nearest box (grown by 0.3) that the segment up to the block hit crosses; items are not hit.
        Entity hitEntity = null;
        double best = blockT;
        AABB area = new AABB(Math.min(sx, ex), Math.min(sy, ey), Math.min(sz, ez), Math.max(sx, ex), Math.max(sy, ey), Math.max(sz, ez)).m_82400_(2.0);
        // Every projectile is skipped here, while the game lets a throwable strike any pickable
        // entity, some projectiles included.
        List<Entity> candidates = m_9236_().m_6443_(Entity.class, area, e -> e != this && e.m_6084_() && (leftOwner || e != owner) && !(e instanceof Projectile) && !(e instanceof ItemEntity));
        for (Entity e : candidates) {
            double t = clip(e, sx, sy, sz, ex, ey, ez);
            if (t >= 0 && t < best) { best = t; hitEntity = e; }
        }
        if (hitEntity != null) m_6532_(new EntityHitResult(hitEntity));
        else if (blockHit != null) m_6532_(blockHit);
        if (m_213877_()) return;
        setPos(ex, ey, ez);
        // Drag stays 0.99 even in water, where the game slows a throwable by 0.8 instead.
        setDeltaMovement(v.f_82479_ * 0.99, v.f_82480_ * 0.99 - getGravity(), v.f_82481_ * 0.99);
        if (ey < -128) m_146870_();
    }

    private static Direction face(BlockPos from, BlockPos to) {
        if (to.m_123342_() != from.m_123342_()) return to.m_123342_() > from.m_123342_() ? Direction.DOWN : Direction.UP;
        if (to.m_123341_() != from.m_123341_()) return to.m_123341_() > from.m_123341_() ? Direction.WEST : Direction.EAST;
        return to.m_123343_() > from.m_123343_() ? Direction.NORTH : Direction.SOUTH;
    }

    private static boolean boxHit(Entity e, double grow, double sx, double sy, double sz, double ex, double ey, double ez) {
        return clip(e, grow, sx, sy, sz, ex, ey, ez) >= 0;
    }
    private static double clip(Entity e, double sx, double sy, double sz, double ex, double ey, double ez) { return clip(e, 0.3, sx, sy, sz, ex, ey, ez); }

    /** Slab test: the segment fraction where it enters the entity's grown box, or -1. */
    private static double clip(Entity e, double grow, double sx, double sy, double sz, double ex, double ey, double ez) {
        double h = e.m_20205_() / 2.0 + grow;
        double[] min = {e.m_20185_() - h, e.m_20186_() - grow, e.m_20189_() - h}, max = {e.m_20185_() + h, e.m_20186_() + e.m_20206_() + grow, e.m_20189_() + h};
        double[] s = {sx, sy, sz}, d = {ex - sx, ey - sy, ez - sz};
        double lo = 0, hi = 1;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1e-9) { if (s[i] < min[i] || s[i] > max[i]) return -1; continue; }
            double a = (min[i] - s[i]) / d[i], b = (max[i] - s[i]) / d[i];
            lo = Math.max(lo, Math.min(a, b));
            hi = Math.min(hi, Math.max(a, b));
            if (lo > hi) return -1;
        }
        return lo;
    }
}
