// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack implements SharedSuggestionProvider {
    private static final SimpleCommandExceptionType NOT_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("Only a player can run this command"));
    private final MinecraftServer server;
    private final Entity entity;

    /** Plumbing: the source of a command typed by a player. */
    public CommandSourceStack(ServerPlayer player) {
        this.server = player.f_8924_;
        this.entity = player;
    }

    public MinecraftServer m_81377_() { return server; }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw NOT_PLAYER.create();
    }

    /** Feedback to the player's chat (the console prints it); broadcastToAdmins is not used by a one-player host. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }
    public void m_81352_(Component message) { send(message); }

    private void send(Component message) {
        if (entity instanceof ServerPlayer p) p.m_213846_(message);
        else if (entity == null) System.out.println(message.getString());
    }
}
