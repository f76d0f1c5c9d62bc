/*
 * Stores a town hall's upgraded flag, pact id and owner id, saving them under the keys "Upgraded",
 * "Pact" and "Owner". Every setter that changes state calls m_6596_. A null id is left out when
 * saving and comes back as null when loading.
 */
package got;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class GOTTownHallBlockEntity extends BlockEntity {
    private boolean upgraded;
    private UUID pactId;
    private UUID owner;

    public GOTTownHallBlockEntity(BlockPos pos, BlockState state) {
        super(GOTBlockEntities.TOWN_HALL.get(), pos, state);
    }

    public boolean upgraded() {
        return this.upgraded;
    }

    public UUID pactId() {
        return this.pactId;
    }

    public UUID owner() {
        return this.owner;
    }

    public void setOwner(UUID ownerId) {
        this.owner = ownerId;
        this.m_6596_();
    }

    /**
     * Replaces both ids together, even with nulls, unlike bindPact, which never overwrites a
     * different pact.
     */
    public void setSettlementOwnership(UUID newPactId, UUID newOwner) {
        this.pactId = newPactId;
        this.owner = newOwner;
        this.m_6596_();
    }

    public boolean markUpgraded() {
        // Upgrades without assigning any pact.
        return this.markUpgraded(null);
    }

    /**
     * Returns true only on the first upgrade. A later call still fills a missing pact; for
     * example, if the hall is already upgraded with no pact and the call passes P, the pact
     * becomes P but the call returns false.
     */
    public boolean markUpgraded(UUID assignedPact) {
        if (this.upgraded) {
            if (this.pactId == null && assignedPact != null) {
                this.bindPact(assignedPact);
            }
            return false;
        }
        this.upgraded = true;
        if (assignedPact != null) {
            this.pactId = assignedPact;
        }
        this.m_6596_();
        return true;
    }

    public boolean bindPact(UUID assignedPact) {
        // A null id is rejected, and so is an id that differs from an existing pact, so a bound
        // pact is never replaced here.
        if (assignedPact == null || this.pactId != null && !this.pactId.equals(assignedPact)) {
            return false;
        }
        if (assignedPact.equals(this.pactId)) {
            // Binding the same pact again succeeds without marking anything changed.
            return true;
        }
        this.pactId = assignedPact;
        this.m_6596_();
        return true;
    }

    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_("Upgraded", this.upgraded);
        if (this.pactId != null) {
            tag.m_128362_("Pact", this.pactId);
        }
        if (this.owner != null) {
            tag.m_128362_("Owner", this.owner);
        }
    }

    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        this.upgraded = tag.m_128471_("Upgraded");
        // If a key is missing, the id loads as null instead of keeping an earlier value.
        this.pactId = tag.m_128403_("Pact") ? tag.m_128342_("Pact") : null;
        this.owner = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
    }
}
