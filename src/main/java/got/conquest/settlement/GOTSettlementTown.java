/*
 * Holds one town's persisted state: the hall's dimension and position, which are fixed, plus a
 * mutable name, controlling Pact, owner and any capture in progress. Mutators are package-private,
 * and every one that changes the Pact also clears the capture. save and load round-trip the state
 * through NBT. load returns null when the dimension lookup yields null or no Owner key exists.
 */
package got.conquest.settlement;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

public final class GOTSettlementTown {
    private final ResourceLocation dimension;
    private final BlockPos pos;
    private String name;
    private UUID pactId;
    private UUID owner;
    /**
     * The player running the current capture. Null means no capture is running.
     */
    private UUID claimant;
    /**
     * Kept between 0 and 250 by advance and load.
     */
    private int captureProgress;

    public GOTSettlementTown(ResourceLocation dimension, BlockPos pos, String name, UUID pactId, UUID owner) {
        this.dimension = dimension;
        this.pos = pos.m_7949_();
        this.name = name;
        this.pactId = pactId;
        this.owner = owner;
    }

    public ResourceLocation dimension() { return dimension; }
    public BlockPos pos() { return pos; }
    public String name() { return name; }
    public UUID pactId() { return pactId; }
    public UUID owner() { return owner; }
    public UUID claimant() { return claimant; }
    public int captureProgress() { return captureProgress; }
    void rename(String name) { this.name = name; }
    void transfer(UUID owner) { this.owner = owner; }
    /**
     * Changing the Pact cancels any running capture.
     */
    void affiliate(UUID pact) { pactId = pact; resetCapture(); }
    void capture(UUID pact, UUID owner) { pactId = pact; this.owner = owner; resetCapture(); }
    /**
     * Starting a capture replaces any earlier claimant and restarts progress from 0.
     */
    void startCapture(UUID claimant) { this.claimant = claimant; captureProgress = 0; }
    void resetCapture() { claimant = null; captureProgress = 0; }
    /**
     * Each call adds 5 and caps the total at 250, so 50 calls take progress from 0 to full. For
     * example, 248 becomes 250, not 253.
     */
    void advance() { captureProgress = Math.min(250, captureProgress + 5); }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Dimension", dimension.toString());
        tag.m_128356_("Pos", pos.m_121878_());
        tag.m_128359_("Name", name);
        // Pact and Claimant are optional keys. Owner is always written because load requires it.
        if (pactId != null) tag.m_128362_("Pact", pactId);
        tag.m_128362_("Owner", owner);
        if (claimant != null) tag.m_128362_("Claimant", claimant);
        tag.m_128405_("CaptureProgress", captureProgress);
        return tag;
    }

    public static GOTSettlementTown load(CompoundTag tag) {
        ResourceLocation dim = ResourceLocation.m_135820_(tag.m_128461_("Dimension"));
        if (dim == null || !tag.m_128403_("Owner")) return null;
        GOTSettlementTown town = new GOTSettlementTown(dim, BlockPos.m_122022_(tag.m_128454_("Pos")),
            tag.m_128461_("Name"), tag.m_128403_("Pact") ? tag.m_128342_("Pact") : null, tag.m_128342_("Owner"));
        town.claimant = tag.m_128403_("Claimant") ? tag.m_128342_("Claimant") : null;
        // Progress is clamped to the range 0 to 250 and zeroed when there is no claimant. For
        // example, a stored 300 with a claimant loads as 250, and a stored -4 loads as 0.
        town.captureProgress = town.claimant == null ? 0 : Math.max(0, Math.min(250, tag.m_128451_("CaptureProgress")));
        return town;
    }
}
