/* Stand-in of Minecraft's LevelWriter for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

public interface LevelWriter {
}
