/* Stand-in of Minecraft's SlabBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;

public class SlabBlock extends Block {
    public static final EnumProperty<SlabType> f_56353_ = BlockStateProperties.f_61397_; // TYPE

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties.standinPartial().standinStates(f_56353_, BlockStateProperties.f_61362_));
    }

    @Override protected boolean standinFullCube(BlockState state) {
        return state.m_61143_(f_56353_) == SlabType.DOUBLE;
    }

    @Override protected boolean standinSupportsCenter(BlockState state, Direction face) {
        SlabType type = state.m_61143_(f_56353_);
        if (type == SlabType.DOUBLE) return true;
        return face == Direction.UP ? type == SlabType.TOP : face == Direction.DOWN && type == SlabType.BOTTOM;
    }
}
