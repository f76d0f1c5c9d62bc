// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19597_ = register("slowness", true, 0x5A6C81);
    public static final MobEffect f_19613_ = register("weakness", true, 0x484D48);
    public static final MobEffect f_19614_ = register("poison", true, 0x4E9331);

    private static MobEffect register(String id, boolean harmful, int color) {
        return ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), new MobEffect(harmful, color));
    }
}
