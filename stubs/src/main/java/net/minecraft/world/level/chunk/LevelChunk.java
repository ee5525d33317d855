/* Stand-in of Minecraft's LevelChunk for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;

/**
 * A chunk of a level: the level's flat layers plus the blocks set in it, its block entities, its
 * column heights and its light-giving blocks. It keeps all of that while unloaded.
 */
public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Int2ObjectOpenHashMap<BlockState> blocks = new Int2ObjectOpenHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, Integer> lights = new HashMap<>();
    @Nullable
    private int[] heights;
    private int highestSet = Integer.MIN_VALUE;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    @Override public LevelAccessor getWorldForge() {
        return level;
    }

    @Override public BlockState m_8055_(BlockPos pos) { // getBlockState
        return state(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    @Override public FluidState m_6425_(BlockPos pos) { // getFluidState
        return m_8055_(pos).m_60819_();
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { // getBlockEntity
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> m_62954_() { // getBlockEntities
        return Collections.unmodifiableMap(blockEntities);
    }

    @Override public int m_141937_() { return level.m_141937_(); } // getMinBuildHeight

    @Override public int m_141928_() { return level.m_141928_(); } // getHeight

    /**
     * setBlockState: puts the state in, drops the block entity of a replaced block and makes the new
     * block's one. Returns the state it replaced, or null when nothing changed.
     */
    @Nullable
    public BlockState m_6978_(BlockPos pos, BlockState state, boolean isMoving) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (y < m_141937_() || y >= m_151558_()) return null;
        BlockState old = state(x, y, z);
        if (old == state) return null;
        blocks.put(index(x, y, z), state);
        highestSet = Math.max(highestSet, y);
        BlockPos key = new BlockPos(x, y, z);
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        if (oldBlock != newBlock) blockEntities.remove(key);
        BlockEntity be = blockEntities.get(key);
        if (be != null) {
            be.standinPlace(level, state);
        } else if (newBlock instanceof EntityBlock entityBlock) {
            be = entityBlock.m_142194_(key, state);
            if (be != null) {
                be.standinPlace(level, state);
                blockEntities.put(key, be);
            }
        }
        standinRelight(key);
        if (heights != null) {
            int i = (z & 15) << 4 | (x & 15);
            if (!state.m_60795_() && y >= heights[i]) heights[i] = y + 1;
            else if (state.m_60795_() && y == heights[i] - 1) heights[i] = scan(x, z, y - 1);
        }
        return old;
    }

    /** getHeight: the y of the top non-air block of the column (one below the first free space). */
    public int m_5885_(Heightmap.Types type, int x, int z) {
        if (heights == null) {
            heights = new int[256];
            int start = Math.max(highestSet, level.standinFlatTop() - 1);
            for (int i = 0; i < 256; i++) heights[i] = scan(f_187604_.m_45604_() + (i & 15), f_187604_.m_45605_() + (i >> 4), start);
        }
        return heights[(z & 15) << 4 | (x & 15)] - 1;
    }

    /** Stand-in plumbing: the light-giving blocks set in this chunk, with their light. */
    public Map<BlockPos, Integer> standinLights() {
        return Collections.unmodifiableMap(lights);
    }

    /** Stand-in plumbing: looks again at the light pos gives off. */
    public void standinRelight(BlockPos pos) {
        int light = m_8055_(pos).m_60791_();
        if (light > 0) lights.put(pos.m_7949_(), light);
        else lights.remove(pos);
    }

    private BlockState state(int x, int y, int z) {
        if (y < m_141937_() || y >= m_151558_()) return level.standinFlat(y);
        BlockState set = blocks.get(index(x, y, z));
        return set != null ? set : level.standinFlat(y);
    }

    /** The first free y above the top non-air block at or below fromY. */
    private int scan(int x, int z, int fromY) {
        for (int y = Math.min(fromY, m_151558_() - 1); y >= m_141937_(); y--) {
            if (!state(x, y, z).m_60795_()) return y + 1;
        }
        return m_141937_();
    }

    private int index(int x, int y, int z) {
        return (y - m_141937_()) << 8 | (z & 15) << 4 | (x & 15);
    }
}
