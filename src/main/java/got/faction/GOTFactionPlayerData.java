package got.faction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * A player's faction pledge, kept in the part of the player's persistent data that survives
 * respawning.
 */
public final class GOTFactionPlayerData {
    private static final String KEY = "GOTFactionPledge";

    private final ServerPlayer player;

    private GOTFactionPlayerData(ServerPlayer player) {
        this.player = player;
    }

    public static GOTFactionPlayerData get(ServerPlayer player) {
        return new GOTFactionPlayerData(player);
    }

    /** UNALIGNED when the player never pledged or the stored id is unknown. */
    public GOTFaction membership() {
        return GOTFaction.byId(persisted().m_128461_(KEY)).orElse(GOTFaction.UNALIGNED);
    }

    public void setMembership(GOTFaction faction) {
        CompoundTag tag = persisted();
        if (faction == null || faction == GOTFaction.UNALIGNED) {
            tag.m_128473_(KEY);
        } else {
            tag.m_128359_(KEY, faction.id());
        }
        player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, tag);
    }

    private CompoundTag persisted() {
        return player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
    }
}
