// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.StandInLauncher;

/**
 * Reads a field that starts at 0 and only restoreFrom copies; the game asks the server for the
 * profile's level.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    private final List<Component> chat = new ArrayList<>();
    private int permissionLevel;
    private boolean creative, spectator;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void m_213846_(Component message) {
        chat.add(message);
        if (StandInLauncher.echoChat) System.out.println(message.getString());
    }
    /**
     * actionBar is ignored; the game shows such text above the hotbar.
     */
    public void m_5661_(Component message, boolean actionBar) { m_213846_(message); }
    public List<Component> chat() { return chat; }

    public boolean m_20310_(int level) { return permissionLevel >= level; }

    public boolean m_7500_() { return creative; }
    public boolean m_5833_() { return spectator; }
    public void setCreative(boolean creative) { this.creative = creative; m_150110_().f_35937_ = creative; }

    /** Copies what survives a respawn (or everything when it was not a death) from the old player. */
    public void restoreFrom(ServerPlayer old, boolean wasDeath) {
        permissionLevel = old.permissionLevel;
        setCreative(old.creative);
        spectator = old.spectator;
        chat.addAll(old.chat);
        if (!wasDeath || creative) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, old.m_150109_().m_8020_(i).m_41777_());
            m_21153_(old.m_21223_());
        }
        if (old.getPersistentData().m_128441_(PERSISTED_NBT_TAG))
            getPersistentData().m_128365_(PERSISTED_NBT_TAG, old.getPersistentData().m_128469_(PERSISTED_NBT_TAG));
    }
}
