/* Stand-in of Minecraft's BaseSpawner for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

/** The logic of a mob spawner block; the stand-in has no spawners, so only the type is here. */
public abstract class BaseSpawner {
}
