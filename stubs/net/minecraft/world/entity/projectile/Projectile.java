// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.projectile;

import java.util.Random;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public abstract class Projectile extends Entity {
    protected final Random random = new Random();
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void m_5602_(Entity owner) { this.owner = owner; this.ownerId = owner == null ? null : owner.m_20148_(); }
    @Override protected void m_7380_(CompoundTag tag) { super.m_7380_(tag); if (ownerId != null) tag.m_128362_("Owner", ownerId); }
    @Override protected void m_7378_(CompoundTag tag) { super.m_7378_(tag); ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null; owner = null; }
    public Entity m_19749_() {
        if (owner == null && ownerId != null && m_9236_() instanceof ServerLevel level) owner = level.m_8791_(ownerId);
        return owner;
    }

    /** Velocity from a pitch/yaw (degrees), plus the shooter's own horizontal motion. */
    public void m_37251_(Entity shooter, float xRot, float yRot, float roll, float velocity, float inaccuracy) {
        double rx = Math.toRadians(xRot), ry = Math.toRadians(yRot);
        shoot(-Math.sin(ry) * Math.cos(rx), -Math.sin(Math.toRadians(xRot + roll)), Math.cos(ry) * Math.cos(rx), velocity, inaccuracy);
        var m = getDeltaMovement(); var s = shooter.getDeltaMovement();
        // The shooter's vertical motion is always dropped here, while the game adds it whenever
        // the shooter is off the ground.
        setDeltaMovement(m.f_82479_ + s.f_82479_, m.f_82480_, m.f_82481_ + s.f_82481_);
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        double len = Math.sqrt(x * x + y * y + z * z);
        if (len == 0) return;
        x = x / len + random.nextGaussian() * 0.0075 * inaccuracy;
        y = y / len + random.nextGaussian() * 0.0075 * inaccuracy;
        z = z / len + random.nextGaussian() * 0.0075 * inaccuracy;
        setDeltaMovement(x * velocity, y * velocity, z * velocity);
        setYRot((float) Math.toDegrees(Math.atan2(x, z)));
        setXRot((float) Math.toDegrees(Math.atan2(y, Math.sqrt(x * x + z * z))));
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult entityHit) m_5790_(entityHit);
        else if (result instanceof BlockHitResult blockHit) m_8060_(blockHit);
    }
    protected void m_5790_(EntityHitResult result) { }
    protected void m_8060_(BlockHitResult result) { }
}
