/* Stand-in of Minecraft's ClientboundBlockUpdatePacket for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** Tells the client what block is at one position. */
public class ClientboundBlockUpdatePacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final BlockState blockState;

    public ClientboundBlockUpdatePacket(BlockPos pos, BlockState state) {
        this.pos = pos.m_7949_();
        this.blockState = state;
    }

    public BlockPos m_131749_() { return pos; } // getPos

    public BlockState m_131751_() { return blockState; } // getBlockState
}
