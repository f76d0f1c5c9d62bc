// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.*;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Packets between the server and the one in-process client (whose player is Minecraft's f_91074_): each message is
 * encoded to bytes (an index byte, then the message), decoded on the other side and handled there.
 */
public class SimpleChannel {
    private static final Deque<Runnable> INBOX = new ArrayDeque<>();
    private static boolean delivering;
    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Packet index out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(type)) throw new IllegalArgumentException("Packet registered twice on " + name + ": " + index + " " + type.getName());
        Message<M> m = new Message<>(index, type, encoder, decoder, handler);
        byIndex.put(index, m);
        byType.put(type, m);
    }

    public <M> void sendToServer(M message) {
        byte[] bytes = encode(message, 32767);
        ServerPlayer sender = clientPlayer();
        if (sender == null) throw new IllegalStateException("Not connected: no client player");
        deliver(() -> receive(bytes, sender));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.toServer()) { sendToServer(message); return; }
        byte[] bytes = encode(message, 1 << 20);
        ServerPlayer client = clientPlayer();
        // Only the in-process client is connected; other players' copies leave with no one to read them.
        for (ServerPlayer p : target.players())
            if (client != null && p.m_20148_().equals(client.m_20148_())) deliver(() -> receive(bytes, null));
    }

    /** The in-process client's player as the server knows it now (the entity is replaced on respawn); null if not logged in. */
    private static ServerPlayer clientPlayer() {
        Player local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = MinecraftServer.current();
        if (local == null || server == null) return null;
        return server.m_6846_().m_11259_(local.m_20148_());
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message, int limit) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered packet on " + name + ": " + message.getClass().getName());
        ByteBuf raw = Unpooled.buffer();
        raw.writeByte(m.index);
        m.encoder.accept(message, new FriendlyByteBuf(raw));
        if (raw.readableBytes() > limit) throw new IllegalArgumentException(m.type.getName() + " is over " + limit + " bytes");
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        return bytes;
    }

    /** Packets sent while one is being handled wait until it is done, as they would on a real connection. */
    private static void deliver(Runnable receive) {
        INBOX.add(receive);
        if (delivering) return;
        delivering = true;
        try {
            while (!INBOX.isEmpty()) INBOX.poll().run();
        } finally {
            delivering = false;
            INBOX.clear();
        }
    }

    private void receive(byte[] bytes, ServerPlayer sender) {
        ByteBuf raw = Unpooled.wrappedBuffer(bytes);
        int index = raw.readUnsignedByte();
        Message<?> m = byIndex.get(index);
        if (m == null) throw new IllegalStateException("Unknown packet index " + index + " on " + name);
        handle(m, raw, sender);
    }

    private <M> void handle(Message<M> m, ByteBuf raw, ServerPlayer sender) {
        M message = m.decoder.apply(new FriendlyByteBuf(raw));
        if (raw.isReadable()) System.err.println("[" + name + "] " + m.type.getSimpleName() + " left " + raw.readableBytes() + " bytes unread");
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        m.handler.accept(message, () -> context);
    }
}
