/* Stand-in of Minecraft's BlockParticleOption for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

public class BlockParticleOption implements ParticleOptions {
    public BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) {
    }
}
