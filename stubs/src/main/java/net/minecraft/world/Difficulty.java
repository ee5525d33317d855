/* Stand-in of Minecraft's Difficulty for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

public enum Difficulty {
    NORMAL
}
