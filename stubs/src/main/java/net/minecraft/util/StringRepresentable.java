/* Stand-in of Minecraft's StringRepresentable for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.util;

public interface StringRepresentable {
    String m_7912_(); // getSerializedName
}
