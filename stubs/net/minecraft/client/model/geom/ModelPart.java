// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.client.model.geom;

/** A part of a model; the stand-in's hold no geometry. */
public final class ModelPart {}
