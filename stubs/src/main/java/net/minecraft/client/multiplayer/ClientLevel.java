/* Stand-in of ClientLevel for running the mod outside the game: shows the player's server level (its blocks, time, light and entities) under the blocks the client was told of or set itself. */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class ClientLevel extends Level {
    private final ServerLevel shown;
    private final Map<BlockPos, BlockState> clientBlocks = new HashMap<>();

    public ClientLevel(ServerLevel shown) {
        super(shown.m_46472_(), true);
        this.shown = shown;
    }

    /** Stand-in plumbing: whether this client level shows that server level. */
    public boolean standinShows(ServerLevel level) {
        return shown == level;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = clientBlocks.get(pos);
        return state != null ? state : shown.m_8055_(pos);
    }

    /** setBlock on the client: kept here over the server level's block (dropped once the server has the same). */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_()) return false;
        if (state.equals(shown.m_8055_(pos))) clientBlocks.remove(pos);
        else clientBlocks.put(pos.m_7949_(), state);
        return true;
    }

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return shown.m_7702_(pos);
    }

    @Override
    public long m_46467_() {
        return shown.m_46467_();
    }

    @Override
    public long m_46468_() {
        return shown.m_46468_();
    }

    @Override
    public int m_141937_() {
        return shown.m_141937_();
    }

    @Override
    public int m_141928_() {
        return shown.m_141928_();
    }

    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return shown.m_6924_(type, x, z);
    }

    @Override
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return shown.m_45517_(layer, pos);
    }

    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return shown.m_7232_(chunkX, chunkZ);
    }

    @Override
    public List<Entity> standinEntities() {
        return shown.standinEntities();
    }
}
