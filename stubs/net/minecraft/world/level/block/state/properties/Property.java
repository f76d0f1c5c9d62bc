// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;

    protected Property(String name) { this.name = name; }

    public String name() { return name; }
    /** Every value this property can take, in order; the first is the default of a new state definition. */
    public abstract List<T> values();
    public String valueName(T value) { return String.valueOf(value); }
    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values() + "}"; }
}
