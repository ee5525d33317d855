/* Stand-in of Minecraft's ClientGamePacketListener for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.protocol.game;

/** The client side of the game connection (the stand-in's client applies packets itself). */
public interface ClientGamePacketListener {
}
