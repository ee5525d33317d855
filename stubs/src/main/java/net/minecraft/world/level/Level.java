/* Stand-in of Minecraft's Level for running the mod outside the game: plain work, not the real thing. */
package net.minecraft.world.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import standin.Console;

/**
 * A level: block states per position (flat layers, plus what was set, kept per chunk), the loaded
 * chunks, game and day time, its entities, light worked out when asked, sounds for the players near.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "overworld")); // OVERWORLD
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("minecraft", "the_end")); // END
    private static final int HEIGHT = 384;
    private static final int SEA_LEVEL = 63;

    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    public final boolean f_46443_; // isClientSide
    private final ResourceKey<Level> dimension;
    private final BlockState[] layers;
    private final int minY;
    private final int flatTop;
    private final Long2ObjectOpenHashMap<LevelChunk> chunks = new Long2ObjectOpenHashMap<>();
    /** The chunks loaded now (ServerLevel loads and unloads them). */
    protected final LongOpenHashSet loadedChunks = new LongOpenHashSet();
    /** Positions whose change the players' clients are still to hear of (ServerLevel sends them). */
    protected final Set<BlockPos> changedBlocks = new LinkedHashSet<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private final ChunkSource chunkSource = new ChunkSource() {
        @Override public boolean m_5563_(int chunkX, int chunkZ) { return m_7232_(chunkX, chunkZ); }
    };
    private final LevelLightEngine lightEngine = new LevelLightEngine() {
        @Override public void m_7174_(BlockPos pos) {
            LevelChunk chunk = chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
            if (chunk != null) chunk.standinRelight(pos);
        }
    };
    protected long gameTime;
    protected long dayTime;

    /** For a level that shows another one (the client's): no layers of its own. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, List.of(), -64);
    }

    /** A flat level: layersFromBottom[0] is at minY, above the last layer is air. */
    protected Level(ResourceKey<Level> dimension, boolean isClientSide, List<BlockState> layersFromBottom, int minY) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
        this.layers = layersFromBottom.toArray(new BlockState[0]);
        this.minY = minY;
        int top = minY;
        for (int i = 0; i < layers.length; i++) {
            if (!layers[i].m_60795_()) top = minY + i + 1;
        }
        this.flatTop = top;
    }

    public ResourceKey<Level> m_46472_() { return dimension; } // dimension

    public boolean m_5776_() { return f_46443_; } // isClientSide

    public RandomSource m_213780_() { return f_46441_; } // getRandom

    public long m_46467_() { return gameTime; } // getGameTime

    public long m_46468_() { return dayTime; } // getDayTime

    /** isNight: the dark part of the day, 13000 to 23000 of each 24000. */
    public boolean m_46462_() {
        long t = m_46468_() % 24000L;
        return t >= 13000L && t < 23000L;
    }

    /** isThundering: the stand-in has no weather, so never. */
    public boolean m_46470_() {
        return false;
    }

    @Nullable
    public MinecraftServer m_7654_() { return null; } // getServer: only a server level has one

    public DamageSources m_269111_() { return damageSources; } // damageSources

    @Override public int m_141928_() { return HEIGHT; }

    @Override public int m_141937_() { return minY; }

    @Override public int m_5736_() { return SEA_LEVEL; }

    // ---- blocks ----

    @Override public BlockState m_8055_(BlockPos pos) { // getBlockState
        int y = pos.m_123342_();
        if (y < minY || y >= m_151558_()) return Blocks.f_50016_.m_49966_();
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk != null ? chunk.m_8055_(pos) : standinFlat(y);
    }

    @Override public FluidState m_6425_(BlockPos pos) { // getFluidState
        return m_8055_(pos).m_60819_();
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) { // getBlockEntity
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk != null ? chunk.m_7702_(pos) : null;
    }

    public boolean m_7731_(BlockPos pos, BlockState state, int flags) { // setBlock
        if (pos.m_123342_() < minY || pos.m_123342_() >= m_151558_()) return false;
        BlockState old = standinChunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4).m_6978_(pos, state, (flags & 64) != 0);
        if (old == null) return false;
        if ((flags & 2) != 0) changedBlocks.add(pos.m_7949_());
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { // setBlockAndUpdate
        return m_7731_(pos, state, 3);
    }

    /** sendBlockUpdated: the players' clients are to be told what is at pos now. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changedBlocks.add(pos.m_7949_());
    }

    /** getHeight: like the game, this loads the chunk it asks about. */
    public int m_6924_(Heightmap.Types type, int x, int z) {
        return m_6325_(x >> 4, z >> 4).m_5885_(type, x, z) + 1;
    }

    /** getBrightness: sky 15 under open sky (nothing but air above), else 0; block light falls off by one a block. */
    @Override public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return pos.m_123342_() >= m_6924_(Heightmap.Types.WORLD_SURFACE, pos.m_123341_(), pos.m_123343_()) ? 15 : 0;
        }
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        int best = 0;
        for (int cx = (x >> 4) - 1; cx <= (x >> 4) + 1; cx++) {
            for (int cz = (z >> 4) - 1; cz <= (z >> 4) + 1; cz++) {
                LevelChunk chunk = chunks.get(ChunkPos.m_45589_(cx, cz));
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, Integer> e : chunk.standinLights().entrySet()) {
                    BlockPos p = e.getKey();
                    int d = Math.abs(p.m_123341_() - x) + Math.abs(p.m_123342_() - y) + Math.abs(p.m_123343_() - z);
                    best = Math.max(best, e.getValue() - d);
                }
            }
        }
        for (int i = 0; i < layers.length; i++) {
            int light = layers[i].m_60791_();
            if (light <= 0) continue;
            BlockPos p = new BlockPos(x, minY + i, z);
            if (m_8055_(p) == layers[i]) best = Math.max(best, light - Math.abs(y - p.m_123342_()));
        }
        return Math.max(0, Math.min(15, best));
    }

    /** getMaxLocalRawBrightness: the brighter of block light and sky light, the sky darkened by 11 at night. */
    public int m_46803_(BlockPos pos) {
        return Math.max(m_45517_(LightLayer.BLOCK, pos), m_45517_(LightLayer.SKY, pos) - (m_46462_() ? 11 : 0));
    }

    public LevelLightEngine m_5518_() { return lightEngine; } // getLightEngine

    // ---- chunks ----

    public boolean m_7232_(int chunkX, int chunkZ) { // hasChunk: loaded
        return loadedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public boolean m_46749_(BlockPos pos) { // isLoaded
        if (pos.m_123342_() < minY || pos.m_123342_() >= m_151558_()) return false;
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public LevelChunk m_6325_(int chunkX, int chunkZ) { // getChunk
        return standinChunk(chunkX, chunkZ);
    }

    public LevelChunk m_46745_(BlockPos pos) { // getChunkAt
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public ChunkSource m_7726_() { return chunkSource; } // getChunkSource

    /** The chunk's data, made from the flat layers the first time it is asked for (not a load). */
    protected LevelChunk standinChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    /** Stand-in plumbing: the flat layer's state at y (air above and below the layers). */
    public BlockState standinFlat(int y) {
        int i = y - minY;
        return i >= 0 && i < layers.length ? layers[i] : Blocks.f_50016_.m_49966_();
    }

    /** Stand-in plumbing: the first free y above the flat layers. */
    public int standinFlatTop() {
        return flatTop;
    }

    // ---- entities ----

    /** addFreshEntity: posts EntityJoinLevelEvent (cancelled = not added), then the entity lives here. */
    public boolean m_7967_(Entity entity) {
        if (entities.containsKey(entity.m_20148_())) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_20148_(), entity);
        if (!f_46443_ && !(entity instanceof Player)) Console.print("[entity] + " + describe(entity));
        return true;
    }

    /** Stand-in plumbing: the entity leaves this level (called by Entity's remove). */
    public void standinRemove(Entity entity) {
        if (entities.remove(entity.m_20148_(), entity) && !f_46443_ && !(entity instanceof Player)) {
            Console.print("[entity] - " + describe(entity));
        }
    }

    /** Stand-in plumbing: the entities living here now (a copy). */
    public List<Entity> standinEntities() {
        return new ArrayList<>(entities.values());
    }

    @Override public List<? extends Player> m_6907_() { // players
        List<Player> players = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (e instanceof Player p) players.add(p);
        }
        return players;
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> cls, AABB area, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (!cls.isInstance(e) || e.m_213877_()) continue;
            double w = e.m_20205_() / 2.0;
            AABB box = new AABB(e.m_20185_() - w, e.m_20186_(), e.m_20189_() - w, e.m_20185_() + w, e.m_20186_() + e.m_20206_(), e.m_20189_() + w);
            T t = cls.cast(e);
            if (area.m_82381_(box) && test.test(t)) found.add(t);
        }
        return found;
    }

    private static String describe(Entity e) {
        return String.format(Locale.ROOT, "%s at %.2f %.2f %.2f", e.m_6095_().standinId(), e.m_20185_(), e.m_20186_(), e.m_20189_());
    }

    // ---- sounds and particles ----

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { // playSound
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    /**
     * playSound: heard within 16 blocks (16 x volume when louder than 1) by the players but except; the
     * one client plays it through its sound manager when its player is among them (the game sends a
     * sound packet).
     */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        double range = volume > 1.0F ? 16.0 * volume : 16.0;
        Minecraft client = Minecraft.m_91087_();
        if (client == null) return;
        for (Player p : m_6907_()) {
            if (p == except || p.m_20275_(x, y, z) >= range * range) continue;
            client.m_91106_().m_120367_(new SimpleSoundInstance(sound, source, volume, pitch, f_46441_, x, y, z));
            return;
        }
    }

    /** addParticle: only a client level shows particles; on the server it does nothing, as in the game. */
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }
}
