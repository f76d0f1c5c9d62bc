/*
 * Starts the host and reads the client's renderer map, keyed by entity type. It checks five of the
 * mod's types against the expected renderer class: the pebble and spear projectiles, the zebra,
 * the wooly rhino and the NPC. assertInstanceOf also fails on a null entry, so a type with no
 * renderer fails the test.
 */
package got.client;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import got.GOTEntities;

import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.HorseRenderer;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.server.StandInLauncher;
import org.junit.jupiter.api.Test;

class GOTClientEventsTest {

    @Test
    void theClientGetsARendererForEachOfTheModsEntityTypes() {
        // The returned host is not needed; the start is only for its effect of bringing up the
        // client.
        StandInLauncher.start();
        Map<EntityType<?>, EntityRenderer<?>> renderers = Minecraft.m_91087_().renderers;
        assertInstanceOf(ThrownItemRenderer.class, renderers.get(GOTEntities.PEBBLE_PROJECTILE.get()));
        assertInstanceOf(ThrownItemRenderer.class, renderers.get(GOTEntities.SPEAR.get()));
        assertInstanceOf(HorseRenderer.class, renderers.get(GOTEntities.ZEBRA.get()));
        assertInstanceOf(HorseRenderer.class, renderers.get(GOTEntities.WOOLY_RHINO.get()));
        assertInstanceOf(HumanoidMobRenderer.class, renderers.get(GOTEntities.NPC.get()));
    }
}
