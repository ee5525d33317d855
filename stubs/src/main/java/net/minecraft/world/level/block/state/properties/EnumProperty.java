/* Stand-in of Minecraft's EnumProperty for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    protected EnumProperty(String name, Class<T> cls, Collection<T> values) {
        super(name, cls, values.stream().toList());
    }

    @Override public String m_6940_(T value) { return value.m_7912_(); }
}
