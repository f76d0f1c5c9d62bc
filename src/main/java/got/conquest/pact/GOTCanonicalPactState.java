/*
 * Keeps one canonical pact's saved state and writes it to and reads it from NBT. The pact id is
 * fixed at construction, and the income clock is clamped so it never goes below 0.
 */
package got.conquest.pact;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/** The saved state of one canonical pact: whether it is active, and its income clock. */
public final class GOTCanonicalPactState {
    private final UUID pactId;
    private boolean active;
    private long lastIncomeGameTime;

    public GOTCanonicalPactState(UUID pactId, boolean active, long gameTime) {
        this.pactId = pactId;
        this.active = active;
        // Negative times clamp to 0, so a tag holding a negative time loads as 0.
        this.lastIncomeGameTime = Math.max(0L, gameTime);
    }

    public UUID pactId() {
        return pactId;
    }

    public boolean active() {
        return active;
    }

    public long lastIncomeGameTime() {
        return lastIncomeGameTime;
    }

    public void setIncomeClock(long gameTime) {
        this.lastIncomeGameTime = Math.max(0L, gameTime);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("Pact", pactId);
        tag.m_128379_("Active", active);
        tag.m_128356_("LastIncomeGameTime", lastIncomeGameTime);
        return tag;
    }

    public static GOTCanonicalPactState load(CompoundTag tag) {
        // A tag without a Pact id loads as null rather than as a state with no id, so callers must
        // check for it.
        if (tag == null || !tag.m_128403_("Pact")) {
            return null;
        }
        return new GOTCanonicalPactState(tag.m_128342_("Pact"), tag.m_128471_("Active"), tag.m_128454_("LastIncomeGameTime"));
    }
}
