package got.network;

import got.network.command.C2SCommandSwordActionPacket;
import got.network.command.S2COpenCommandSwordScreenPacket;
import got.network.pact.C2SPactActionPacket;
import got.network.pact.S2CPactDataPacket;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GOTNetwork {
    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("got", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private static int nextId;

    private GOTNetwork() {}

    /** Registers every packet of the mod with its encode, decode and handle; called from common setup. */
    public static void register() {
        CHANNEL.registerMessage(nextId++, C2SPactActionPacket.class, C2SPactActionPacket::encode, C2SPactActionPacket::decode, C2SPactActionPacket::handle);
        CHANNEL.registerMessage(nextId++, S2CPactDataPacket.class, S2CPactDataPacket::encode, S2CPactDataPacket::decode, S2CPactDataPacket::handle);
        CHANNEL.registerMessage(nextId++, C2SCommandSwordActionPacket.class, C2SCommandSwordActionPacket::encode, C2SCommandSwordActionPacket::decode, C2SCommandSwordActionPacket::handle);
        CHANNEL.registerMessage(nextId++, S2COpenCommandSwordScreenPacket.class, S2COpenCommandSwordScreenPacket::encode, S2COpenCommandSwordScreenPacket::decode, S2COpenCommandSwordScreenPacket::handle);
    }
}
