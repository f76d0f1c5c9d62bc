// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraftforge.network;

import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

/** Who a packet goes to: a kind of target, made concrete by with(...) / noArg(). */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(p -> List.of(p), false);

    private final Function<T, List<ServerPlayer>> players;
    private final boolean toServer;

    private PacketDistributor(Function<T, List<ServerPlayer>> players, boolean toServer) { this.players = players; this.toServer = toServer; }

    public PacketTarget with(Supplier<T> arg) { return new PacketTarget(() -> players.apply(arg.get()), toServer); }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final boolean toServer;

        PacketTarget(Supplier<List<ServerPlayer>> players, boolean toServer) { this.players = players; this.toServer = toServer; }
        /** Plumbing: the players a server-to-client packet reaches. */
        public List<ServerPlayer> players() { return players.get(); }
        /** Plumbing: true for the client-to-server target. */
        public boolean toServer() { return toServer; }
    }
}
