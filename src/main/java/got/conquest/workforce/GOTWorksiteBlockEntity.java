/*
 * Holds per-marker operating state: two hunting upgrade flags and two tick values used by
 * production and barracks timing. Setters and unlocks mark the entity changed, and saving and
 * loading use the same four keys, clamping ticks to be non-negative.
 */
package got.conquest.workforce;

import got.GOTBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Operating state stored at a worksite block. */
public final class GOTWorksiteBlockEntity extends BlockEntity {
    private boolean gameMeatUpgrade;
    private boolean leatherUpgrade;
    private long lastStrategicProductionTick;
    private long barracksTrainingClock;

    public GOTWorksiteBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.WORKSITE.get(), pos, state);
    }

    public boolean gameMeatUpgrade() { return gameMeatUpgrade; }
    public boolean leatherUpgrade() { return leatherUpgrade; }
    public long lastStrategicProductionTick() { return Math.max(0L, lastStrategicProductionTick); }
    public long barracksTrainingClock() { return Math.max(0L, barracksTrainingClock); }

    /**
     * Returns true only when the flag actually changes, so a caller can charge for an unlock once.
     */
    public boolean unlockGameMeat() {
        if (gameMeatUpgrade) return false;
        gameMeatUpgrade = true;
        m_6596_();
        return true;
    }

    public boolean unlockLeather() {
        if (leatherUpgrade) return false;
        leatherUpgrade = true;
        m_6596_();
        return true;
    }

    /**
     * Unlocks both flags together; returns false only when both were already set, so having just
     * one still reports a change.
     */
    public boolean unlockHuntingOutputs() {
        if (gameMeatUpgrade && leatherUpgrade) return false;
        gameMeatUpgrade = true;
        leatherUpgrade = true;
        m_6596_();
        return true;
    }

    public void setLastStrategicProductionTick(long tick) {
        // Negative ticks are stored as 0, as on load and in the getters.
        lastStrategicProductionTick = Math.max(0L, tick);
        m_6596_();
    }

    public void setBarracksTrainingClock(long tick) {
        barracksTrainingClock = Math.max(0L, tick);
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("GameMeatUpgrade", gameMeatUpgrade);
        tag.m_128379_("LeatherUpgrade", leatherUpgrade);
        tag.m_128356_("LastStrategicProductionTick", lastStrategicProductionTick);
        tag.m_128356_("BarracksTrainingClock", barracksTrainingClock);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        gameMeatUpgrade = tag.m_128471_("GameMeatUpgrade");
        leatherUpgrade = tag.m_128471_("LeatherUpgrade");
        lastStrategicProductionTick = Math.max(0L, tag.m_128454_("LastStrategicProductionTick"));
        barracksTrainingClock = Math.max(0L, tag.m_128454_("BarracksTrainingClock"));
    }
}
