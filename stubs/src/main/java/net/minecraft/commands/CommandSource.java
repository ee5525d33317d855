/* Stand-in of Minecraft's CommandSource for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.commands;

/** Whoever hears a command's feedback. */
public interface CommandSource {
}
