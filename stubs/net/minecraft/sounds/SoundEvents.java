// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final SoundEvent f_11687_ = new SoundEvent(new ResourceLocation("minecraft", "item.trident.throw"));

    private SoundEvents() {}
}
