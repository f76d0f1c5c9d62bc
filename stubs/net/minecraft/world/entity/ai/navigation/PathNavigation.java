// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/** Straight-line navigation: each tick the mob steps toward its goal by speed x movement speed. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 goal;
    private Entity goalEntity;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }

    /**
     * Always true here; Minecraft's moveTo gives false when no path is found.
     */
    public boolean m_26519_(double x, double y, double z, double speed) { goal = new Vec3(x, y, z); goalEntity = null; this.speed = speed; return true; }
    public boolean m_5624_(Entity entity, double speed) { goalEntity = entity; goal = null; this.speed = speed; return true; }
    public void m_26573_() { goal = null; goalEntity = null; }
    public Vec3 goal() { return goalEntity != null ? goalEntity.position() : goal; }

    public void tick() {
        if (goalEntity != null && !goalEntity.m_6084_()) goalEntity = null;
        Vec3 target = goal();
        if (target == null) return;
        double dx = target.f_82479_ - mob.m_20185_(), dy = target.f_82480_ - mob.m_20186_(), dz = target.f_82481_ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        double reach = goalEntity != null ? (mob.m_20205_() + goalEntity.m_20205_()) / 2.0 + 0.5 : 0.5;
        if (dist <= reach) { if (goalEntity == null) goal = null; return; }
        double step = Math.min(dist - (goalEntity != null ? reach : 0.0), Math.min(1.0, speed * mob.getAttributeValue(Attributes.f_22279_)));
        // The position is set outright, through blocks and past collisions, unlike Minecraft.
        mob.setPos(mob.m_20185_() + dx / dist * step, mob.m_20186_() + dy / dist * step, mob.m_20189_() + dz / dist * step);
        if (dx != 0 || dz != 0) mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        if (goalEntity == null && dist - step <= 0.5) goal = null;
    }
}
