// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;

/** Once after each hurt, makes the mob target the living entity that hurt it. */
public class HurtByTargetGoal extends Goal {
    private final PathfinderMob mob;
    private int seen;

    public HurtByTargetGoal(PathfinderMob mob) { this.mob = mob; }

    public boolean m_8036_() {
        return mob.lastHurtByMob() != null && mob.lastHurtByMob().m_6084_() && mob.lastHurtByMobTime() != seen;
    }

    public void start() {
        seen = mob.lastHurtByMobTime();
        mob.m_6710_(mob.lastHurtByMob());
    }
}
