/* Stand-in of Minecraft's ChunkSource for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.chunk;

/** Where a level's chunks come from; answers which are loaded. */
public abstract class ChunkSource {
    public abstract boolean m_5563_(int chunkX, int chunkZ); // hasChunk: loaded
}
