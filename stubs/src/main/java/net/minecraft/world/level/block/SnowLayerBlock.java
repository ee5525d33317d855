/* Stand-in of Minecraft's SnowLayerBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(BlockBehaviour.Properties properties) {
        super(properties.standinThin().standinReplaceable().standinStates(BlockStateProperties.f_61417_));
    }

    /** One layer has no height to bump into; more layers do. */
    @Override protected boolean standinCollides(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61417_) > 1;
    }

    @Override protected boolean standinFullCube(BlockState state) {
        return state.m_61143_(BlockStateProperties.f_61417_) == 8;
    }
}
