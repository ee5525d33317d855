/* Stand-in of Minecraft's DoorBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** A two-high door; a hand opens and closes both halves unless it is made of iron. */
public class DoorBlock extends Block {
    public static final BooleanProperty f_52727_ = BlockStateProperties.f_61446_; // OPEN
    public static final EnumProperty<DoubleBlockHalf> f_52730_ = BlockStateProperties.f_61401_; // HALF

    public DoorBlock(BlockBehaviour.Properties properties) {
        // Minecraft's door also has a HINGE property, which this stub lacks.
        super(properties.standinPartial().standinStates(BlockStateProperties.f_61374_, f_52727_, f_52730_, BlockStateProperties.f_61448_));
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        // This stub decides hand-opening by "iron" in the id path, where Minecraft asks the door's
        // block set type.
        boolean iron = standinId().m_135815_().contains("iron");
        if (iron) return InteractionResult.PASS;
        boolean open = !state.m_61143_(f_52727_);
        level.m_7731_(pos, state.m_61124_(f_52727_, open), 10);
        BlockPos other = state.m_61143_(f_52730_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
        BlockState otherState = level.m_8055_(other);
        if (otherState.m_60713_(this)) level.m_7731_(other, otherState.m_61124_(f_52727_, open), 10);
        standinSound(level, pos, open ? "block.wooden_door.open" : "block.wooden_door.close", 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
