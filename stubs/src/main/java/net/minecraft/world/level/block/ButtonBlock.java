/* Stand-in of Minecraft's ButtonBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/** Pressed by a hand, it stays powered for its ticks and then pops back. */
public class ButtonBlock extends Block {
    private final int ticksToStayPressed;

    public ButtonBlock(BlockBehaviour.Properties properties, int ticksToStayPressed) {
        super(properties.m_60910_().standinStates(BlockStateProperties.f_61374_, BlockStateProperties.f_61448_, BlockStateProperties.f_61376_));
        this.ticksToStayPressed = ticksToStayPressed;
    }

    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        // Minecraft answers CONSUME for a button that is already pressed, but this stub gives the
        // same result as a fresh press.
        if (state.m_61143_(BlockStateProperties.f_61448_)) return InteractionResult.m_19078_(level.f_46443_);
        // Unlike Minecraft, this stub updates no neighbours, so nearby redstone is not told of the
        // press.
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, true), 3);
        standinSound(level, pos, sound(true), 1.0F, 1.0F);
        if (level instanceof ServerLevel server) server.m_186460_(pos, this, ticksToStayPressed);
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) { // tick
        if (!state.m_61143_(BlockStateProperties.f_61448_)) return;
        level.m_7731_(pos, state.m_61124_(BlockStateProperties.f_61448_, false), 3);
        standinSound(level, pos, sound(false), 1.0F, 1.0F);
    }

    private String sound(boolean on) {
        String path = standinId().m_135815_();
        String kind = path.contains("stone") || path.contains("blackstone") ? "stone_button" : "wooden_button";
        return "block." + kind + (on ? ".click_on" : ".click_off");
    }
}
