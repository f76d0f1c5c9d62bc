// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.goal;

/** One behaviour of a mob, run by a GoalSelector while it can run. */
public abstract class Goal {
    public abstract boolean m_8036_();
    public boolean canContinueToUse() { return m_8036_(); }
    public void start() { }
    public void stop() { }
    public void tick() { }
}
