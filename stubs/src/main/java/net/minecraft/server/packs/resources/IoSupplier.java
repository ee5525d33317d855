/* Stand-in of Minecraft's IoSupplier for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.packs.resources;

import java.io.IOException;

@FunctionalInterface
public interface IoSupplier<T> {
    T m_247737_() throws IOException; // get
}
