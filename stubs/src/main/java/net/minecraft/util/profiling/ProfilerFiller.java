/* Stand-in of Minecraft's ProfilerFiller for running the mod outside the game: nothing is profiled here, so it has no members. */
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
