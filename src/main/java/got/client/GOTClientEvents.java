package got.client;

import got.GOTEntities;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "got", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class GOTClientEvents {
    private GOTClientEvents() {}

    @SubscribeEvent
    public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
        // Thrown items show their item, the mounts draw as horses and the NPC as a humanoid.
        event.registerEntityRenderer(GOTEntities.PEBBLE_PROJECTILE.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(GOTEntities.SPEAR.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(GOTEntities.ZEBRA.get(), HorseRenderer::new);
        event.registerEntityRenderer(GOTEntities.WOOLY_RHINO.get(), HorseRenderer::new);
        event.registerEntityRenderer(GOTEntities.NPC.get(),
                context -> new HumanoidMobRenderer<>(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f));
    }
}
