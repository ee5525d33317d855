/* Stand-in of Minecraft's BooleanProperty for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class, List.of(true, false));
    }

    @Override public String m_6940_(Boolean value) { return value.toString(); }
}
