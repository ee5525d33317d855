/* Stand-in of Minecraft's ClientboundSectionBlocksUpdatePacket for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.network.protocol.game;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;

/** Tells the client the blocks now at several positions of one 16-cube section. */
public class ClientboundSectionBlocksUpdatePacket implements Packet<ClientGamePacketListener> {
    private final Map<BlockPos, BlockState> changes;

    /** The game builds it from a section and the changed positions in it; the stand-in takes them ready. */
    public ClientboundSectionBlocksUpdatePacket(Map<BlockPos, BlockState> changes) {
        this.changes = new LinkedHashMap<>(changes);
    }

    public void m_132992_(BiConsumer<BlockPos, BlockState> update) { // runUpdates
        changes.forEach(update);
    }
}
