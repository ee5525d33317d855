/* Stand-in of Forge's LogicalSide for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;
}
