/* Stand-in of Minecraft's BlockEntityType for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A kind of block entity and how to make one. */
public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> f_58918_ = new BlockEntityType<>(ChestBlockEntity::new); // CHEST
    public static final BlockEntityType<ChestBlockEntity> f_58919_ =
            new BlockEntityType<>((pos, state) -> new ChestBlockEntity(BlockEntityType.f_58919_, pos, state)); // TRAPPED_CHEST
    public static final BlockEntityType<SignBlockEntity> f_58924_ = new BlockEntityType<>(SignBlockEntity::new); // SIGN

    private final BlockEntitySupplier<? extends T> factory;

    private BlockEntityType(BlockEntitySupplier<? extends T> factory) {
        this.factory = factory;
    }

    public T m_155264_(BlockPos pos, BlockState state) { // create
        return factory.m_155267_(pos, state);
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T m_155267_(BlockPos pos, BlockState state); // create
    }
}
