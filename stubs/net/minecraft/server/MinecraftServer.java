// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/** The running server: one overworld, a player list, a tick counter. */
public class MinecraftServer {
    private static MinecraftServer current;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameProfileCache profileCache;
    private int tickCount;

    public MinecraftServer() {
        current = this;
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        playerList = new PlayerList(this);
        profileCache = new GameProfileCache(playerList);
    }

    /** The running server (the one made last). */
    public static MinecraftServer current() { return current; }

    /** One server tick: ServerTickEvent START, every level ticks, ServerTickEvent END, then the tick count goes up. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
        tickCount++;
    }

    /** getTickCount. */
    public int m_129921_() { return tickCount; }
    /** overworld. */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }
    /** getLevel. */
    @Nullable public ServerLevel m_129880_(ResourceKey<Level> dimension) { return levels.get(dimension); }
    /** getAllLevels. */
    public Iterable<ServerLevel> m_129785_() { return List.copyOf(levels.values()); }
    /** getPlayerList. */
    public PlayerList m_6846_() { return playerList; }
    /** getProfileCache. */
    public GameProfileCache m_129927_() { return profileCache; }
}
