/* Stand-in of Forge's ChunkEvent family for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.event.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkEvent extends LevelEvent {
    private final ChunkAccess chunk;

    public ChunkEvent(ChunkAccess chunk) {
        super(chunk.getWorldForge());
        this.chunk = chunk;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    /** Posted when a chunk is loaded into a level; newChunk when it was just made. */
    public static class Load extends ChunkEvent {
        public Load(ChunkAccess chunk, boolean newChunk) {
            super(chunk);
        }
    }

    /** Posted when a chunk is unloaded from a level. */
    public static class Unload extends ChunkEvent {
        public Unload(ChunkAccess chunk) {
            super(chunk);
        }
    }
}
