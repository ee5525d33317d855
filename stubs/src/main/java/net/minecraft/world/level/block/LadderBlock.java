/* Stand-in of Minecraft's LadderBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class LadderBlock extends Block {
    public static final DirectionProperty f_54337_ = BlockStateProperties.f_61374_; // FACING

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties.standinThin().standinStates(f_54337_, BlockStateProperties.f_61362_));
    }
}
