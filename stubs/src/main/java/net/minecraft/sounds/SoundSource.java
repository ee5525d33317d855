/* Stand-in of Minecraft's SoundSource for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, BLOCKS, HOSTILE, PLAYERS, AMBIENT
}
