/* Stand-in of Minecraft's Block for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    private ResourceLocation id;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    public final BlockState m_49966_() { // defaultBlockState
        return standinDefaultState;
    }

    /** canSupportCenter: whether the block at pos holds something up at the middle of that face. */
    public static boolean m_49863_(LevelReader level, BlockPos pos, Direction face) {
        BlockState state = level.m_8055_(pos);
        return state.m_60734_().standinSupportsCenter(state, face);
    }

    /** Stand-in plumbing: the block's registry id (Blocks sets it). */
    public ResourceLocation standinId() {
        return id;
    }

    void standinSetId(ResourceLocation id) {
        this.id = id;
    }

    /** Plays a block sound from the middle of pos for the players around. */
    static void standinSound(Level level, BlockPos pos, String path, float volume, float pitch) {
        level.m_5594_(null, pos, SoundEvent.m_262824_(new ResourceLocation("minecraft", path)), SoundSource.BLOCKS, volume, pitch);
    }

    @Override public String toString() {
        return "Block{" + id + "}";
    }
}
