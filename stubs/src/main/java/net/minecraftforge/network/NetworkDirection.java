/* Stand-in of Forge's NetworkDirection for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_CLIENT
}
