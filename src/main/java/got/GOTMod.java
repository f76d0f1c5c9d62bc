/*
 * Mod entry point that runs when the mod is constructed. It attaches the deferred registries for
 * blocks, items, block entities, features, entity types, equipment, recipe serializers and
 * creative tabs to the mod event bus, so their entries are created when Forge fires registration.
 * It then listens for common setup to register the network channel.
 */
package got;

import com.mojang.logging.LogUtils;

import got.network.GOTNetwork;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.slf4j.Logger;

@Mod("got")
public final class GOTMod {
    public static final Logger LOGGER = LogUtils.getLogger();

    public GOTMod() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        GOTBlocks.BLOCKS.register(bus);
        GOTItems.ITEMS.register(bus);
        GOTBlockEntities.BLOCK_ENTITIES.register(bus);
        GOTFeatures.FEATURES.register(bus);
        GOTEntities.ENTITY_TYPES.register(bus);
        GOTEquipment.EQUIPMENT.register(bus);
        GOTRecipes.SERIALIZERS.register(bus);
        GOTCreativeTabs.TABS.register(bus);
        bus.addListener(this::setup);
    }

    private void setup(FMLCommonSetupEvent event) {
        // Deferred with enqueueWork so channel registration runs on the main thread rather than on
        // the parallel setup worker.
        event.enqueueWork(GOTNetwork::register);
    }
}
