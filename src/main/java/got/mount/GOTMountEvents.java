/*
 * Registers the attribute sets for the ZEBRA and WOOLY_RHINO entity types on the mod event bus.
 * Each set is built from the same Horse.m_30627_ builder call.
 */
package got.mount;

import got.GOTEntities;

import net.minecraft.world.entity.animal.horse.Horse;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The modid "got" is also the namespace of the network channel.
 */
@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GOTMountEvents {
    private GOTMountEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        // The mounts take a horse's attributes.
        event.put(GOTEntities.ZEBRA.get(), Horse.m_30627_().m_22265_());
        // Each type gets its own freshly built set instead of a shared one.
        event.put(GOTEntities.WOOLY_RHINO.get(), Horse.m_30627_().m_22265_());
    }
}
