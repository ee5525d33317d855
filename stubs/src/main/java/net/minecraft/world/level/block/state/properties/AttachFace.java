/* Stand-in of Minecraft's AttachFace for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import net.minecraft.util.StringRepresentable;

public enum AttachFace implements StringRepresentable {
    FLOOR,
    WALL;

    @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }

    @Override public String toString() { return m_7912_(); }
}
