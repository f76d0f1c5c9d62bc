// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

public final class ModelLayers {
    /** PLAYER. */
    public static final ResourceLocation f_171162_ = new ResourceLocation("minecraft", "player");

    private ModelLayers() {}
}
