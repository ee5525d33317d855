/* Stand-in of Minecraft's ChunkAccess for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.chunk;

import javax.annotation.Nullable;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelAccessor;

/** A 16 x 16 column of the level. */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos f_187604_; // chunkPos

    protected ChunkAccess(ChunkPos pos) {
        this.f_187604_ = pos;
    }

    public ChunkPos m_7697_() { // getPos
        return f_187604_;
    }

    /** Forge: the level the chunk belongs to, when it is part of one. */
    @Nullable
    public LevelAccessor getWorldForge() {
        return null;
    }
}
