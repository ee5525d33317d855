/* Stand-in of Minecraft's LiquidBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;

/** A block of still water or lava: its fluid is the source state. */
public class LiquidBlock extends Block {
    private final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(properties.m_60910_().standinReplaceable());
        this.fluid = fluid;
    }

    @Override protected FluidState standinFluid(BlockState state) {
        return fluid.m_76145_();
    }
}
