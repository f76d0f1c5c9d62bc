// Stand-in for the Minecraft/Forge/brigadier host: a plain replacement, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.*;

public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private final Set<UUID> permanent = new HashSet<>();

    public AttributeInstance(Attribute attribute) { this.attribute = attribute; this.baseValue = attribute.defaultValue(); }

    public void setBaseValue(double value) { baseValue = value; }

    private void add(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier " + modifier.id() + " is on this attribute already");
    }
    public void m_22125_(AttributeModifier modifier) { add(modifier); permanent.add(modifier.id()); }
    public void m_22120_(UUID id) { modifiers.remove(id); permanent.remove(id); }

    /**
     * Recomputes on each call, while the game's AttributeInstance caches this value and recomputes
     * it only after a base-value or modifier change marks it dirty.
     */
    public double m_22135_() {
        double value = baseValue;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.ADDITION) value += m.amount();
        double result = value;
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_BASE) result += value * m.amount();
        for (AttributeModifier m : modifiers.values()) if (m.operation() == AttributeModifier.Operation.MULTIPLY_TOTAL) result *= 1.0 + m.amount();
        return attribute.sanitize(result);
    }
}
