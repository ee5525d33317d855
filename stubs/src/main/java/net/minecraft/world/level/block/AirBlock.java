/* Stand-in of Minecraft's AirBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;

public class AirBlock extends Block {
    public AirBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60910_().standinReplaceable());
    }
}
