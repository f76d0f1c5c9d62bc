// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity;

import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();
    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 motion = new Vec3(0, 0, 0);
    public int f_19797_;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private RemovalReason removalReason;
    private boolean invulnerable;
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    /**
     * Three of the game's removal reasons; the real enum also has UNLOADED_TO_CHUNK and
     * CHANGED_DIMENSION.
     */
    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }

    public void tick() {
        f_19797_++;
        if (vehicle != null) setPos(vehicle.x, vehicle.y + vehicle.m_20206_() * 0.75, vehicle.z);
    }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6034_(double x, double y, double z) { setPos(x, y, z); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public Vec3 getDeltaMovement() { return motion; }
    public void setDeltaMovement(Vec3 motion) { this.motion = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { this.motion = new Vec3(dx, dy, dz); }
    public float getEyeHeight() { return m_20206_() * 0.85F; }
    public double getEyeY() { return y + getEyeHeight(); }

    public Vec3 m_20154_() {
        double p = Math.toRadians(xRot), w = Math.toRadians(-yRot);
        return new Vec3(Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    public float m_20205_() { return type == null ? 0.6F : type.width(); }
    public float m_20206_() { return type == null ? 1.8F : type.height(); }
    public AABB m_20191_() {
        double h = m_20205_() / 2.0;
        return new AABB(x - h, y, z - h, x + h, y + m_20206_(), z + h);
    }
    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public boolean m_6084_() { return removalReason == null; }
    public boolean m_213877_() { return removalReason != null; }
    public void m_142687_(RemovalReason reason) {
        if (removalReason != null) return;
        removalReason = reason;
        // The entity leaves its vehicle for every reason here, while the game does so only for
        // reasons that destroy the entity, so a player unloaded with its vehicle would stay seated
        // there.
        stopRiding();
        for (Entity p : List.copyOf(passengers)) p.stopRiding();
        if (level != null) level.removeEntity(this);
    }
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }
    public void m_6074_() { m_142687_(RemovalReason.KILLED); }

    /** saveWithoutId: position, motion, UUID and the entity class's own data, as a reload keeps them. */
    public CompoundTag m_20240_(CompoundTag tag) {
        // Rotation, custom name, tags, invulnerability and persistent data are not written, though
        // the game's save keeps them, so m_20258_ cannot restore them.
        tag.m_128347_("X", x); tag.m_128347_("Y", y); tag.m_128347_("Z", z);
        tag.m_128347_("MotionX", motion.f_82479_); tag.m_128347_("MotionY", motion.f_82480_); tag.m_128347_("MotionZ", motion.f_82481_);
        tag.m_128362_("UUID", uuid);
        m_7380_(tag);
        return tag;
    }
    /** load: the reverse of m_20240_. */
    public void m_20258_(CompoundTag tag) {
        setPos(tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"));
        setDeltaMovement(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        uuid = tag.m_128342_("UUID");
        m_7378_(tag);
    }
    /** addAdditionalSaveData / readAdditionalSaveData: what an entity class adds to its save. */
    protected void m_7380_(CompoundTag tag) { }
    protected void m_7378_(CompoundTag tag) { }

    /**
     * There is no limit on the tag count here; the game refuses to add once an entity holds 1024
     * tags.
     */
    public boolean m_20049_(String tag) { return tags.add(tag); }
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    public Component m_7755_() { return customName != null ? customName : type == null ? Component.m_237113_("entity") : type.getDescription(); }
    public Component m_5446_() { return m_7755_(); }
    public void setCustomName(Component name) { this.customName = name; }
    public void m_6593_(Component name) { setCustomName(name); }
    public void m_213846_(Component message) { }

    public boolean isInvulnerable() { return invulnerable; }
    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public DamageSources m_269291_() { return DAMAGE_SOURCES; }
    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean m_20329_(Entity target) {
        if (target == this || target == vehicle) return false;
        stopRiding();
        vehicle = target;
        target.passengers.add(this);
        setPos(target.x, target.y + target.m_20206_() * 0.75, target.z);
        return true;
    }
    public void stopRiding() { if (vehicle != null) { vehicle.passengers.remove(this); vehicle = null; } }
}
