/*
 * Client-only setup subscribed to the mod event bus. When Forge asks for entity renderers, it ties
 * each of the mod's entity types to a renderer, reusing vanilla renderers throughout.
 */
package got.client;

import got.GOTEntities;
import got.npc.GOTNpcEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GOTClientEvents {
    // The NPC wears the host's default player skin.
    private static final ResourceLocation PLAYER_TEXTURE = new ResourceLocation("textures/entity/player/wide/steve.png");

    private GOTClientEvents() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Thrown items show their item, the mounts draw as horses and the NPC as a humanoid.
        event.registerEntityRenderer(GOTEntities.PEBBLE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(GOTEntities.SPEAR.get(), ThrownItemRenderer::new);
        // These entity types must fit the horse renderer's entity type for these registrations to
        // compile.
        event.registerEntityRenderer(GOTEntities.ZEBRA.get(), HorseRenderer::new);
        event.registerEntityRenderer(GOTEntities.WOOLY_RHINO.get(), HorseRenderer::new);
        event.registerEntityRenderer(GOTEntities.NPC.get(),
                context -> new HumanoidMobRenderer<GOTNpcEntity, HumanoidModel<GOTNpcEntity>>(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f) {
                    @Override
                    public ResourceLocation m_5478_(GOTNpcEntity entity) {
                        return PLAYER_TEXTURE;
                    }
                });
    }
}
