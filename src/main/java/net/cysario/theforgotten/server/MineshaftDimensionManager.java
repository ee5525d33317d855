package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CTeleportTransitionPacket;

import org.slf4j.Logger;

/**
 * Procedural mineshaft for the mineshaft dimension.
 *
 * <ul>
 * <li><b>Tunnels:</b> corridors on a 9-block grid in both X and Z.</li>
 * <li><b>Rooms:</b> style presets, chosen per 4x4 chunk region, select a local
 * theme.</li>
 * <li><b>Isolation:</b> no exits near the player spawn or near other exits;
 * exit chance grows with distance from spawn.</li>
 * </ul>
 */
public class MineshaftDimensionManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * This array must hold at least one name, since an index is drawn from its length.
     */
    private static final String[] JOURNAL_AUTHORS = {
            "Miner_Ash", "DeepDelver", "LanternLou", "Pickaxe_Pete", "GravelGus",
            "TunnelTess", "OreHound", "ShaftRat", "CandleMoth",
            "RailRunner", "DustWhisper", "CartWright", "LampKeeper",
            "StoneSnail", "Burrow_Bo", "CaveFinch", "DimTorch", "Rubble_Rue",
            "SeamDigger", "NightShift"
    };

    /**
     * Chunks already painted or found populated; pruned on chunk unload.
     */
    private final LongOpenHashSet processed = new LongOpenHashSet();
    private final Set<UUID> spawnedStart = new HashSet<>();

    /**
     * Exit chunks are never removed. hasNearbyExit scans all of them on every paint.
     */
    private final LongOpenHashSet exitChunks = new LongOpenHashSet();
    /**
     * This set only grows, across all teleports.
     */
    private final LongOpenHashSet exitProhibited = new LongOpenHashSet();

    /** Next tick (server tick count) at which each player may hear an ambient cue. */
    private final Map<UUID, Long> ambientCooldown = new HashMap<>();

    /**
     * Holds only the most recent teleport's centre, and is shared by all players.
     */
    private BlockPos lastSpawnCenter = null;

    /**
     * Measured in blocks in X/Z from lastSpawnCenter, Euclidean.
     */
    private static final int MIN_EXIT_SPAWN_DIST = 80;
    /** Run expensive full-chunk paint every N ticks (reduces idle cost). */
    private static final int CHUNK_PAINT_INTERVAL = 10;
    /** Run exit-plate detection every N ticks (does not block chunk paint). */
    private static final int EXIT_CHECK_INTERVAL = 5;
    /** Max chunks painted per player on each paint pass. */
    private static final int CHUNKS_PER_TICK = 4;

    /**
     * Layout around BASE_Y 48: foundation at 46, floor at 47, open space at 48..50, ceiling at 51,
     * roof at 52.
     */
    public static final int BASE_Y = 48;
    public static final int TUNNEL_HEIGHT = 3;
    /**
     * Grid period shared by isTunnel, isTunnelCenter, isTunnelX and isTunnelZ.
     */
    public static final int CELL = 9;

    // Style types for room variation
    private static final int STYLE_STANDARD = 0;
    private static final int STYLE_LUSH = 1;
    private static final int STYLE_DEEP = 2;
    private static final int STYLE_INFESTED = 3;

    public void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(TrialStageManager.MINESHAFT_DIM))
            return;
        // A painted chunk that is reloaded is marked again here, so the tick loop does not repaint
        // it.
        if (isPopulated(chunk))
            processed.add(chunk.m_7697_().m_45588_());
    }

    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(TrialStageManager.MINESHAFT_DIM))
            return;
        processed.remove(chunk.m_7697_().m_45588_());
    }

    private boolean isPopulated(LevelChunk chunk) {
        int baseX = chunk.m_7697_().m_45604_();
        int baseZ = chunk.m_7697_().m_45605_();
        // paintChunk lays this block at BASE_Y - 2 under tunnel columns only, and the 9-block grid
        // does not line up with chunks, so the probe is the first tunnel column of the chunk's
        // first row. Sixteen columns cover every residue of 9, so one is always found.
        for (int lx = 0; lx < 16; lx++) {
            if (!isTunnel(baseX + lx, baseZ)) continue;
            BlockPos probe = new BlockPos(baseX + lx, BASE_Y - 2, baseZ);
            return chunk.m_8055_(probe).m_60713_(Blocks.f_50752_);
        }
        return false;
    }

    public void teleportToStart(MinecraftServer server, ServerPlayer sp) {
        ServerLevel level = server.m_129880_(TrialStageManager.MINESHAFT_DIM);
        if (level == null)
            level = server.m_129783_();

        BlockPos center = BlockPos.m_274561_(sp.m_20185_(), BASE_Y, sp.m_20189_());
        level.m_46745_(center);
        // Set before the warm-up paint so the 80-block spawn check in tryPlaceExit already covers
        // those chunks, because exitProhibited is marked only after the teleport.
        lastSpawnCenter = center.m_7949_();

        // Warm up chunks around spawn
        ChunkPos c = new ChunkPos(center);
        // Loaded chunks within two chunks are painted and marked processed before the start room
        // is built. The tick loop then skips them and never paints tunnels over the room. Unloaded
        // chunks are skipped here.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                ChunkPos cp = new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz);
                if (!level.m_7232_(cp.f_45578_, cp.f_45579_))
                    continue;
                LevelChunk chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                if (!isPopulated(chunk)) {
                    paintChunk(level, chunk);
                    processed.add(cp.m_45588_());
                } else {
                    processed.add(cp.m_45588_());
                }
            }
        }

        // Build welcoming start room near spawn
        buildStartRoom(level, center, level.m_213780_());

        // Add a journal chest near the player spawn
        BlockPos chestPos = center.m_122012_();
        level.m_7731_(chestPos,
                Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH),
                3);
        if (level.m_7702_(chestPos) instanceof ChestBlockEntity cbe) {
            // Level random for loot selection
            RandomSource r = level.m_213780_();

            ItemStack journal = new ItemStack(Items.f_42615_);
            journal.m_41714_(Component.m_237113_("§kMiner's§r Log"));
            CompoundTag tag = journal.m_41784_();
            tag.m_128359_("title", "§kShift§r Report");
            tag.m_128359_("author", JOURNAL_AUTHORS[r.m_188503_(JOURNAL_AUTHORS.length)]);
            ListTag pages = new ListTag();
            pages.add(StringTag.m_129297_(
                    "{\"text\":\"Week 3\\n\\nFound the §kexi§rt. It's a §kgol§rd block with a §khea§rvy plate. I §kstep§rped on §kfak§res twice before I §kfoun§rd the real one.\"}"));
            pages.add(StringTag.m_129297_(
                    "{\"text\":\"There's something §kdown he§rre. It §kmov§res when I'm §knot look§ring. §kFreez§res when I §klook§r at it. I §kcrouc§rh everywhere now.\"}"));
            pages.add(StringTag.m_129297_(
                    "{\"text\":\"There's §kanoth§rer one. §kStay§rs at the §kedg§re of my §kvisi§ron. I §kcheck§r on it §kever§ry so §koft§ren. Seems to §khelp§r.\"}"));
            pages.add(StringTag.m_129297_(
                    "{\"text\":\"I §khea§rr §kcrea§rking sometimes. When I §klook§r behind me, I §ksee§r it. Gets §kclos§rer if I §kforg§ret to §kcheck§r.\"}"));
            tag.m_128365_("pages", pages);
            journal.m_41751_(tag);
            cbe.m_6836_(0, journal);

            // Some starting supplies most of the time
            if (r.m_188501_() < 0.6f) {
                // Supplies go in slots 1..3 and 5..7, so they never collide with each other or
                // with the journal in slot 0. Counts are 4..15 and 1..3.
                cbe.m_6836_(1 + r.m_188503_(3), new ItemStack(Items.f_42000_, 4 + r.m_188503_(12)));
                cbe.m_6836_(5 + r.m_188503_(3), new ItemStack(Items.f_42406_, 1 + r.m_188503_(3)));
            }
            cbe.m_6596_();
        }

        // Safe teleport
        sp.m_8999_(level, center.m_123341_() + 0.5, BASE_Y + 1, center.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());
        // A radius of 12 chunks marks 25 x 25 = 625 chunks, about 192 blocks each way, which is
        // wider than the 80-block MIN_EXIT_SPAWN_DIST check.
        markNoExitZoneAround(center, 12);
        spawnedStart.add(sp.m_20148_());

        // Screen transition for entering the mineshaft
        NetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> sp),
            new S2CTeleportTransitionPacket(40, 40)
        );

    }

    public void tick(MinecraftServer server) {
        ServerLevel level = server.m_129880_(TrialStageManager.MINESHAFT_DIM);
        if (level == null)
            return;

        long gameTime = level.m_46467_();
        // Both schedules use level game time. On every 10th tick both run, and each runs
        // independently of the other.
        boolean doChunkPaint = (gameTime % CHUNK_PAINT_INTERVAL) == 0;
        boolean doExitCheck = (gameTime % EXIT_CHECK_INTERVAL) == 0;

        // ──────────────────────────────────────────────────────────────────────
        // Per-player hooks: authored paint (monotonic), exit trigger, idle SFX.
        // ──────────────────────────────────────────────────────────────────────
        long tickCount = server.m_129921_();
        // Iterates over a copy so changes to the level's player list during the body cannot
        // disturb the loop.
        for (ServerPlayer sp : new ArrayList<>(level.m_6907_())) {
            BlockPos feet = sp.m_20183_();

            // Authored chunk paint is throttled; also uses a small per-tick processing quota
            // to reduce burstiness. It is still monotonic via `processed`.
            if (doChunkPaint) {
                ChunkPos center = new ChunkPos(feet);
                int budget = CHUNKS_PER_TICK;
                // This scans a 7 x 7 chunk window. The budget counts only chunks actually painted,
                // so already-populated chunks are free. Filling all 49 chunks takes at least 13
                // passes, about 120 ticks.
                outer: for (int dz = -3; dz <= 3; dz++) {
                    for (int dx = -3; dx <= 3; dx++) {
                        if (budget <= 0)
                            break outer;
                        ChunkPos cp = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                        long key = cp.m_45588_();
                        if (processed.contains(key))
                            continue;
                        if (!level.m_7232_(cp.f_45578_, cp.f_45579_))
                            continue;

                        LevelChunk chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                        if (isPopulated(chunk)) {
                            processed.add(key);
                            continue;
                        }

                        paintChunk(level, chunk);
                        processed.add(key);
                        budget--;
                    }
                }
            }

            // Exit-plate detection every few ticks (authoritative completion path)
            if (doExitCheck) {
                BlockPos at = feet;
                BlockPos under = feet.m_7495_();
                // A plate counts whether it is at the player's feet or one block below them.
                boolean atPlate = level.m_8055_(at).m_60713_(Blocks.f_50327_);
                boolean underPlate = level.m_8055_(under).m_60713_(Blocks.f_50327_);
                if (atPlate || underPlate) {
                    BlockPos platePos = atPlate ? at : under;
                    
                    // Security check: verify this is a valid exit position
                    if (!TrialValidationData.get(level).isValidPos(level, platePos)) {
                        // Fake exit - trigger horror feedback
                        sp.m_5661_(Component.m_237113_("§7§oThis doesn't feel right..."), true);
                        NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new S2CForceGlitchPacket(5, 0.15f, false)
                        );
                        // This skips the ambient cue for this player on this tick. The pad-missing
                        // branch below does not skip it.
                        continue;
                    }
                    
                    // Valid exit - check for the pad block under the plate
                    BlockPos padPos = platePos.m_7495_();
                    if (level.m_8055_(padPos).m_60713_(Blocks.f_50074_)) {
                        sp.m_5661_(Component.m_237113_("§a§lEXIT FOUND"), true);
                        if (Managers.TRIAL_STAGE != null) {
                            // This fires on every exit-check pass (every 5 ticks) while the player
                            // stays on the plate. Nothing here records that it already fired.
                            Managers.TRIAL_STAGE.advanceStage(sp);
                        }
                    } else {
                        sp.m_5661_(Component.m_237113_("§7§oThis doesn't feel right..."), true);
                        // Trigger horror feedback for invalid setup
                        NetworkHandler.CHANNEL.send(
                            PacketDistributor.PLAYER.with(() -> sp),
                            new S2CForceGlitchPacket(5, 0.15f, false)
                        );
                    }
                }
            }

            // Ambient cues, rate-limited per player
            long nextAt = ambientCooldown.getOrDefault(sp.m_20148_(), 0L);
            // The cooldown is reset whether or not the sound plays, so the 0.5% roll happens once
            // per window of 600 to 1500 ticks. A player with no entry rolls at once.
            if (tickCount >= nextAt) {
                // Rare random sounds: 1 in 200 chance if not on cooldown
                if (sp.m_217043_().m_188501_() < 0.005f) {
                    // This gives a pitch range of 0.35 to 0.65.
                    float pitch = 0.35f + (sp.m_217043_().m_188501_() * 0.3f); // Deep, low-pitched sounds
                    
                    // Play at the player's position
                    level.m_5594_(null, feet, SoundEvents.f_11689_.m_203334_(), 
                        SoundSource.AMBIENT, 0.5F, pitch);
                }

                // Set jittered cooldown (30 to 75 seconds) so they come at random intervals
                int base = 600;
                int jitter = 900;
                ambientCooldown.put(sp.m_20148_(), tickCount + base + sp.m_217043_().m_188503_(jitter + 1));
            }
        }
    }

    public void onPlayerLogout(UUID playerId) {
        // Without this, the cooldown map keeps one entry per player who ever entered.
        ambientCooldown.remove(playerId);
    }

    /** DEV/test helper: try to place an exit near the player. */
    public boolean debugPlaceExitNear(ServerPlayer sp) {
        // This bypasses exitProhibited and the 8-chunk spacing, but tryPlaceExit still enforces
        // the 80-block spawn distance.
        if (!sp.m_9236_().m_46472_().equals(TrialStageManager.MINESHAFT_DIM))
            return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ChunkPos cp = new ChunkPos(sp.m_20183_());
        if (tryPlaceExit(level, cp.m_45604_(), cp.m_45605_(), level.m_213780_())) {
            exitChunks.add(cp.m_45588_());
            return true;
        }
        return false;
    }

    /** DEV/test helper: try to place a loot chest near the player. */
    public boolean debugPlaceChestNear(ServerPlayer sp) {
        if (!sp.m_9236_().m_46472_().equals(TrialStageManager.MINESHAFT_DIM))
            return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ChunkPos cp = new ChunkPos(sp.m_20183_());
        tryPlaceMineshaftChest(level, cp.m_45604_(), cp.m_45605_(), level.m_213780_());
        return true;
    }

    private void buildStartRoom(ServerLevel level, BlockPos center, RandomSource r) {
        int radius = 4;
        // Heights match the tunnel layout: foundation at BASE_Y - 2, floor at BASE_Y - 1, cap at
        // BASE_Y + 3 and a second cap at BASE_Y + 4. Every perimeter column is walled, including
        // where a corridor crosses it.
        int floorY = BASE_Y - 1;
        int ceilingY = BASE_Y + TUNNEL_HEIGHT;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;

                // ALWAYS build a bedrock floor foundation deep below to prevent falling
                set(level, new BlockPos(x, floorY - 1, z), Blocks.f_50752_.m_49966_());

                // Floor - random mix of two stone types
                BlockState floorBlock = r.m_188499_() ? Blocks.f_50069_.m_49966_()
                        : Blocks.f_152550_.m_49966_();
                set(level, new BlockPos(x, floorY, z), floorBlock);

                // Walls and Ceiling
                boolean isWall = Math.abs(dx) == radius || Math.abs(dz) == radius;
                for (int y = BASE_Y; y < ceilingY; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (isWall) {
                        // Walls with some variation
                        BlockState wallBlock = r.m_188501_() < 0.7f ? Blocks.f_50069_.m_49966_()
                                : Blocks.f_50652_.m_49966_();
                        set(level, p, wallBlock);
                    } else {
                        // Keep inside clear
                        set(level, p, Blocks.f_50016_.m_49966_());
                    }
                }

                // Ceiling foundation
                set(level, new BlockPos(x, ceilingY, z), Blocks.f_50069_.m_49966_());
                // ALWAYS build a bedrock ceiling foundation high above to prevent void
                set(level, new BlockPos(x, ceilingY + 1, z), Blocks.f_50752_.m_49966_());
            }
        }

        // Add some "rubble" or debris to bring it to life
        for (int i = 0; i < 3; i++) {
            // Offsets are -2..2; a column on the centre is skipped, as the player lands there.
            // Only empty blocks are filled.
            int x = center.m_123341_() + (r.m_188503_(5) - 2);
            int z = center.m_123343_() + (r.m_188503_(5) - 2);
            if (x == center.m_123341_() && z == center.m_123343_()) continue;
            for (int y = BASE_Y; y < ceilingY; y++) {
                BlockPos p = new BlockPos(x, y, z);
                if (level.m_8055_(p).m_60795_())
                    set(level, p, Blocks.f_50132_.m_49966_());
            }
        }

        // Explicitly keep the center spawn spot safe but maybe a bit more "found"
        set(level, center.m_7494_(), Blocks.f_50174_.m_49966_());
    }

    private void paintChunk(ServerLevel level, LevelChunk chunk) {
        ChunkPos cp = chunk.m_7697_();
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        // The seed is the level seed XOR the chunk key, so a repaint of the same chunk replays the
        // same draws. The exit step still depends on shared state (lastSpawnCenter, exitChunks).
        RandomSource r = RandomSource.m_216335_(level.m_7328_() ^ cp.m_45588_());

        // 1. tunnels & Environment
        int style = getStyle(cp.f_45578_, cp.f_45579_);
        long cpKey = cp.m_45588_();

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = baseX + lx;
                int z = baseZ + lz;
                boolean tunnel = isTunnel(x, z);

                if (tunnel) {
                    // High tunnel with proper entity height (3 blocks)
                    for (int y = BASE_Y; y < BASE_Y + TUNNEL_HEIGHT; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        // Only non-empty blocks are rewritten. This runs before the rail and web
                        // steps of the same column.
                        if (!level.m_8055_(p).m_60795_()) level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                    }

                    // Bedrock Foundation floor - below the tunnel
                    BlockPos bedrockFloor = new BlockPos(x, BASE_Y - 2, z);
                    level.m_7731_(bedrockFloor, Blocks.f_50752_.m_49966_(), 2);

                    // Thin Floor at the bottom of the clear area
                    BlockPos floor = new BlockPos(x, BASE_Y - 1, z);
                    // The floor is set only where the block is empty, so an existing floor
                    // survives a repaint. The odds are 30% for the first variant, 0.7 x 0.6 = 42%
                    // for the second, and 28% for the default.
                    if (level.m_8055_(floor).m_60795_()) {
                        BlockState floorBlock = Blocks.f_50705_.m_49966_();
                        if (style == STYLE_DEEP) floorBlock = Blocks.f_50745_.m_49966_();
                        
                        if (r.m_188501_() < 0.3f) {
                            floorBlock = Blocks.f_50652_.m_49966_();
                            if (style == STYLE_LUSH) floorBlock = Blocks.f_50079_.m_49966_();
                            else if (style == STYLE_DEEP) floorBlock = Blocks.f_152551_.m_49966_();
                        } else if (r.m_188501_() < 0.6f) {
                            floorBlock = Blocks.f_49994_.m_49966_();
                        } else {
                            floorBlock = (style == STYLE_DEEP) ? Blocks.f_50745_.m_49966_() : Blocks.f_50705_.m_49966_();
                        }
                        level.m_7731_(floor, floorBlock, 2);
                    }

                    // Ceiling foundation + Bedrock roof to prevent void
                    BlockPos ceiling = new BlockPos(x, BASE_Y + TUNNEL_HEIGHT, z);
                    if (style == STYLE_DEEP) level.m_7731_(ceiling, Blocks.f_152550_.m_49966_(), 2);
                    else level.m_7731_(ceiling, Blocks.f_50069_.m_49966_(), 2);
                    
                    // Bedrock roof above tunnel to prevent falling into void
                    BlockPos bedrockCeiling = new BlockPos(x, BASE_Y + TUNNEL_HEIGHT + 1, z);
                    level.m_7731_(bedrockCeiling, Blocks.f_50752_.m_49966_(), 2);
                    
                    // Rails (only in the center line of the tunnel)
                    if (isTunnelCenter(x, z)) {
                        BlockPos railPos = new BlockPos(x, BASE_Y, z);
                        if (r.m_188501_() < 0.7f) {
                            level.m_7731_(railPos, Blocks.f_50156_.m_49966_(), 2);
                        }
                    }

                    // Infested Style - Webs
                    float webChance = (style == STYLE_INFESTED) ? 0.35f : 0.02f;
                    // Webs go on the top row, only where empty.
                    if (r.m_188501_() < webChance) {
                        BlockPos webPos = new BlockPos(x, BASE_Y + 2, z);
                        if (level.m_8055_(webPos).m_60795_()) level.m_7731_(webPos, Blocks.f_50033_.m_49966_(), 2);
                    }
                } else {
                    // Solid walls only where we aren't carving tunnels
                    for (int y = BASE_Y; y < BASE_Y + TUNNEL_HEIGHT; y++) {
                        BlockPos p = new BlockPos(x, y, z);
                        if (level.m_8055_(p).m_60795_()) {
                            BlockState wallBlock = Blocks.f_50069_.m_49966_();
                            if (style == STYLE_DEEP) wallBlock = Blocks.f_152550_.m_49966_();
                            
                            // The odds are 15% for the first variant, 0.85 x 0.1 = 8.5% for the
                            // second, and 76.5% for the base wall.
                            if (r.m_188501_() < 0.15f) {
                                wallBlock = (style == STYLE_LUSH) ? Blocks.f_50079_.m_49966_() 
                                    : (style == STYLE_DEEP ? Blocks.f_152551_.m_49966_() : Blocks.f_50334_.m_49966_());
                            } else if (r.m_188501_() < 0.1f) {
                                wallBlock = (style == STYLE_DEEP) ? Blocks.f_152496_.m_49966_() : Blocks.f_50652_.m_49966_();
                            }
                            level.m_7731_(p, wallBlock, 2);
                            
                            // Lush Style - Vines on walls
                            if (style == STYLE_LUSH && r.m_188501_() < 0.08f) {
                                // A vine in a later tunnel column of this chunk is cleared when
                                // that column is carved. The neighbour can also lie outside this
                                // chunk.
                                BlockPos vinePos = p.m_121945_(Direction.Plane.HORIZONTAL.m_235690_(r));
                                if (level.m_8055_(vinePos).m_60795_()) {
                                    level.m_7731_(vinePos, Blocks.f_50191_.m_49966_(), 2);
                                }
                            }
                        }
                    }
                }

            }
        }

        // Medium-sized mineshaft supports (wooden fences) placed intelligently
        addMineshaftSupports(level, baseX, baseZ, r, style);

        // Minimal torch lighting - only place torches on existing support posts
        addMinimalLighting(level, baseX, baseZ, r);

        // 2. Mineshaft Loot (only ~1 container per ~18-chunk maze section)
        if (r.m_188501_() < 0.055f) {
            // A chance of 0.055 is about one chest per 18 chunks.
            tryPlaceMineshaftChest(level, baseX, baseZ, r);
        }

        // 3. Exit logic
        float exitChance = 0.08f;
        double chunkDist = 0.0;
        if (lastSpawnCenter != null) {
            // Chebyshev chunk distance from the last spawn. Worked numbers: d=8 gives scale 2 and
            // a chance of 0.16. d=16 gives 0.24. From d=17 the 0.25 cap applies. Before any
            // teleport, d stays 0 and the chance stays 0.08.
            chunkDist = Math.max(Math.abs(cp.f_45578_ - (lastSpawnCenter.m_123341_() >> 4)),
                    Math.abs(cp.f_45579_ - (lastSpawnCenter.m_123343_() >> 4)));
            double scale = 1.0 + Math.min(3.0, (chunkDist / 8.0));
            exitChance = (float) Math.min(0.25, exitChance * scale);
        }

        // If we haven't placed any exit yet and we're far enough away,
        // give every chunk a 40% chance to force one.
        boolean forceFirstExit = exitChunks.isEmpty() && chunkDist >= 8.0 && r.m_188501_() < 0.40f;

        // Short-circuit order matters for the seeded stream. The 40% force roll is drawn only
        // while no exit exists and d >= 8. The normal roll is drawn only when the chunk is allowed
        // and no exit lies within 8 chunks.
        if (!exitProhibited.contains(cpKey) && !hasNearbyExit(cp, 8)
                && (forceFirstExit || r.m_188501_() < exitChance)) {
            if (tryPlaceExit(level, baseX, baseZ, r)) {
                exitChunks.add(cpKey);
            }
        }
    }

    private int getStyle(int chunkX, int chunkZ) {
        // Consistent style for 4x4 chunk regions
        int zx = chunkX >> 2;
        int zz = chunkZ >> 2;
        // Regions are 4 x 4 chunks because of the shift. The result does not depend on the world
        // seed. Worked numbers: region (0,0) has seed 0, style 0. Region (1,0) gives 341873128712
        // % 4 = 0. Region (0,1) gives 132897987541 % 4 = 1, which is lush.
        long seed = (long) zx * 341873128712L + (long) zz * 132897987541L;
        return (int) (Math.abs(seed) % 4);
    }

    /**
     * Add medium-sized mineshaft support beams (wooden fences) in grid pattern.
     * Places support beams every 5 blocks for reliable spacing and good
     * architecture.
     * Creates classic mineshaft look without overwhelming the space.
     * Always spans the full 3-block height (BASE_Y to BASE_Y + 3).
     */
    private void addMineshaftSupports(ServerLevel level, int baseX, int baseZ, RandomSource r, int style) {
        // Use different wood for variety
        BlockState fence = Blocks.f_50132_.m_49966_();
        BlockState plank = Blocks.f_50705_.m_49966_();

        if (style == STYLE_DEEP) {
            fence = Blocks.f_50483_.m_49966_();
            plank = Blocks.f_50745_.m_49966_();
        }

        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = baseX + lx;
                int z = baseZ + lz;

                if (isTunnelCenter(x, z)) {
                    // isTunnelX tests the x residue, so it marks corridors running along Z. The
                    // locals are named by run direction, not by the axis tested.
                    boolean zTunnel = isTunnelX(x, z);
                    boolean xTunnel = isTunnelZ(x, z);

                    // Only support the Z-axis tunnel (running East-West) to avoid intersection
                    // issues
                    // Supports every 5 blocks for reliable spacing across all chunks
                    if (zTunnel && !xTunnel && (z % 5 == 0)) {
                        // z % 5 is also 0 for negative multiples of 5, so spacing holds on both
                        // sides of the origin. The 5-block spacing is independent of the 9-block
                        // grid.
                        placeSupport(level, x, z, Direction.EAST, fence, plank);
                    }
                    // Only support X-axis tunnels in non-intersection areas
                    else if (xTunnel && !zTunnel && (x % 5 == 0)) {
                        placeSupport(level, x, z, Direction.NORTH, fence, plank);
                    }
                }
            }
        }
    }

    /**
     * Posts sit one block to each side of the centre line, on residues 3 and 5. This leaves the
     * centre column open with two blocks of clearance under the crossbeam. Posts that cross into
     * an unloaded neighbour chunk are dropped by set.
     */
    private void placeSupport(ServerLevel level, int x, int z, Direction wallDir, BlockState fence, BlockState plank) {
        // Top crossbeam at all ceiling blocks for stable structure
        BlockPos top = new BlockPos(x, BASE_Y + 2, z);
        set(level, top, plank);

        // Support posts on both sides from ceiling to floor for full 3-block structure
        BlockPos p1 = top.m_5484_(wallDir, 1);
        BlockPos p2 = top.m_5484_(wallDir.m_122424_(), 1);

        set(level, p1, plank);
        set(level, p2, plank);

        // Vertical support columns at all ceiling positions - no skipping empty spaces
        for (int y = BASE_Y; y < BASE_Y + 2; y++) {
            set(level, new BlockPos(p1.m_123341_(), y, p1.m_123343_()), fence);
            set(level, new BlockPos(p2.m_123341_(), y, p2.m_123343_()), fence);
        }
    }

    /**
     * Add minimal torch lighting: rarely puts a torch on top of a support
     * fence, so rooms stay dark.
     */
    private void addMinimalLighting(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = baseX + lx;
                int z = baseZ + lz;

                // Keep lighting extremely sparse
                // Only place torches on top of support fences
                BlockPos fencePos = new BlockPos(x, BASE_Y + 1, z);
                // Only the default fence is matched, so STYLE_DEEP supports never get a torch. The
                // random draw happens only when a fence is found. The torch at BASE_Y + 2 replaces
                // the plank that placeSupport put above the post.
                if (level.m_8055_(fencePos).m_60713_(Blocks.f_50132_) && r.m_188501_() < 0.02f) {
                    // Torch on top of the fence
                    set(level, fencePos, Blocks.f_50132_.m_49966_()
                            .m_61124_(BlockStateProperties.f_61362_, false));
                    BlockPos torchPos = fencePos.m_7494_();
                    set(level, torchPos, Blocks.f_50081_.m_49966_());
                }
            }
        }
    }

    private boolean tryPlaceExit(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        // Each of the 15 random tries must hit a tunnel column. It must also lie more than 80
        // blocks from the last spawn in X/Z, compared squared against 6400. When every try fails,
        // nothing is carved and false is returned.
        for (int tries = 0; tries < 15; tries++) {
            int lx = r.m_188503_(16), lz = r.m_188503_(16);
            int x = baseX + lx, z = baseZ + lz;
            if (!isTunnel(x, z))
                continue;

            if (lastSpawnCenter != null) {
                int dx = x - lastSpawnCenter.m_123341_(), dz = z - lastSpawnCenter.m_123343_();
                if (dx * dx + dz * dz <= MIN_EXIT_SPAWN_DIST * MIN_EXIT_SPAWN_DIST)
                    continue;
            }

            // Carve the landing pad area (5x5 room)
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int y = BASE_Y; y < BASE_Y + TUNNEL_HEIGHT; y++) {
                        set(level, new BlockPos(x + dx, y, z + dz), Blocks.f_50016_.m_49966_());
                    }
                }
            }

            BlockPos exitPos = new BlockPos(x, BASE_Y, z);
            // Ensure floor is solid
            set(level, exitPos.m_7495_(), Blocks.f_50074_.m_49966_());
            set(level, exitPos, Blocks.f_50327_.m_49966_());

            // Register pos in validation
            var vData = TrialValidationData.get(level);
            // The tick exit check needs both this registration and the pad block under the plate.
            // Both must change together.
            vData.addValidPos(level.m_46472_(), exitPos);

            // Add some "ominous" lighting or markers
            for (int i = 0; i < 4; i++) {
                Direction dir = Direction.m_122407_(i);
                BlockPos torchPos = exitPos.m_5484_(dir, 2);
                set(level, torchPos, Blocks.f_50081_.m_49966_());
            }
            return true;
        }
        return false;
    }

    private boolean isTunnel(int x, int z) {
        // Residues 3..5 of 9 form a 3-wide corridor with 6 solid blocks between. Worked numbers:
        // x=12 has residue 3 and is a tunnel. x=9 has residue 0 and is a tunnel only if z
        // qualifies.
        int mx = Mth.m_14100_(x, CELL);
        int mz = Mth.m_14100_(z, CELL);
        // Tunnels are 3 blocks wide (mx 3,4,5)
        boolean cx = mx >= 3 && mx <= 5;
        boolean cz = mz >= 3 && mz <= 5;
        return cx || cz;
    }

    private boolean isTunnelCenter(int x, int z) {
        int mx = Mth.m_14100_(x, CELL);
        int mz = Mth.m_14100_(z, CELL);
        return mx == 4 || mz == 4;
    }

    private boolean isTunnelX(int x, int z) {
        int mx = Mth.m_14100_(x, CELL);
        return mx >= 3 && mx <= 5;
    }

    private boolean isTunnelZ(int x, int z) {
        int mz = Mth.m_14100_(z, CELL);
        return mz >= 3 && mz <= 5;
    }

    /**
     * Chebyshev distance: a radius of 8 covers 17 x 17 chunks.
     */
    private boolean hasNearbyExit(ChunkPos cp, int radius) {
        for (long key : exitChunks) {
            ChunkPos other = new ChunkPos(key);
            int dx = Math.abs(cp.f_45578_ - other.f_45578_), dz = Math.abs(cp.f_45579_ - other.f_45579_);
            if (Math.max(dx, dz) <= radius)
                return true;
        }
        return false;
    }

    private void markNoExitZoneAround(BlockPos center, int chunkRadius) {
        ChunkPos c = new ChunkPos(center);
        for (int dz = -chunkRadius; dz <= chunkRadius; dz++)
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++)
                exitProhibited.add(new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz).m_45588_());
    }

    /**
     * paintChunk writes through the level directly and bypasses this loaded check.
     */
    private void set(ServerLevel level, BlockPos pos, BlockState state) {
        // Skip positions that aren't loaded
        if (!level.m_46749_(pos))
            return;
        level.m_7731_(pos, state, 2);
    }

    private void tryPlaceMineshaftChest(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        // Look for a tunnel spot
        for (int tries = 0; tries < 20; tries++) {
            int lx = r.m_188503_(16), lz = r.m_188503_(16);
            int x = baseX + lx, z = baseZ + lz;
            if (!isTunnel(x, z))
                continue;

            BlockPos pos = new BlockPos(x, BASE_Y, z);
            // A spot needs an empty block on a non-empty one. The method returns after the first
            // such spot even if no chest entity appears.
            if (level.m_8055_(pos).m_60795_() && !level.m_8055_(pos.m_7495_()).m_60795_()) {
                // Found a spot. Orient chest.
                Direction facing = Direction.Plane.HORIZONTAL.m_235690_(r);
                BlockState chest = Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, facing);
                set(level, pos, chest);

                if (level.m_7702_(pos) instanceof ChestBlockEntity cbe) {
                    // Journal first: finding any container yields a specific narrative clue.
                    ItemStack journal = new ItemStack(Items.f_42615_);
                    journal.m_41714_(Component.m_237113_("§kMiner's§r Log"));
                    CompoundTag tag = journal.m_41784_();
                    tag.m_128359_("title", "§kShift§r Report");
                    tag.m_128359_("author", JOURNAL_AUTHORS[r.m_188503_(JOURNAL_AUTHORS.length)]);
                    ListTag pages = new ListTag();
                    pages.add(StringTag.m_129297_(
                            "{\"text\":\"Week 3\\n\\nFound the §kexi§rt. It's a §kgol§rd block with a §khea§rvy plate. I §kstep§rped on §kfak§res twice before I §kfoun§rd the real one.\"}"));
                    pages.add(StringTag.m_129297_(
                            "{\"text\":\"There's something §kdown he§rre. It §kmov§res when I'm §knot look§ring. §kFreez§res when I §klook§r at it. I §kcrouc§rh everywhere now.\"}"));
                    pages.add(StringTag.m_129297_(
                            "{\"text\":\"There's §kanoth§rer one. §kStay§rs at the §kedg§re of my §kvisi§ron. I §kcheck§r on it §kever§ry so §koft§ren. Seems to §khelp§r.\"}"));
                    pages.add(StringTag.m_129297_(
                            "{\"text\":\"I §khea§rr §kcrea§rking sometimes. When I §klook§r behind me, I §ksee§r it. Gets §kclos§rer if I §kforg§ret to §kcheck§r.\"}"));
                    tag.m_128365_("pages", pages);
                    journal.m_41751_(tag);
                    cbe.m_6836_(0, journal);

                    // Optional supplies.
                    if (r.m_188501_() < 0.6f) {
                        cbe.m_6836_(1 + r.m_188503_(3), new ItemStack(Items.f_42000_, 4 + r.m_188503_(12)));
                        cbe.m_6836_(5 + r.m_188503_(3), new ItemStack(Items.f_42406_, 1 + r.m_188503_(3)));
                    }
                    cbe.m_6596_();
                    level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);

                    // Mark processed so we never override the loot with re-painting.
                    ChunkPos cp = new ChunkPos(pos);
                    // This matters for debugPlaceChestNear. On the paint path the caller marks the
                    // chunk anyway.
                    processed.add(cp.m_45588_());
                }
                return;
            }
        }
    }
}
