// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

/** Profiles of the players the server has seen. */
public class GameProfileCache {
    private final Map<UUID, GameProfile> byId = new LinkedHashMap<>();
    private final PlayerList players;

    public GameProfileCache(PlayerList players) { this.players = players; }

    /** add. */
    public void add(GameProfile profile) { byId.put(profile.getId(), profile); }
    /** get by UUID (players online now are remembered too). */
    public Optional<GameProfile> m_11002_(UUID id) {
        for (ServerPlayer p : players.m_11314_()) add(p.m_36316_());
        return Optional.ofNullable(byId.get(id));
    }
}
