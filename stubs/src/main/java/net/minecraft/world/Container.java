/* Stand-in of Minecraft's Container for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world;

/** Numbered item slots (a chest, a player's inventory). */
public interface Container {
}
