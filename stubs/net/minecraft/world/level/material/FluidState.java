// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.material;

/** The fluid in a block space: the stand-in only knows empty and a plain liquid. */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(false), LIQUID = new FluidState(true);
    private final boolean liquid;

    private FluidState(boolean liquid) { this.liquid = liquid; }

    public boolean m_76178_() { return !liquid; }
}
