/* Stand-in of Minecraft's StandingSignBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class StandingSignBlock extends SignBlock {
    public StandingSignBlock(BlockBehaviour.Properties properties) {
        super(properties.standinStates(BlockStateProperties.f_61390_, BlockStateProperties.f_61362_));
    }
}
