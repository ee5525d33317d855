/* Stand-in of Minecraft's WallSignBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallSignBlock extends SignBlock {
    public static final DirectionProperty f_58064_ = BlockStateProperties.f_61374_; // FACING

    public WallSignBlock(BlockBehaviour.Properties properties) {
        super(properties.standinStates(f_58064_, BlockStateProperties.f_61362_));
    }
}
