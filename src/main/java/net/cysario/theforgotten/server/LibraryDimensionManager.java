/*
 * Builds a walled maze of open corridors in the library dimension around players, one chunk at a
 * time, and tracks the pages needed to leave it. Painting methods add block writes to one shared
 * FIFO queue, and processBlockUpdateQueue later applies them all with light updates batched at the
 * end. Page chests are the exception: they are written at once, and the queue step skips any chest
 * still holding a trial page. The processed and pageChunks sets and the saved view distance last
 * while players are in the dimension, and tick clears them once it is empty.
 */
package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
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
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CTeleportTransitionPacket;

import org.slf4j.Logger;

public class LibraryDimensionManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * One pending block write. Tasks run in insertion order, so a later task for the same position
     * wins.
     */
    private record BlockUpdateTask(BlockPos pos, BlockState state) {}

    /**
     * Chunk styles from getStyle. They change the corridor width in isLibrarySpace, the floor and
     * wall blocks, and whether furniture is placed.
     */
    private static final int STYLE_CLASSIC = 0;
    private static final int STYLE_GRAND   = 1;
    private static final int STYLE_NARROW  = 2;
    private static final int STYLE_RUINED  = 3;

    private static final String[] JOURNAL_AUTHORS = new String[]{
        "Inkwell_Nomad","quillrest","Paper_Moth","dustjacket_wraith","LEDGER7781","NotArchivist_ok",
        "Bookbinder0912","marginalia","vellumx","CandleTisseur","Footnote",
        "shelfwalker2010","Glossa","Index_42","Colophon","_quire__","iErrata",
        "folioa","spinex","parchment2207"
    };
    private static final String[] PAGE_NAMES = {
        "§kArchive Entry§r","§kTorn Page§r","§kMissing Page§r","§kFaded Leaf§r","§kLost Fragment§r","§kRedacted Page§r"
    };

    /**
     * Keys of chunks already painted or found painted, so tick does not queue them again. Entries
     * are removed on unload and all cleared when the dimension empties.
     */
    private final LongOpenHashSet processed = new LongOpenHashSet();
    /**
     * Chunk keys that got a page chest, read by hasNearbyPage to keep pages spread apart.
     */
    private final LongOpenHashSet pageChunks = new LongOpenHashSet();
    /**
     * -1 means the server's view distance has not been changed. Any other value is the original,
     * to be restored by tick.
     */
    private int savedViewDistance = -1;

    private final Queue<BlockUpdateTask> blockUpdateQueue = new ArrayDeque<>();
    private final Set<BlockPos> deferredLightingUpdates = new HashSet<>();

    // notify clients, skip neighbour shape updates
    private static final int UPDATE_FLAG = 18;

    private static final int CHUNK_PAINT_INTERVAL = 1;
    private static final int PAGE_CHECK_INTERVAL = 20;

    /**
     * Equals the 7x7 chunk window scanned per player in tick, so one player's window can never use
     * up its budget. Only chunks that are actually painted count against it.
     */
    private static final int CHUNKS_PER_TICK = 49;

    /**
     * Vertical layout shared by every painter: base block at BASE_Y-2, floor at BASE_Y-1,
     * FLOOR_HEIGHT open or wall blocks from BASE_Y, then ceiling and cap at BASE_Y+FLOOR_HEIGHT
     * and one above. CELL is the period of the corridor grid.
     */
    public static final int BASE_Y=64, FLOOR_HEIGHT=7, CELL=6;
    public static final int REQUIRED_PAGES=4;

    /**
     * Marks a chunk that is already painted when it loads, so the painter does not scan it again.
     */
    public void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(TrialStageManager.LIBRARY_DIM)) return;
        if (isPopulated(chunk)) processed.add(chunk.m_7697_().m_45588_());
    }

    /**
     * Forgetting the chunk makes tick run isPopulated on it again after it reloads.
     */
    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(TrialStageManager.LIBRARY_DIM)) return;
        processed.remove(chunk.m_7697_().m_45588_());
    }

    /**
     * A chunk counts as painted when its centre column holds, at BASE_Y-2, the block
     * queueChunkPainting lays there under every column.
     */
    private boolean isPopulated(LevelChunk chunk) {
        BlockPos probe = new BlockPos(chunk.m_7697_().m_45604_()+8, BASE_Y-2, chunk.m_7697_().m_45605_()+8);
        return chunk.m_8055_(probe).m_60713_(Blocks.f_50752_);
    }

    /**
     * Prepares the player's own start area and moves them there. If the library level is absent it
     * falls back to m_129783_.
     */
    public void teleportToStart(MinecraftServer server, ServerPlayer sp) {
        ServerLevel level = server.m_129880_(TrialStageManager.LIBRARY_DIM);
        if (level == null) level = server.m_129783_();

        var pl = server.m_6846_();
        final int desiredView = 12;
        // Clamps the server view distance to 8..12. For example, 16 becomes 12 and 6 becomes 8.
        // The original is saved only on the first change, so repeat teleports do not overwrite it.
        int clamped = Math.max(8, Math.min(desiredView, pl.m_11312_()));
        if (pl.m_11312_() != clamped) {
            if (savedViewDistance == -1) savedViewDistance = pl.m_11312_();
            pl.m_11217_(clamped);
        }

        BlockPos center = personalStart(sp);
        level.m_46745_(center);

        ChunkPos c = new ChunkPos(center);
        // Covers the 5x5 chunks around the start. Unpainted ones are queued before the room, so
        // the room's tasks run later and overwrite the corridor layout there.
        for (int dz = -2; dz <= 2; dz++) {
            for (int dx = -2; dx <= 2; dx++) {
                ChunkPos cp = new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz);
                var chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                if (isPopulated(chunk)) {
                    processed.add(cp.m_45588_());
                } else {
                    queueChunkPainting(level, chunk);
                    processed.add(cp.m_45588_());
                }
            }
        }

        buildStartRoom(level, center, level.m_213780_());

        // Applies everything right away instead of waiting for tick, so the room exists before the
        // chest and the player arrive. Tasks for positions that fail the level check are dropped.
        while (!blockUpdateQueue.isEmpty()) {
            processBlockUpdateQueue(level);
        }

        // Placed after the queue is drained, so no queued task can replace it.
        BlockPos chestPos = center.m_122012_();
        level.m_7731_(chestPos, Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
        var be = level.m_7702_(chestPos);
        if (be instanceof ChestBlockEntity cbe) {
            var r = level.m_213780_();
            ItemStack book = new ItemStack(Items.f_42615_);
            book.m_41714_(Component.m_237113_(PAGE_NAMES[0]));
            CompoundTag tag = book.m_41784_();
            tag.m_128359_("title", "§kArchive Notes§r");
            tag.m_128359_("author", JOURNAL_AUTHORS[r.m_188503_(JOURNAL_AUTHORS.length)]);
            ListTag pages = new ListTag();
            pages.add(StringTag.m_129297_("{\"text\":\"Got stuck in this endless library. Four pages were the key last time.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"I call it the Observer because it just watches.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"Don't stare back at it. The longer you look, the worse it gets.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"If your vision glitches, he's close. Move. Don't freeze.\"}"));
            tag.m_128365_("pages", pages);
            book.m_41751_(tag);
            // The book goes in slot 13 and carries no trial_page tag, so isTrialPageChest does not
            // protect this chest.
            cbe.m_6836_(13, book);
            cbe.m_6596_();
        }

        sp.m_8999_(level, center.m_123341_()+0.5, 65, center.m_123343_()+0.5, sp.m_146908_(), sp.m_146909_());

        NetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> sp),
            new S2CTeleportTransitionPacket(20, 40)
        );
    }

    /**
     * Runs every server tick. It always drains the block queue, then paints chunks around each
     * player and checks their page counts.
     */
    public void tick(MinecraftServer server) {
        ServerLevel level = server.m_129880_(TrialStageManager.LIBRARY_DIM);
        if (level == null) return;
        processBlockUpdateQueue(level);
        // With nobody in the dimension, the original view distance is restored and both sets are
        // reset. Chunks are checked again on the next visit, and page spacing starts over.
        if (level.m_6907_().isEmpty()) {
            if (savedViewDistance != -1) { server.m_6846_().m_11217_(savedViewDistance); savedViewDistance = -1; }
            processed.clear();
            pageChunks.clear();
            return;
        }

        long tick = server.m_129921_();
        final boolean shouldPaint = (tick % CHUNK_PAINT_INTERVAL) == 0;
        final boolean shouldCheckPages = (tick % PAGE_CHECK_INTERVAL) == 0;

        // With CHUNK_PAINT_INTERVAL at 1 shouldPaint is always true, so this return is only
        // reached if that interval is raised.
        if (!shouldPaint && !shouldCheckPages) return;

        // Loops over a copy, so changes to the level's player list during advanceStage do not
        // affect iteration.
        for (ServerPlayer sp : new ArrayList<>(level.m_6907_())) {
            BlockPos feet = sp.m_20183_();

            if (shouldPaint) {
                ChunkPos center = new ChunkPos(feet);
                int budget = CHUNKS_PER_TICK;

                outer:
                for (int dz=-3; dz<=3; dz++) {
                    for (int dx=-3; dx<=3; dx++) {
                        if (budget <= 0) break outer;
                        ChunkPos cp = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                        long key = cp.m_45588_();
                        // Only chunks that pass the level's m_7232_ check are scanned. Others stay
                        // out of processed and are tried again on a later tick.
                        if (!processed.contains(key) && level.m_7232_(cp.f_45578_, cp.f_45579_)) {
                            var chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                            if (isPopulated(chunk)) {
                                processed.add(key);
                            } else {
                                queueChunkPainting(level, chunk);
                                processed.add(key);
                                budget--;
                            }
                        }
                    }
                }
            }

            if (shouldCheckPages) {
                int pagesFound = PlayerFlags.getTrialPageCount(sp);
                // Fires at every 20-tick check while the player's count is REQUIRED_PAGES (4) or
                // more. TRIAL_STAGE may be unset, so it is checked for null first.
                if (pagesFound >= REQUIRED_PAGES && Managers.TRIAL_STAGE != null) {
                    Managers.TRIAL_STAGE.advanceStage(sp);
                }
            }
        }
    }

    /**
     * Places a page chest at once in the player's current chunk and records the chunk. Returns
     * false outside the library dimension or if no open column next to a wall was found in 20
     * tries.
     */
    public boolean debugPlacePageNear(ServerPlayer sp) {
        if (!sp.m_9236_().m_46472_().equals(TrialStageManager.LIBRARY_DIM)) return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ChunkPos cp = new ChunkPos(sp.m_20183_());
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        if (tryPlacePage(level, baseX, baseZ, level.m_213780_())) {
            pageChunks.add(cp.m_45588_());
            return true;
        }
        return false;
    }

    /**
     * Queues an 11x11-column room, radius 5, using the same vertical layout as the painter. Each
     * column gets 11 tasks: two floor blocks, 7 wall or air blocks, and two ceiling blocks.
     * Columns on the outer ring are solid walls.
     */
    private void buildStartRoom(ServerLevel level, BlockPos center, RandomSource r) {
        final int radius = 5;

        final int floorY = BASE_Y - 1;
        final int ceilingY = BASE_Y + FLOOR_HEIGHT;

        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;

                // floor layer
                blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, floorY-1, z), Blocks.f_50752_.m_49966_()));
                blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, floorY, z), Blocks.f_50745_.m_49966_()));

                // outer ring of the room
                boolean isWall = (Math.abs(dx) == radius) || (Math.abs(dz) == radius);

                // walls on the ring, air inside
                for (int y = BASE_Y; y < ceilingY; y++) {
                    BlockPos p = new BlockPos(x, y, z);
                    if (isWall) {
                        blockUpdateQueue.add(new BlockUpdateTask(p, Blocks.f_50078_.m_49966_()));
                    } else {
                        blockUpdateQueue.add(new BlockUpdateTask(p, Blocks.f_50016_.m_49966_()));
                    }
                }


                blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, ceilingY, z), Blocks.f_50745_.m_49966_()));
                blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, ceilingY+1, z), Blocks.f_50752_.m_49966_()));
            }
        }

        // Each of the 4 tries picks one of the 4 positions at ±2 from the centre. Picks can
        // repeat, so fewer than 4 distinct lights may appear.
        for (int i=0; i<4; i++) {
            int x = center.m_123341_() + (r.m_188499_() ? radius-3 : -(radius-3));
            int z = center.m_123343_() + (r.m_188499_() ? radius-3 : -(radius-3));
            BlockPos lanternPos = new BlockPos(x, BASE_Y, z);
            blockUpdateQueue.add(new BlockUpdateTask(lanternPos, Blocks.f_50681_.m_49966_()));
        }
    }

    /**
     * Empties the whole queue in one call. Writes that would not change the block are skipped, as
     * are writes onto a chest holding a trial page, which keeps page chests from being overwritten
     * by air, walls or furniture. Light checks run once per changed position after all writes.
     */
    private void processBlockUpdateQueue(ServerLevel level) {
        deferredLightingUpdates.clear();

        while (!blockUpdateQueue.isEmpty()) {
            BlockUpdateTask task = blockUpdateQueue.poll();
            if (task != null && level.m_46749_(task.pos)) {
                BlockState current = level.m_8055_(task.pos);
                if (current.m_60713_(Blocks.f_50087_) && isTrialPageChest(level, task.pos)) continue;
                if (current.equals(task.state)) continue;
                level.m_7731_(task.pos, task.state, UPDATE_FLAG);
                deferredLightingUpdates.add(task.pos.m_7949_());
            }
        }

        if (!deferredLightingUpdates.isEmpty()) {
            var lightEngine = level.m_5518_();
            for (BlockPos pos : deferredLightingUpdates) {
                lightEngine.m_7174_(pos);
            }
            deferredLightingUpdates.clear();
        }
    }

    private void queueChunkPainting(ServerLevel level, LevelChunk chunk) {
        ChunkPos cp = chunk.m_7697_();
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();

        // Style and random source depend only on the chunk and the level seed (m_7328_ XOR the
        // chunk key), so a chunk painted again looks the same.
        int style = getStyle(cp.f_45578_, cp.f_45579_);
        var r = RandomSource.m_216335_(level.m_7328_() ^ cp.m_45588_());

        for (int lx=0; lx<16; lx++) {
            for (int lz=0; lz<16; lz++) {
                int x = baseX + lx;
                int z = baseZ + lz;
                if (isLibrarySpace(x, z)) {
                    // open space
                    for (int y=BASE_Y; y<BASE_Y + FLOOR_HEIGHT; y++) {
                        blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, y, z), Blocks.f_50016_.m_49966_()));
                    }
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y-2, z), Blocks.f_50752_.m_49966_()));
                    BlockState floorBlock = Blocks.f_50745_.m_49966_();
                    if (style == STYLE_GRAND) floorBlock = Blocks.f_152555_.m_49966_();
                    else if (style == STYLE_NARROW) floorBlock = Blocks.f_50741_.m_49966_();
                    else if (style == STYLE_RUINED) floorBlock = Blocks.f_50705_.m_49966_();
                    else if (r.m_188501_() > 0.85f) floorBlock = Blocks.f_50741_.m_49966_();
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y-1, z), floorBlock));
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y + FLOOR_HEIGHT, z), Blocks.f_50745_.m_49966_()));
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y + FLOOR_HEIGHT+1, z), Blocks.f_50752_.m_49966_()));
                } else {
                    // walls
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y-2, z), Blocks.f_50752_.m_49966_()));
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y-1, z), Blocks.f_50745_.m_49966_()));
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y + FLOOR_HEIGHT, z), Blocks.f_50745_.m_49966_()));
                    blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, BASE_Y + FLOOR_HEIGHT+1, z), Blocks.f_50752_.m_49966_()));

                    // Wall column: solid for the full height. In ruined chunks each block has a
                    // 35% chance of the alternate wall block.
                    for (int y=BASE_Y; y<BASE_Y + FLOOR_HEIGHT; y++) {
                        BlockState wallBlock;
                        if (style == STYLE_RUINED) {
                            float decay = r.m_188501_();
                            if (decay < 0.35f) wallBlock = Blocks.f_50705_.m_49966_();
                            else wallBlock = Blocks.f_50078_.m_49966_();
                        } else {
                            wallBlock = Blocks.f_50078_.m_49966_();
                        }
                        blockUpdateQueue.add(new BlockUpdateTask(new BlockPos(x, y, z), wallBlock));
                    }
                }
            }
        }

        // The order of these three calls fixes how r is consumed, so reordering them changes the
        // furniture, page and light positions for a given seed.
        queueLibraryFurniture(level, baseX, baseZ, r);

        // About 15% of chunks try for a page, but only if no page chunk lies within 2 chunks.
        // Unlike the other blocks, the chest is written right away.
        if (r.m_188501_() < 0.15f && !hasNearbyPage(cp, 2) && tryPlacePage(level, baseX, baseZ, r)) {
            pageChunks.add(cp.m_45588_());
        }
        queueLighting(level, baseX, baseZ, r);
    }

    /**
     * Skips narrow-style chunks. Otherwise it makes 4 random tries at open columns on BASE_Y. A
     * try that lands on a wall column does nothing.
     */
    private void queueLibraryFurniture(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        int style = getStyle(baseX>>4, baseZ>>4);
        if (style == STYLE_NARROW) return;

        for (int tries=0; tries<4; tries++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isLibrarySpace(x, z)) continue;

            BlockPos pos = new BlockPos(x, BASE_Y, z);
            // A 35% roll places a two-block cluster when the neighbour in a random horizontal
            // direction is also open, with a 40/40/20 split of variants. Single tries place one of
            // three blocks at 6%, 7% and 10%, and nothing 77% of the time.
            boolean cluster = r.m_188501_() < 0.35f;
            if (cluster) {
                Direction dir = Direction.Plane.HORIZONTAL.m_235690_(r);
                BlockPos pos2 = pos.m_121945_(dir);
                if (isLibrarySpace(pos2.m_123341_(), pos2.m_123343_())) {
                    float variant = r.m_188501_();
                    if (variant < 0.4f) {
                        blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50091_.m_49966_()));
                        blockUpdateQueue.add(new BlockUpdateTask(pos2, Blocks.f_50624_.m_49966_()));
                    } else if (variant < 0.8f) {
                        blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50078_.m_49966_()));
                        blockUpdateQueue.add(new BlockUpdateTask(pos2, Blocks.f_50078_.m_49966_()));
                    } else {
                        blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50078_.m_49966_()));
                        blockUpdateQueue.add(new BlockUpdateTask(pos2, Blocks.f_50091_.m_49966_()));
                    }
                }
            } else {
                float rand = r.m_188501_();
                if (rand < 0.06f) {
                    blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50091_.m_49966_()));
                } else if (rand < 0.13f) {
                    blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50624_.m_49966_()));
                } else if (rand < 0.23f) {
                    blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50078_.m_49966_()));
                }
            }
        }
    }

    /**
     * Makes 3 random tries, and each open column places the light block with 15% chance. A chunk
     * therefore gets at most 3 lights.
     */
    private void queueLighting(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        for (int tries=0; tries<3; tries++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isLibrarySpace(x, z)) continue;
            BlockPos pos = new BlockPos(x, BASE_Y, z);
            if (r.m_188501_() < 0.15f) blockUpdateQueue.add(new BlockUpdateTask(pos, Blocks.f_50681_.m_49966_()));
        }
    }

    /**
     * Makes up to 20 random tries for an open column beside a wall column, checking east, west,
     * south, then north. The chest's facing is derived from the first wall found through
     * m_122424_. Returns true once a chest is written, even if no chest block entity is found.
     */
    private boolean tryPlacePage(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        for (int tries=0; tries<20; tries++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX+lx;
            int z = baseZ+lz;
            if (!isLibrarySpace(x, z)) continue;

            Direction wallDir = null;
            if (!isLibrarySpace(x+1, z)) wallDir = Direction.EAST;
            else if (!isLibrarySpace(x-1, z)) wallDir = Direction.WEST;
            else if (!isLibrarySpace(x, z+1)) wallDir = Direction.SOUTH;
            else if (!isLibrarySpace(x, z-1)) wallDir = Direction.NORTH;

            if (wallDir != null) {
                BlockPos chestPos = new BlockPos(x, BASE_Y, z);
                Direction facing = wallDir.m_122424_();
                BlockState chest = Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, facing);
                level.m_7731_(chestPos, chest, 3);
                BlockEntity be = level.m_7702_(chestPos);
                if (be instanceof ChestBlockEntity cbe) {
                    ItemStack page = new ItemStack(Items.f_42516_);
                    page.m_41714_(Component.m_237113_(PAGE_NAMES[r.m_188503_(PAGE_NAMES.length)]));
                    CompoundTag tag = page.m_41784_();
                    tag.m_128379_("trial_page", true);
                    // Tagged with trial_page, which isTrialPageChest looks for, and with the
                    // chest's packed position as an id.
                    tag.m_128356_("trial_page_id", chestPos.m_121878_());
                    cbe.m_6836_(13, page);
                    cbe.m_6596_();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Fixed per UUID: each half of the UUID gives a lane of 0..511. This is shifted to -256..255
     * and scaled by 256, so starts sit on a 256-block grid. For example, lane 300 gives x = 44*256
     * = 11264.
     */
    private BlockPos personalStart(ServerPlayer sp) {
        UUID id = sp.m_20148_();
        int laneX = Math.floorMod(id.getMostSignificantBits(), 512);
        int laneZ = Math.floorMod(id.getLeastSignificantBits(), 512);
        int sep = 256;
        return new BlockPos((laneX - 256) * sep, BASE_Y, (laneZ - 256) * sep);
    }

    /**
     * Groups chunks into 4x4 zones that share a style. Chunk (0,4) is zone (0,1), seed
     * 132897987541, and 41 mod 4 is 1, so it is grand. Chunk (0,0) gives seed 0, so it is classic.
     * floorMod keeps the result in 0..3 for negative or overflowing seeds.
     */
    private int getStyle(int chunkX, int chunkZ) {
        int zx = chunkX >> 2;
        int zz = chunkZ >> 2;
        long seed = (zx * 341873128712L) + (zz * 132897987541L);
        return Math.floorMod(seed, 4);
    }

    /**
     * A column is open when the CELL-based offset of x or of z lies in [min,max], so corridors
     * cross in both directions and walls remain only where both offsets miss. Classic uses 2..3,
     * grand 1..4 and narrow 2..2. For example, offsets (2,0) are open in classic but (0,5) are
     * not.
     */
    private boolean isLibrarySpace(int x, int z) {
        int style = getStyle(x >> 4, z >> 4);
        int min=2, max=3;
        if (style == STYLE_GRAND) { min=1; max=4; }
        else if (style == STYLE_NARROW) { min=2; max=2; }

        int mx = Mth.m_14100_(x, CELL);
        int mz = Mth.m_14100_(z, CELL);
        boolean cx = (mx>=min && mx<=max);
        boolean cz = (mz>=min && mz<=max);
        return cx || cz;
    }

    /**
     * Uses Chebyshev distance in chunks. For example, (5,5) against a page at (7,4) gives max(2,1)
     * = 2, which is within radius 2. Scans every recorded page chunk.
     */
    private boolean hasNearbyPage(ChunkPos cp, int radius) {
        for (long key : pageChunks) {
            ChunkPos other = new ChunkPos(key);
            int dx = Math.abs(cp.f_45578_ - other.f_45578_);
            int dz = Math.abs(cp.f_45579_ - other.f_45579_);
            if (Math.max(dx, dz) <= radius) return true;
        }
        return false;
    }

    /**
     * Checks every slot, so the page counts wherever it was moved inside the chest.
     */
    private boolean isTrialPageChest(ServerLevel level, BlockPos pos) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ChestBlockEntity cbe)) return false;
        int size = cbe.m_6643_();
        for (int i = 0; i < size; i++) {
            ItemStack stack = cbe.m_8020_(i);
            if (!stack.m_41619_() && stack.m_41782_() && stack.m_41783_().m_128471_("trial_page")) {
                return true;
            }
        }
        return false;
    }

}
