// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute(20.0, 1.0, 1024.0);
    public static final Attribute f_22279_ = new Attribute(0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = new Attribute(2.0, 0.0, 2048.0);
}
