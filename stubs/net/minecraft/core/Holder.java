// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** A registry entry as a value and, for a registered one, its key. */
public interface Holder<T> {
    /** unwrapKey. */
    Optional<ResourceKey<T>> m_203543_();

    /** An entry known by its key. */
    static <T> Holder<T> of(ResourceKey<T> key) { return () -> Optional.of(key); }
}
