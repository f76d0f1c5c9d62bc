// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Minecraft {
    private static Minecraft instance;
    /** The open screen, or null. */
    public Screen f_91080_;
    public final Font f_91062_ = new Font();
    /** The local player: with the in-process server, the player who logged in (set by the launcher). */
    public Player f_91074_;
    /** level: the client's own level (isClientSide), where the client half of an item's use runs. */
    public final Level f_91073_ = new Level(Level.f_46428_, true, 0) {};
    /** Plumbing: each entity type's renderer, made when the client set up. */
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    /** Plumbing: the GUI-scaled window size a screen is laid out in. */
    public int guiWidth = 640, guiHeight = 360;

    public static Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** Shows a screen (null closes the current one); a new screen is initialised at the window size. */
    public void m_91152_(Screen screen) {
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    /** Plumbing: one client tick, which ticks the open screen. */
    public void tick() {
        if (f_91080_ != null) f_91080_.m_86600_();
    }
}
