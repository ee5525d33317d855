/* Stand-in of Minecraft's SpawnGroupData for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.entity;

/** Data shared by the mobs of one spawn group (none in the stand-in's own spawns). */
public interface SpawnGroupData {
}
