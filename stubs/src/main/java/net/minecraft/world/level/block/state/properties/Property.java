/* Stand-in of Minecraft's block-state Property for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

/** A named property of a block state with its allowed values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;
    private final List<T> values;

    protected Property(String name, Class<T> valueClass, List<T> values) {
        this.name = name;
        this.valueClass = valueClass;
        this.values = List.copyOf(values);
    }

    public String m_61708_() { return name; } // getName

    public Class<T> m_61709_() { return valueClass; } // getValueClass

    public Collection<T> m_6908_() { return values; } // getPossibleValues

    public abstract String m_6940_(T value); // getName(value)

    @Override public boolean equals(Object o) {
        return o instanceof Property<?> p && p.name.equals(name) && p.valueClass == valueClass && p.values.equals(values);
    }

    @Override public int hashCode() { return Objects.hash(name, valueClass, values); }

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}"; }
}
