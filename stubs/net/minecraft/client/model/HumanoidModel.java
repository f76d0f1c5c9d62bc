// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

/** A head, body, arms and legs model. */
public class HumanoidModel<T extends LivingEntity> {
    public HumanoidModel(ModelPart root) {}
}
