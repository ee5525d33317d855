/* Stand-in of Minecraft's Packet for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.protocol;

/** A vanilla packet for a listener on the other side; the stand-in hands packets over as objects. */
public interface Packet<T> {
}
