/* Stand-in of Minecraft's Position for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core;

public interface Position {
    double m_7096_(); // x
    double m_7098_(); // y
    double m_7094_(); // z
}
