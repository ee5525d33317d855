/* Stand-in of Minecraft's ChestBlock for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends Block implements EntityBlock {
    public static final DirectionProperty f_51478_ = BlockStateProperties.f_61374_; // FACING
    private final Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType;

    public ChestBlock(BlockBehaviour.Properties properties, Supplier<BlockEntityType<? extends ChestBlockEntity>> blockEntityType) {
        // Minecraft's chest also has a TYPE property for double chests, but this stub has none, so
        // chests never pair.
        super(properties.standinPartial().standinStates(f_51478_, BlockStateProperties.f_61362_));
        this.blockEntityType = blockEntityType;
    }

    @Override public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return blockEntityType.get().m_155264_(pos, state);
    }

    /** Opening the chest: its items move into the player's inventory while there is room. */
    @Override public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { // use
        if (!(level.m_7702_(pos) instanceof ChestBlockEntity chest)) return InteractionResult.PASS;
        standinSound(level, pos, "block.chest.open", 0.5F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
        // Minecraft opens the chest's menu, but this stub instead moves each stack that the
        // player's inventory add call accepts out of the chest.
        for (int i = 0; i < chest.m_6643_(); i++) {
            ItemStack stack = chest.m_8020_(i);
            if (!stack.m_41619_() && player.m_150109_().m_36054_(stack)) chest.m_6836_(i, ItemStack.f_41583_);
        }
        chest.m_6596_();
        return InteractionResult.m_19078_(level.f_46443_);
    }
}
