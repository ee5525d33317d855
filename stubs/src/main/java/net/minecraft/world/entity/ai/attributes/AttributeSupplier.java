/* Stand-in of Minecraft's AttributeSupplier for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = Map.copyOf(values);
    }

    public static Builder m_22244_() { return new Builder(); }

    /** Plumbing: a living entity's own attribute instances, one per attribute here, at these base values. */
    public void standinFill(Map<Attribute, AttributeInstance> into) {
        values.forEach((attribute, value) -> {
            AttributeInstance instance = new AttributeInstance(attribute, changed -> {});
            instance.m_22100_(value);
            into.put(attribute, instance);
        });
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() { return new AttributeSupplier(values); }
    }
}
