/* Stand-in of Minecraft's ServerLevel for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockUpdatePacket;
import net.minecraft.network.protocol.game.ClientboundSectionBlocksUpdatePacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

/**
 * A level of the integrated server. Each tick: time, the chunks around its players (a plain radius)
 * loaded and the others unloaded, its entities ticked, due block ticks run, and the block changes in
 * chunks the players already had sent to them as block-update packets.
 */
public class ServerLevel extends Level implements ServerLevelAccessor {
    /** How many chunks around a player are loaded and sent to its client. */
    public static final int STANDIN_CHUNK_RADIUS = 4;
    private static final int CHUNK_TICKET_TICKS = 20;
    private static final long SEED = 7_123_456_789L;

    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final LongOpenHashSet everLoaded = new LongOpenHashSet();
    private final Long2LongOpenHashMap tickets = new Long2LongOpenHashMap();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private LongOpenHashSet sentChunks = new LongOpenHashSet();
    private boolean daylightCycle = true;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, List<BlockState> layersFromBottom, int minY) {
        super(dimension, false, layersFromBottom, minY);
        this.server = server;
    }

    @Override public MinecraftServer m_7654_() { return server; } // getServer

    /** getCurrentDifficultyAt: normal difficulty, by the day time and the moon. */
    public DifficultyInstance m_6436_(BlockPos pos) {
        float moon = (float) Math.abs(Math.cos(Math.PI * (dayTime / 24000L % 8L) / 4.0));
        return new DifficultyInstance(Difficulty.NORMAL, dayTime, 0L, moon);
    }

    public long m_7328_() { return SEED; } // getSeed

    @Override public ServerLevel m_6018_() { return this; } // getLevel

    public DimensionDataStorage m_8895_() { return dataStorage; } // getDataStorage

    /** getSharedSpawnPos: above the ground at 0, 0. */
    public BlockPos m_220360_() {
        return new BlockPos(0, m_6924_(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
    }

    @Override public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (e instanceof ServerPlayer p) players.add(p);
        }
        return players;
    }

    @Nullable
    public Entity m_8791_(UUID id) { // getEntity
        for (Entity e : standinEntities()) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    public Iterable<Entity> m_8583_() { // getAllEntities
        return standinEntities();
    }

    public LevelEntityGetter<Entity> m_142646_() { // getEntities
        return this::standinEntities;
    }

    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) { // getEntities
        List<T> found = new ArrayList<>();
        for (Entity e : standinEntities()) {
            T t = test.m_141992_(e);
            if (t != null && !e.m_213877_() && predicate.test(t)) found.add(t);
        }
        return found;
    }

    /** sendParticles: the particles go to the players within 32 blocks; returns how many got them. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            if (p.m_20275_(x, y, z) < 32.0 * 32.0) sent++;
        }
        return sent;
    }

    /** addFreshEntity; a player's arrival loads the chunks around it at once. */
    @Override public boolean m_7967_(Entity entity) {
        boolean added = super.m_7967_(entity);
        if (added && entity instanceof ServerPlayer) updateChunks();
        return added;
    }

    /** getChunk: loads the chunk (it stays loaded a second unless a player is near). */
    @Override public LevelChunk m_6325_(int chunkX, int chunkZ) {
        tickets.put(ChunkPos.m_45589_(chunkX, chunkZ), gameTime + CHUNK_TICKET_TICKS);
        standinLoadChunk(new ChunkPos(chunkX, chunkZ));
        return super.m_6325_(chunkX, chunkZ);
    }

    /** Stand-in plumbing: loads the chunk and posts ChunkEvent.Load (its blocks stay what they were). */
    public void standinLoadChunk(ChunkPos pos) {
        long key = pos.m_45588_();
        if (loadedChunks.contains(key)) return;
        LevelChunk chunk = standinChunk(pos.f_45578_, pos.f_45579_);
        loadedChunks.add(key);
        boolean fresh = everLoaded.add(key);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, fresh));
    }

    /** Stand-in plumbing: unloads the chunk and posts ChunkEvent.Unload; its blocks are kept for a reload. */
    public void standinUnloadChunk(ChunkPos pos) {
        long key = pos.m_45588_();
        if (!loadedChunks.remove(key)) return;
        tickets.remove(key);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(standinChunk(pos.f_45578_, pos.f_45579_)));
    }

    /** scheduleTick: the block at pos gets its tick after delay ticks, if it is still there. */
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduled.add(new ScheduledTick(pos.m_7949_(), block, gameTime + Math.max(1, delay)));
    }

    /** setDayTime: 13000 is night. */
    public void m_8615_(long time) {
        this.dayTime = time;
    }

    /** Stand-in plumbing: one game tick of this level. */
    public void standinTick() {
        gameTime++;
        if (daylightCycle) dayTime++;
        updateChunks();
        for (Entity e : standinEntities()) {
            if (!e.m_213877_() && e.m_9236_() == this) e.m_8119_();
        }
        runScheduledTicks();
        sendChanges();
    }

    private LongOpenHashSet chunksNearPlayers() {
        LongOpenHashSet near = new LongOpenHashSet();
        for (ServerPlayer p : m_6907_()) {
            int cx = BlockPos.m_274561_(p.m_20185_(), 0, p.m_20189_()).m_123341_() >> 4;
            int cz = BlockPos.m_274561_(p.m_20185_(), 0, p.m_20189_()).m_123343_() >> 4;
            for (int dx = -STANDIN_CHUNK_RADIUS; dx <= STANDIN_CHUNK_RADIUS; dx++) {
                for (int dz = -STANDIN_CHUNK_RADIUS; dz <= STANDIN_CHUNK_RADIUS; dz++) near.add(ChunkPos.m_45589_(cx + dx, cz + dz));
            }
        }
        return near;
    }

    private void updateChunks() {
        LongOpenHashSet near = chunksNearPlayers();
        for (long key : near.toLongArray()) standinLoadChunk(new ChunkPos(key));
        for (long key : loadedChunks.toLongArray()) {
            if (near.contains(key) || tickets.getOrDefault(key, Long.MIN_VALUE) > gameTime) continue;
            standinUnloadChunk(new ChunkPos(key));
        }
    }

    private void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduled.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block)) t.block.m_213897_(state, this, t.pos, f_46441_);
        }
    }

    /**
     * Changes in chunks a player already had are sent to it, as the game does: one block-update
     * packet for a section with one change, one section packet for more. Chunks new to a player
     * come whole, as they are.
     */
    private void sendChanges() {
        LongOpenHashSet near = chunksNearPlayers();
        if (!changedBlocks.isEmpty()) {
            Map<BlockPos, Map<BlockPos, BlockState>> bySection = new LinkedHashMap<>();
            for (BlockPos pos : changedBlocks) {
                if (!sentChunks.contains(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4))) continue;
                BlockPos section = new BlockPos(pos.m_123341_() >> 4, pos.m_123342_() >> 4, pos.m_123343_() >> 4);
                bySection.computeIfAbsent(section, k -> new LinkedHashMap<>()).put(pos, m_8055_(pos));
            }
            changedBlocks.clear();
            for (ServerPlayer p : m_6907_()) {
                if (p.f_8906_ == null) continue;
                BlockPos at = BlockPos.m_274561_(p.m_20185_(), 0, p.m_20189_());
                for (Map<BlockPos, BlockState> changes : bySection.values()) {
                    BlockPos first = changes.keySet().iterator().next();
                    if (Math.abs((at.m_123341_() >> 4) - (first.m_123341_() >> 4)) > STANDIN_CHUNK_RADIUS
                            || Math.abs((at.m_123343_() >> 4) - (first.m_123343_() >> 4)) > STANDIN_CHUNK_RADIUS) continue;
                    if (changes.size() == 1) p.f_8906_.m_9829_(new ClientboundBlockUpdatePacket(first, changes.get(first)));
                    else p.f_8906_.m_9829_(new ClientboundSectionBlocksUpdatePacket(changes));
                }
            }
        }
        sentChunks = near;
    }

    @Override public String toString() {
        return "ServerLevel[" + m_46472_().m_135782_() + "]";
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {}
}
