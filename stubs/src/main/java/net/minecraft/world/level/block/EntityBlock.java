/* Stand-in of Minecraft's EntityBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** A block that keeps a block entity (chest contents, sign text) at its position. */
public interface EntityBlock {
    @Nullable
    BlockEntity m_142194_(BlockPos pos, BlockState state); // newBlockEntity
}
