// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world;

/** Told each time a container it listens to changes. */
public interface ContainerListener {
    void m_5757_(Container container);
}
