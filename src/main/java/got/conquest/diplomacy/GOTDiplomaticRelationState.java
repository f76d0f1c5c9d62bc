/*
 * Holds one pact pair's diplomatic state: the overall status, per-direction opinion, trust, fear
 * and communication values, two treaty flags, one pending-offer slot per treaty and a truce end
 * time. Directional getters turn the from pact into an array index. save writes every field to a
 * tag, and load rebuilds a state from one, falling back to defaults for unmatched values.
 */
package got.conquest.diplomacy;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;

/**
 * The relation between two pacts. The directional values are read with (from, to): index 0 holds
 * the first pact toward the second, index 1 the second toward the first.
 */
public final class GOTDiplomaticRelationState {
    private final UUID firstPactId;
    private final UUID secondPactId;
    private GOTDiplomaticStatus status = GOTDiplomaticStatus.PEACE;
    /**
     * Two-slot arrays indexed by index(from). They start at zero, and this class has no setters
     * for them; only load fills them.
     */
    private final int[] opinion = new int[2];
    private final int[] trust = new int[2];
    private final int[] fear = new int[2];
    /**
     * Both directions start OPEN, and load keeps OPEN when a stored name matches no policy.
     */
    private final GOTCommunicationPolicy[] communication = {GOTCommunicationPolicy.OPEN, GOTCommunicationPolicy.OPEN};
    private boolean tradeAgreement;
    private boolean nonAggressionPact;
    /**
     * Each offer slot holds the id of the pact that made the offer, or null when none is pending.
     */
    @Nullable
    private UUID tradeOfferFrom;
    @Nullable
    private UUID nonAggressionOfferFrom;
    @Nullable
    private UUID allianceOfferFrom;
    /**
     * Game time at which the truce ends; 0 until set.
     */
    private long truceUntilGameTime;

    public GOTDiplomaticRelationState(UUID firstPactId, UUID secondPactId) {
        this.firstPactId = firstPactId;
        this.secondPactId = secondPactId;
    }

    public UUID firstPactId() {
        return firstPactId;
    }

    public UUID secondPactId() {
        return secondPactId;
    }

    /**
     * Any id other than the first pact's maps to index 1, the second pact's direction, and that
     * includes null and pacts outside this pair. Example: for first A and second B, opinion(A, B)
     * reads slot 0, while opinion(B, A) or opinion(C, A) reads slot 1.
     */
    private int index(UUID from) {
        return firstPactId.equals(from) ? 0 : 1;
    }

    public GOTDiplomaticStatus status() {
        return status;
    }

    public void setStatus(GOTDiplomaticStatus status) {
        this.status = status;
    }

    public int opinion(UUID from, UUID to) {
        return opinion[index(from)];
    }

    public int trust(UUID from, UUID to) {
        return trust[index(from)];
    }

    public int fear(UUID from, UUID to) {
        return fear[index(from)];
    }

    public GOTCommunicationPolicy communication(UUID from, UUID to) {
        return communication[index(from)];
    }

    public boolean tradeAgreement() {
        return tradeAgreement;
    }

    public void setTradeAgreement(boolean tradeAgreement) {
        this.tradeAgreement = tradeAgreement;
    }

    public boolean nonAggressionPact() {
        return nonAggressionPact;
    }

    public void setNonAggressionPact(boolean nonAggressionPact) {
        this.nonAggressionPact = nonAggressionPact;
    }

    @Nullable
    public UUID tradeOfferFrom() {
        return tradeOfferFrom;
    }

    public void setTradeOfferFrom(@Nullable UUID pactId) {
        this.tradeOfferFrom = pactId;
    }

    @Nullable
    public UUID nonAggressionOfferFrom() {
        return nonAggressionOfferFrom;
    }

    public void setNonAggressionOfferFrom(@Nullable UUID pactId) {
        this.nonAggressionOfferFrom = pactId;
    }

    @Nullable
    public UUID allianceOfferFrom() {
        return allianceOfferFrom;
    }

    public void setAllianceOfferFrom(@Nullable UUID pactId) {
        this.allianceOfferFrom = pactId;
    }

    public long truceUntilGameTime() {
        return truceUntilGameTime;
    }

    public void setTruceUntilGameTime(long gameTime) {
        this.truceUntilGameTime = gameTime;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128362_("First", firstPactId);
        tag.m_128362_("Second", secondPactId);
        tag.m_128359_("Status", status.name());
        // Directional values are written under numbered keys, for example Opinion0 for the first
        // pact and Opinion1 for the second, matching the array index.
        for (int i = 0; i < 2; i++) {
            tag.m_128405_("Opinion" + i, opinion[i]);
            tag.m_128405_("Trust" + i, trust[i]);
            tag.m_128405_("Fear" + i, fear[i]);
            tag.m_128359_("Communication" + i, communication[i].name());
        }
        tag.m_128379_("TradeAgreement", tradeAgreement);
        tag.m_128379_("NonAggressionPact", nonAggressionPact);
        // Offers are written only when set, so load treats a missing key as no pending offer.
        if (tradeOfferFrom != null) {
            tag.m_128362_("TradeOfferFrom", tradeOfferFrom);
        }
        if (nonAggressionOfferFrom != null) {
            tag.m_128362_("NonAggressionOfferFrom", nonAggressionOfferFrom);
        }
        if (allianceOfferFrom != null) {
            tag.m_128362_("AllianceOfferFrom", allianceOfferFrom);
        }
        tag.m_128356_("TruceUntilGameTime", truceUntilGameTime);
        return tag;
    }

    @Nullable
    public static GOTDiplomaticRelationState load(CompoundTag tag) {
        // A null tag, or one failing the check on the First or Second key, gives null rather than
        // a half-built state, so callers must handle null.
        if (tag == null || !tag.m_128403_("First") || !tag.m_128403_("Second")) {
            return null;
        }
        GOTDiplomaticRelationState state = new GOTDiplomaticRelationState(tag.m_128342_("First"), tag.m_128342_("Second"));
        // Status is matched by enum name; a name matching no value leaves the constructor's PEACE.
        for (GOTDiplomaticStatus value : GOTDiplomaticStatus.values()) {
            if (value.name().equals(tag.m_128461_("Status"))) {
                state.status = value;
            }
        }
        for (int i = 0; i < 2; i++) {
            state.opinion[i] = tag.m_128451_("Opinion" + i);
            state.trust[i] = tag.m_128451_("Trust" + i);
            state.fear[i] = tag.m_128451_("Fear" + i);
            for (GOTCommunicationPolicy value : GOTCommunicationPolicy.values()) {
                if (value.name().equals(tag.m_128461_("Communication" + i))) {
                    state.communication[i] = value;
                }
            }
        }
        state.tradeAgreement = tag.m_128471_("TradeAgreement");
        state.nonAggressionPact = tag.m_128471_("NonAggressionPact");
        state.tradeOfferFrom = tag.m_128403_("TradeOfferFrom") ? tag.m_128342_("TradeOfferFrom") : null;
        state.nonAggressionOfferFrom = tag.m_128403_("NonAggressionOfferFrom") ? tag.m_128342_("NonAggressionOfferFrom") : null;
        state.allianceOfferFrom = tag.m_128403_("AllianceOfferFrom") ? tag.m_128342_("AllianceOfferFrom") : null;
        // Clamped so that a negative stored time loads as 0.
        state.truceUntilGameTime = Math.max(0L, tag.m_128454_("TruceUntilGameTime"));
        return state;
    }
}
