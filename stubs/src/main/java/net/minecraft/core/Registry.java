/* Stand-in of Minecraft's Registry type for running the mod outside the game: here only the type that registry keys name. */
package net.minecraft.core;

public interface Registry<T> {
}
