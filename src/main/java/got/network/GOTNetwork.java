package got.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public final class GOTNetwork {
    private static final String VERSION = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("got", "main"), () -> VERSION, VERSION::equals, VERSION::equals);

    private GOTNetwork() {}

    /** Registers every packet of the mod with its encode, decode and handle; called from common setup. */
    public static void register() {
    }
}
