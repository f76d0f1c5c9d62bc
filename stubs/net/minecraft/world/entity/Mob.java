// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    protected final GoalSelector f_21345_ = new GoalSelector();
    protected final GoalSelector f_21346_ = new GoalSelector();
    private LivingEntity target;
    private boolean persistenceRequired;
    private BlockPos restrictCenter = BlockPos.f_121853_;
    private float restrictRadius = -1.0F;

    protected Mob(EntityType<? extends Mob> type, Level level) { super(type, level); m_8099_(); }

    /** Adds the mob's goals; called once, from the constructor. */
    protected void m_8099_() { }

    // Goals run on the server only: target goals first, then the rest.
    public void m_8107_() { super.m_8107_(); if (target != null && !target.m_6084_()) target = null; if (!m_9236_().f_46443_) { f_21346_.tick(); f_21345_.tick(); } navigation.tick(); }

    /** A melee hit for the mob's attack damage. */
    public boolean doHurtTarget(Entity target) { return target.m_6469_(m_269291_().mobAttack(this), (float) getAttributeValue(Attributes.f_22281_)); }

    public PathNavigation m_21573_() { return navigation; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void m_21530_() { persistenceRequired = true; }
    public void m_21446_(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public void m_147271_() { restrictCenter = BlockPos.f_121853_; restrictRadius = -1.0F; }
    public boolean hasRestriction() { return restrictRadius != -1.0F; }
    public BlockPos restrictCenter() { return restrictCenter; }
}
