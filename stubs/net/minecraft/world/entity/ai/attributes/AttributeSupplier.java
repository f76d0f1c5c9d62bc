// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/** The base attribute values an entity type starts with. */
public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = Map.copyOf(values); }

    /** builder. */
    public static Builder m_22244_() { return new Builder(); }
    public Map<Attribute, Double> values() { return values; }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        /** add with the attribute's default value. */
        public Builder m_22266_(Attribute attribute) { return m_22268_(attribute, attribute.defaultValue()); }
        /** add with a base value (a later add of the same attribute wins). */
        public Builder m_22268_(Attribute attribute, double value) { values.put(attribute, value); return this; }
        /** build. */
        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
