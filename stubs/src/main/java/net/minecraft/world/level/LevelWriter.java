/* Stand-in of Minecraft's LevelWriter for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelWriter {
    /** setBlock: flag 2 sends the change to the players' clients. False when nothing changed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
