/* Stand-in of Minecraft's GameType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL,
    CREATIVE,
    SPECTATOR
}
