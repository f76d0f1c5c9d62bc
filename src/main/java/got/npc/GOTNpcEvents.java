/*
 * Registers the attribute set of the one NPC entity type on the mod event bus. Every role shares
 * these base values, because a role is stored on the entity and is not a separate type.
 */
package got.npc;

import got.GOTEntities;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class GOTNpcEvents {
    /**
     * Holds only static event handlers and is never created.
     */
    private GOTNpcEvents() {}

    @SubscribeEvent
    public static void attributes(EntityAttributeCreationEvent event) {
        event.put(GOTEntities.NPC.get(), AttributeSupplier.m_22244_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25)
                .m_22268_(Attributes.f_22281_, 3.0)
                .m_22265_());
    }
}
