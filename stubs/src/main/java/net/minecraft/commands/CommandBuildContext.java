/* Stand-in of Minecraft's CommandBuildContext for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.commands;

/** What argument types may look up while commands are built (registries); the stand-in's arguments need nothing. */
public interface CommandBuildContext {
}
