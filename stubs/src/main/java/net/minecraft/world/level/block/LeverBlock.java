/* Stand-in of Minecraft's LeverBlock for running the mod outside the game: plain work, not the real thing. */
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
import net.minecraft.world.phys.BlockHitResult;

public class LeverBlock extends Block {
    public static final BooleanProperty f_54622_ = BlockStateProperties.f_61448_; // POWERED

    public LeverBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60910_().standinStates(BlockStateProperties.f_61376_, BlockStateProperties.f_61374_, f_54622_));
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        boolean powered = !state.m_61143_(f_54622_);
        // Minecraft flips the lever only on the server and updates its neighbours, but this stub
        // flips it on both sides and updates none.
        level.m_7731_(pos, state.m_61124_(f_54622_, powered), 3);
        standinSound(level, pos, "block.lever.click", 0.3F, powered ? 0.6F : 0.5F);
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
