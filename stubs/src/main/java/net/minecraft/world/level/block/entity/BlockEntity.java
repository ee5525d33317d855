/* Stand-in of Minecraft's BlockEntity for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** Data kept at a block position beside the block state (chest contents, sign text). */
public abstract class BlockEntity {
    protected final BlockPos f_58858_; // worldPosition
    private BlockState blockState;
    private boolean changed;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public void m_142466_(CompoundTag tag) { // load
    }

    protected void m_183515_(CompoundTag tag) { // saveAdditional
    }

    public final CompoundTag m_187482_() { // saveWithoutMetadata
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    /** setChanged: marks the data as changed since it was last saved. */
    public void m_6596_() {
        changed = true;
    }

    /** Stand-in plumbing: the level and the current state at the position (the chunk keeps them up to date). */
    public void standinPlace(Level level, BlockState state) {
        this.blockState = state;
    }

    @Override public String toString() {
        return getClass().getSimpleName() + "{" + f_58858_ + ", " + blockState + (changed ? ", changed" : "") + "}";
    }
}
