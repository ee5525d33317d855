package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CTeleportTransitionPacket;

import org.slf4j.Logger;

/**
 * Manages the Lure dimension - a procedural corridor maze.
 * Handles maze generation, exit placement, trial mechanics, and story elements.
 */
public class LureDimensionManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    // -----------------
    // Story book text
    // -----------------
    // Every story chest gets the same journal title and pages.

    // Pool of authors/signatures, one picked at random per journal.
    private static final String[] JOURNAL_AUTHORS = new String[] {
            "Ashen_Wren",
            "Grey_Lantern",
            "quietmoth",
            "Hollow_Pike",
            "Dust_Archer",
            "ember_vale",
            "NightFerret",
            "Cold_Marrow",
            "pale_rook",
            "Lost_Cartographer",
            "Stillwater_9",
            "tallow_ghost",
            "Mire_Walker",
            "Cinder_Fox",
            "dimlight",
            "Rook_Ravel",
            "gloam_keeper",
            "Thistle_Ink",
            "Ferric_Owl",
            "lantern_dregs"
    };

    public static final ResourceKey<Level> LURE_DIM = ResourceKey.m_135785_(
            Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("theforgotten", "lure"));
    // Where the exit portal sends the player
    public static final ResourceKey<Level> EXIT_TARGET_DIM = ResourceKey.m_135785_(
            Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("theforgotten", "beyond"));


    // Processed chunk keys in the lure dimension
    private final LongOpenHashSet processed = new LongOpenHashSet();
    // Players who have already received their safe starting pocket
    private final Set<UUID> spawnedStart = new HashSet<>();
    // Chunks where exits must not be placed (near spawn)
    private final LongOpenHashSet exitProhibited = new LongOpenHashSet();
    // Chunks that received an exit
    private final Set<Long> noExitZones = new HashSet<>();
    /**
     * Holds only exits whose chunk has not unloaded since placement, because onChunkUnload drops
     * entries; exit spacing counts only these.
     */
    private final LongOpenHashSet exitChunks = new LongOpenHashSet();
    // Trial buttons (like exits - 1 button per chunk max)
    private final LongOpenHashSet buttonChunks = new LongOpenHashSet();
    // Debounce exit feedback per player (avoid spam)
    private final Map<UUID, Long> nextExitFeedbackTick = new HashMap<>();

    // --- Trial button feedback system ---
    // Track last known powered state for each button to detect transitions
    private final Map<Long, Boolean> lastButtonStates = new HashMap<>();
    /**
     * Only chunks that already carry the marker are recorded; the rest stay out of processed until
     * tick() paints them for a player within three chunks.
     */
    public void onChunkLoad(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(LURE_DIM)) return;
        if (chunk == null || chunk.m_7697_() == null) return;

        try {
            // Check if chunk is already populated to avoid reprocessing
            if (isPopulated(chunk)) {
                processed.add(chunk.m_7697_().m_45588_());
            }
            // For newly loaded chunks, the tick system will handle population
        } catch (Exception e) {
            LOGGER.warn("Error processing chunk load at {}: {}", chunk.m_7697_(), e.getMessage());
        }
    }

    public void onChunkUnload(ServerLevel level, LevelChunk chunk) {
        if (!level.m_46472_().equals(LURE_DIM)) return;
        if (chunk == null || chunk.m_7697_() == null) return;

        try {
            // Remove from processed set when chunk unloads
            processed.remove(chunk.m_7697_().m_45588_());

            // Clean up tracking sets
            long chunkKey = chunk.m_7697_().m_45588_();
            // After unload, tick() may paint this chunk again when it reloads, and exit, button
            // and no-exit checks stop seeing it. isNearSpawn still guards spawn areas through
            // spawnCenters, which is never trimmed here.
            exitChunks.remove(chunkKey);
            buttonChunks.remove(chunkKey);
            exitProhibited.remove(chunkKey);
        } catch (Exception e) {
            LOGGER.warn("Error processing chunk unload at {}: {}", chunk.m_7697_(), e.getMessage());
        }
    }

    /**
     * Reads the marker layer at local (3, 3), two blocks below BASE_Y. Chunk origins are multiples
     * of CELL, so that column is always corridor, where paintChunk lays the marker. A read that
     * throws counts as not populated, so the chunk is painted again.
     */
    private boolean isPopulated(LevelChunk chunk) {
        if (chunk == null) return false;
        try {
            // Heuristic: paintChunk places a marker layer at y=46 under corridors
            var pos = new BlockPos(chunk.m_7697_().m_45604_() + 3, BASE_Y - 2, chunk.m_7697_().m_45605_() + 3);
            return chunk.m_8055_(pos).m_60713_(Blocks.f_50752_);
        } catch (Exception e) {
            LOGGER.warn("Error checking chunk population at {}: {}", chunk.m_7697_(), e.getMessage());
            return false;
        }
    }

    // Try to place a trial button (button on a base block in a corridor). Returns true if placed.
    private boolean tryPlaceTrialButton(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        // Small-budget random search over the chunk
        for (int tries = 0; tries < 28; tries++) {
            // At most 28 random columns. A slot needs a corridor column, air at BASE_Y and BASE_Y
            // + 1, and a non-air block under BASE_Y.
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isCorridor(x, z)) continue;
            BlockPos base = new BlockPos(x, BASE_Y, z);
            BlockPos top = base.m_7494_();
            if (!level.m_8055_(base).m_60795_() || !level.m_8055_(top).m_60795_()) continue;
            if (level.m_8055_(base.m_7495_()).m_60795_()) continue; // needs support

            // Build the base block and the floor button on top of it
            set(level, base, Blocks.f_50734_.m_49966_());
            BlockState btn = Blocks.f_50124_.m_49966_()
                    .m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR)
                    .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH);
            set(level, top, btn);

            // Register as valid trial button
            TrialButtonData.get(level).addValidButton(base);
            // The base position is registered, not the button; checkTrialButtonFeedback looks it
            // up one block below the button.
            return true;
        }
        return false;
    }
    /**
     * Debug: place an exit pad in current chunk near the player if corridor exists.
     * Safe to call on server; will no-op if no suitable corridor slot found.
     */
    public boolean debugPlaceExitNear(ServerPlayer sp) {
        if (!sp.m_9236_().m_46472_().equals(LURE_DIM)) return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ChunkPos cp = new ChunkPos(sp.m_20183_());
        // We allow forcing even inside the small-radius from spawn for debugging; still require a valid slot
        // Find a corridor cell and floor under center to avoid void
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        // Local 1..14 keeps the 3 × 3 shell inside this chunk; the first corridor column in
        // z-then-x order wins.
        for (int lz = 1; lz < 15; lz++) {
            for (int lx = 1; lx < 15; lx++) {
                int x = baseX + lx;
                int z = baseZ + lz;
                if (!isCorridor(x, z)) continue;
                // Floor & shell
                // Build a 3x3 vertical shell and a colocated pressure plate pad at center
                for (int dx = -1; dx <= 1; dx++) {
                    for (int dz = -1; dz <= 1; dz++) {
                        for (int y = BASE_Y; y < BASE_Y + CORRIDOR_H; y++) {
                            set(level, new BlockPos(x + dx, y, z + dz), Blocks.f_50016_.m_49966_());
                        }
                        // Floor under exit area
                        set(level, new BlockPos(x + dx, BASE_Y - 1, z + dz), Blocks.f_50652_.m_49966_());
                    }
                }
                // Put a pressure plate at center over the pad base block
                var pad = new BlockPos(x, BASE_Y, z);
                set(level, pad.m_7495_(), Blocks.f_50734_.m_49966_());
                set(level, pad, Blocks.f_50165_.m_49966_());
                
                // Register as valid position
                TrialValidationData.get(level).addValidPos(level.m_46472_(), pad);
                var signPos = pad.m_122012_();
                set(level, signPos, Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, 0));
                var be = level.m_7702_(signPos);
                if (be instanceof SignBlockEntity sign) {
                    try {
                        SignText s = sign.m_277142_();
                        s = s.m_276913_(0, Component.m_237113_("EXIT"));
                        s = s.m_276913_(1, Component.m_237113_(">>>"));
                        sign.m_276956_(s, true);
                        sign.m_6596_();
                        level.m_7260_(signPos, level.m_8055_(signPos), level.m_8055_(signPos), 3);
                    } catch (Throwable ignored) {}
                }
                // The pad is not added to exitChunks, so exit spacing in paintChunk ignores it.
                return true;
            }
        }
        return false;
    }


    public void tick(MinecraftServer server) {
        ServerLevel level = server.m_129880_(LURE_DIM);
        if (level == null) return;
        long now = server.m_129921_();

        // Check for trial button presses and provide feedback (only if trial enabled)
        if (Config.TRIAL_ENABLED.get()) {
            checkTrialButtonFeedback(level, server);
        }

        // For each player inside Lure: generate nearby chunks; handle exit contact
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!sp.m_9236_().m_46472_().equals(LURE_DIM)) continue;
            BlockPos feet = sp.m_20183_();
            // Cull any mobs but the trial's Hunter and Observer near Lure players to ensure ambience
            List<Mob> mobs = level.m_45976_(Mob.class, new AABB(feet).m_82400_(32.0));
            for (var m : mobs) {
                if (m instanceof HunterEntity || m instanceof ObserverEntity) continue;
                if (m.m_213877_()) continue;
                m.m_146870_();
            }
            // Step on an exit pressure-plate pad to leave
            // Accept either a plate at the feet or a plate directly below them
            BlockPos at = feet;
            BlockPos under = feet.m_7495_();
            // Both accepted layouts need the pad base block directly under the plate, which is
            // what placeExit builds; the plate counts whether the feet are in it or one block
            // above it.
            BlockPos platePos = null;
            if (level.m_8055_(at).m_60713_(Blocks.f_50165_)
                    && level.m_8055_(at.m_7495_()).m_60713_(Blocks.f_50734_)) {
                platePos = at;
            } else if (level.m_8055_(under).m_60713_(Blocks.f_50165_)
                    && level.m_8055_(under.m_7495_()).m_60713_(Blocks.f_50734_)) {
                platePos = under;
            }
            // Plates not registered through TrialValidationData are refused even when the blocks
            // match, so a plate and base block built by a player do not act as an exit.
            if (platePos != null) {
                // Validate this is a server-placed exit plate
                if (!TrialValidationData.get(level).isValidPos(level, platePos)) {
                    sp.m_5661_(Component.m_237113_("§8§oSomething feels wrong..."), true);
                    level.m_5594_(null, platePos, SoundEvents.f_12404_, SoundSource.AMBIENT, 0.3f, 0.7f);
                    continue;
                }

                // Trial mechanics: gate exits until trial complete (only if trial enabled)
                if (Config.TRIAL_ENABLED.get() && !PlayerFlags.isTrialComplete(sp)) {
                    // At most one progress message and glitch per player every 40 ticks (2 seconds
                    // at 20 ticks per second); in between, standing on the plate does nothing. The
                    // "/3" is fixed text and is not read from TrialButtonData.
                    var key = sp.m_20148_();
                    Long next = nextExitFeedbackTick.get(key);
                    if (next != null && now < next) continue;
                    int pressed = PlayerFlags.getTrialPressedCount(sp);
                    sp.m_5661_(Component.m_237113_("§c§o" + pressed + "/3 buttons activated"), true);
                    NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CForceGlitchPacket(5, 0.1f, false));
                    nextExitFeedbackTick.put(key, now + 40L);
                    continue;
                }

                // Leave through the exit
                teleportToExit(server, sp);
                // A player standing on any plate gets no pocket check or chunk painting this tick.
                continue;
            }
            // If this player hasn't received their starting pocket yet, seed a safe spawn at their current position
            if (!spawnedStart.contains(sp.m_20148_())) {
                BlockPos center = BlockPos.m_274561_(sp.m_20185_(), BASE_Y, sp.m_20189_());
                // Ensure spawn chunk exists
                level.m_46745_(center);
                // Carve a 3x3 pocket and keep exits away from the spawn area
                carveSpawnPocket(level, center, SAFE_SPAWN_RADIUS);
                markNoExitZoneAround(center, 4);
                spawnCenters.add(center.m_7949_());
                sp.m_8999_(level, center.m_123341_() + 0.5, BASE_Y + 1.0, center.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());
                // Paint the spawn chunk
                paintChunk(level, level.m_46745_(center));
                // Only the spawn chunk is painted here; its neighbours come from the ring loop on
                // later ticks.
                processed.add(new ChunkPos(center).m_45588_());
                spawnedStart.add(sp.m_20148_());
                continue;
            }

            // Gradually populate ring of chunks around player
            int budget = 49; // chunks to process per tick window (7x7 area)
            ChunkPos center = new ChunkPos(feet);
            for (int dz = -3; dz <= 3 && budget > 0; dz++) {
                for (int dx = -3; dx <= 3 && budget > 0; dx++) {
                    ChunkPos cp = new ChunkPos(center.f_45578_ + dx, center.f_45579_ + dz);
                    long key = cp.m_45588_();
                    if (processed.contains(key)) continue;
                    // Unloaded chunks are skipped without loading them and stay out of processed,
                    // so a later tick retries them.
                    if (!level.m_7232_(cp.f_45578_, cp.f_45579_)) continue;
                    LevelChunk chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                    // Don't re-process already populated chunks
                    if (isPopulated(chunk)) {
                        processed.add(key);
                    } else {
                        paintChunk(level, chunk);
                        processed.add(key);
                        budget--;
                    }
                }
            }
        }
    }

    /**
     * Check for button presses near players and show visual feedback.
     * Only runs when trial system is enabled.
     */
    private void checkTrialButtonFeedback(ServerLevel level, MinecraftServer server) {
        var buttonData = TrialButtonData.get(level);

        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (!sp.m_9236_().m_46472_().equals(LURE_DIM)) continue;
            // Only positions on a 4-block lattice anchored at the player's block are sampled, 17 ×
            // 9 × 17 = 2601 reads per player per tick. A button is seen only while its x and z
            // offsets from the player are both multiples of 4; presses anywhere else are missed
            // and leave lastButtonStates unchanged.
            BlockPos playerPos = sp.m_20183_();

            // Check nearby positions for trial buttons
            for (int dx = -32; dx <= 32; dx += 4) {  // Check every 4 blocks for performance
                for (int dy = -4; dy <= 4; dy++) {
                    for (int dz = -32; dz <= 32; dz += 4) {
                        BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                        // Buttons are registered by the block under them, matching the base
                        // position that tryPlaceTrialButton records.
                        BlockPos buttonBase = checkPos.m_7495_();

                        // Check if this is a valid trial button
                        if (!buttonData.isValidButton(buttonBase)) continue;

                        // Check if the button exists and is powered
                        var buttonState = level.m_8055_(checkPos);
                        if (!buttonState.m_60713_(Blocks.f_50124_)) continue;

                        boolean isPowered = buttonState.m_61143_(BlockStateProperties.f_61448_);
                        long posKey = checkPos.m_121878_();
                        Boolean lastState = lastButtonStates.get(posKey);

                        // Button was just pressed (transition from false to true)
                        if (isPowered && (lastState == null || !lastState)) {
                            // Fires on an unpowered-to-powered change, and also on the first
                            // sighting of a button that is already powered.
                            spawnTrialButtonParticles(level, checkPos);

                            // Check if all buttons pressed
                            if (PlayerFlags.isTrialComplete(sp)) {
                                spawnExitUnlockedParticles(level, sp);
                            }
                        }

                        // Both states are stored so the next sample can tell a new press from a
                        // held one.
                        lastButtonStates.put(posKey, isPowered);
                    }
                }
            }
        }
    }

    /**
     * Spawn subtle particles when a trial button is pressed.
     */
    private void spawnTrialButtonParticles(ServerLevel level, BlockPos buttonPos) {
        // Small burst of subtle particles
        for (int i = 0; i < 8; i++) {
            // Spread of ±0.2 blocks around the block centre.
            double px = buttonPos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.4;
            double py = buttonPos.m_123342_() + 0.5;
            double pz = buttonPos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.4;

            // Count 0 sends the offsets as the particle's velocity
            level.m_8767_(ParticleTypes.f_123810_, px, py, pz, 0, 0.0, 0.1, 0.0, 1.0);
        }
    }

    /**
     * Spawn particle effect when all trial buttons are pressed and exit is unlocked.
     */
    private void spawnExitUnlockedParticles(ServerLevel level, ServerPlayer sp) {
        // Find nearby exit pads and spawn particles
        BlockPos playerPos = sp.m_20183_();

        // Search for exit pads within 64 blocks
        for (int dx = -64; dx <= 64; dx += 4) {
            // Same 4-block lattice as the button scan, but 64 blocks out and 8 up or down: 33 × 17
            // × 33 = 18513 reads per call.
            for (int dy = -8; dy <= 8; dy++) {
                for (int dz = -64; dz <= 64; dz += 4) {
                    BlockPos checkPos = playerPos.m_7918_(dx, dy, dz);
                    var state = level.m_8055_(checkPos);
                    var below = level.m_8055_(checkPos.m_7495_());

                    // Check if this is an exit pad
                    if (state.m_60713_(Blocks.f_50165_)
                        && below.m_60713_(Blocks.f_50734_)
                        && TrialValidationData.get(level).isValidPos(level, checkPos)) {

                        // Spawn particle burst
                        for (int i = 0; i < 20; i++) {
                            // Spread of ±0.4 around the centre; with count 0, the velocity is up
                            // to ±0.05 sideways and 0.2 upward.
                            double px = checkPos.m_123341_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8;
                            double py = checkPos.m_123342_() + 0.5;
                            double pz = checkPos.m_123343_() + 0.5 + (level.f_46441_.m_188500_() - 0.5) * 0.8;

                            level.m_8767_(ParticleTypes.f_123767_, px, py, pz, 0,
                                    (level.f_46441_.m_188500_() - 0.5) * 0.1,
                                    0.2, (level.f_46441_.m_188500_() - 0.5) * 0.1, 1.0);
                        }
                        return; // Only highlight first found pad to avoid spam
                    }
                }
            }
        }
    }

    /**
     * Carve an air pocket (radius around center, 3 high) and fill missing floor blocks below it.
     */
    private void carveSpawnPocket(ServerLevel level, BlockPos center, int radius) {
        // Radius 1 gives a 3 × 3 footprint, CORRIDOR_H blocks tall from the centre's y. Only air
        // floor cells are filled, so existing floor blocks stay. Writes go directly to the level,
        // not through set().
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                for (int dy = 0; dy < CORRIDOR_H; dy++) {
                    var p = center.m_7918_(dx, dy, dz);
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
                var floor = center.m_7918_(dx, -1, dz);
                if (level.m_8055_(floor).m_60795_()) {
                    level.m_7731_(floor, Blocks.f_50652_.m_49966_(), 2);
                }
            }
        }
    }

    private final Set<BlockPos> spawnCenters = new HashSet<>();

    public static final int BASE_Y = 48; // corridor interior base level
    public static final int CORRIDOR_H = 3; // vertical space (BASE_Y..BASE_Y+2), ceiling at BASE_Y+3
    public static final int CELL = 8; // maze cell size in blocks
    private static final int SAFE_SPAWN_RADIUS = 1; // 1 block radius => 3x3 pocket

    /**
     * Teleport the player into the Lure: carve a small safe pocket at their X/Z
     * and place a chest with a journal next to it.
     */
    public void teleportToSpawnRoom(MinecraftServer server, ServerPlayer sp) {
        // When Lure is missing, the pocket and chest are built in the m_129783_ level instead.
        ServerLevel dst = server.m_129880_(LURE_DIM);
        if (dst == null) dst = server.m_129783_();
        if (dst == null) return;
        // Compute a stable center at BASE_Y from the player's X/Z
        BlockPos center = BlockPos.m_274561_(sp.m_20185_(), BASE_Y, sp.m_20189_());
        // Ensure chunks exist around and mark processed to avoid re-painting over the chest
        dst.m_46745_(center);
        // Do not place exits within the chunk radius of the spawn
        markNoExitZoneAround(center, 4);

        // Track spawn center so exits and buttons stay away from it, also in the chunks painted below
        spawnCenters.add(center.m_7949_());
        var c = new ChunkPos(center);
        // Painting the loaded 3 × 3 chunks first and marking them processed keeps later painting
        // from clearing the pocket and chest built below. Unloaded neighbours stay unprocessed.
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                var cp = new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz);
                long key = cp.m_45588_();
                if (!processed.contains(key) && dst.m_7232_(cp.f_45578_, cp.f_45579_)) {
                    LevelChunk ch = dst.m_6325_(cp.f_45578_, cp.f_45579_);
                    if (isPopulated(ch)) {
                        processed.add(key);
                    } else {
                        paintChunk(dst, ch);
                        processed.add(key);
                    }
                }
            }
        }
        processed.add(new ChunkPos(center).m_45588_());
        // This stops tick() from building a second pocket for this player.
        spawnedStart.add(sp.m_20148_());

        // Carve a 3x3x3 pocket around center
        carveSpawnPocket(dst, center, SAFE_SPAWN_RADIUS);

        // Place a journal in a chest on the north cell, facing south
        var chestPos = center.m_122012_();
        dst.m_7731_(chestPos, Blocks.f_50087_.m_49966_()
                .m_61124_(BlockStateProperties.f_61374_, Direction.SOUTH), 3);
        if (dst.m_7702_(chestPos) instanceof ChestBlockEntity cbe) {
            var r = dst.m_213780_();
            // The journal tags are the same as in fillStoryChest; keep the two in step.
            var journal = new ItemStack(Items.f_42615_);
            journal.m_41714_(Component.m_237113_("§kFaded§r Journal"));
            // Fixed title for all books
            var titleLit = "§kLost in§r Stone";
            CompoundTag tag = journal.m_41784_();
            tag.m_128359_("title", titleLit);
            tag.m_128359_("author", JOURNAL_AUTHORS[r.m_188503_(JOURNAL_AUTHORS.length)]);
            // Each page is a JSON text component; the doubled backslash leaves a JSON \n escape,
            // which becomes a line break on the page.
            var pages = new ListTag();
            pages.add(StringTag.m_129297_("{\"text\":\"Day ?\\n\\nI found three §ksto§rne buttons in the §khall§rs. When I pressed all §kof th§rem, a plate §kappea§rred on §kblac§rkstone. That's the §kwa§ry out.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"I §khea§rrd footsteps §kbehi§rnd me. Wasn't §kmi§rne. I started §kcrouc§rhing and it §khelp§red.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"My §kheart§rbeat got §klou§rder the §kclos§rer it got. I §kran§r once and it §kfou§rnd me §kfast§rer.\"}"));
            pages.add(StringTag.m_129297_("{\"text\":\"Leaving this for §kwhoev§rer comes §knex§rt. Good §kluc§rk.\"}"));
            tag.m_128365_("pages", pages);
            journal.m_41751_(tag);
            cbe.m_6836_(0, journal);
        }

        // Place player
        sp.m_8999_(dst, center.m_123341_() + 0.5, BASE_Y + 1.0, center.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());

        // Transition effect and ambient hum
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTeleportTransitionPacket(40, 40));
        // A failure here is ignored so it cannot undo the teleport above.
        try {
            ServerEvents.startLureHum(sp);
        } catch (Throwable ignored) {}
    }

    /**
     * Debug: place a trial button in the player's current chunk near their feet if possible.
     * Returns true if placed.
     */
    public boolean debugPlaceTrialButtonNear(ServerPlayer sp) {
        if (!sp.m_9236_().m_46472_().equals(LURE_DIM)) return false;
        ServerLevel level = (ServerLevel) sp.m_9236_();
        ChunkPos cp = new ChunkPos(sp.m_20183_());
        // Ensure chunk is painted so corridor-aware placement has data
        level.m_46745_(sp.m_20183_());
        // paintChunk runs here even if the chunk was processed before.
        paintChunk(level, level.m_6325_(cp.f_45578_, cp.f_45579_));
        processed.add(cp.m_45588_());
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        // Scan the chunk for the first free corridor slot
        for (int lz = 0; lz < 16; lz++) {
            for (int lx = 0; lx < 16; lx++) {
                int x = baseX + lx;
                int z = baseZ + lz;
                if (!isCorridor(x, z)) continue;
                BlockPos base = new BlockPos(x, BASE_Y, z);
                BlockPos top = base.m_7494_();
                if (!level.m_8055_(base).m_60795_() || !level.m_8055_(top).m_60795_()) continue;
                if (level.m_8055_(base.m_7495_()).m_60795_()) continue;
                set(level, base, Blocks.f_50734_.m_49966_());
                BlockState btn = Blocks.f_50124_.m_49966_()
                        .m_61124_(BlockStateProperties.f_61376_, AttachFace.FLOOR)
                        .m_61124_(BlockStateProperties.f_61374_, Direction.NORTH);
                set(level, top, btn);

                // Register as valid trial button
                TrialButtonData.get(level).addValidButton(base);
                return true;
            }
        }
        return false;
    }

    /**
     * Build a walled room centered on the given block position with random wall signs and torches.
     * Includes an exit pad near the north wall.
     */
    private void buildSpawnRoom(ServerLevel level, BlockPos center, RandomSource r) {
        // Radius 4 gives a 9 × 9 footprint. The outer ring is wall from BASE_Y to BASE_Y + 3, the
        // inner 7 × 7 is air up to the same height, and all of it sits on a floor at BASE_Y - 1.
        int radius = 4;
        int floorY = BASE_Y - 1;
        int ceilingY = BASE_Y + CORRIDOR_H;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                int x = center.m_123341_() + dx;
                int z = center.m_123343_() + dz;
                set(level, new BlockPos(x, floorY, z), Blocks.f_50652_.m_49966_());
                boolean wall = Math.abs(dx) == radius || Math.abs(dz) == radius;
                for (int y = BASE_Y; y <= ceilingY; y++) {
                    var p = new BlockPos(x, y, z);
                    if (wall) {
                        set(level, p, Blocks.f_50652_.m_49966_());
                    } else {
                        set(level, p, Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }

        // Random wall signs on each side of the room
        Direction[] dirs = new Direction[]{Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST};
        String[] lines = new String[]{
                "follow",
                "don't turn back",
                "he waits",
                "wrong way",
                "hear it?",
                "no exit",
                "come closer",
                "it knows your name",
                "don't trust the exits",
                "you've been walking in circles",
                "the silence is loud",
                "breathe quietly",
                "it can smell fear",
                "you're being followed",
                "don't look back",
                "almost there"
        };
        for (Direction face : dirs) {
            // Seven slots per wall, each at 25%. x or z is fixed at ±radius, so the sign replaces
            // a wall block and faces inward, opposite to face.
            for (int i = -3; i <= 3; i++) {
                if (r.m_188501_() >= 0.25f) continue;
                int x = center.m_123341_()
                        + (face.m_122434_() == Direction.Axis.X ? (face == Direction.EAST ? radius : -radius) : i);
                int z = center.m_123343_()
                        + (face.m_122434_() == Direction.Axis.Z ? (face == Direction.SOUTH ? radius : -radius) : i);
                var p = new BlockPos(x, BASE_Y + 1, z);
                BlockState ws = Blocks.f_50158_.m_49966_().m_61124_(BlockStateProperties.f_61374_, face.m_122424_());
                set(level, p, ws);
                var be = level.m_7702_(p);
                if (be instanceof SignBlockEntity sign) {
                    try {
                        SignText s = sign.m_277142_();
                        s = s.m_276913_(0, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                        s = s.m_276913_(1, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                        s = s.m_276913_(2, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                        sign.m_276956_(s, true);
                        sign.m_6596_();
                        level.m_7260_(p, level.m_8055_(p), level.m_8055_(p), 3);
                    } catch (Throwable ignored) {}
                }
                // Occasionally a torch below the sign
                if (r.m_188501_() < 0.1f) {
                    var torch = p.m_7495_();
                    if (level.m_8055_(torch).m_60713_(Blocks.f_50016_)) {
                        set(level, torch, (r.m_188499_() ? Blocks.f_50174_ : Blocks.f_50081_).m_49966_());
                    }
                }
            }
        }

        // Exit pad with a sign
        var pad = center.m_122013_(radius - 1);
        set(level, pad.m_7495_(), Blocks.f_50734_.m_49966_());
        set(level, pad, Blocks.f_50165_.m_49966_());
        TrialValidationData.get(level).addValidPos(level.m_46472_(), pad);
        var signPos = pad.m_122012_();
        set(level, signPos, Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, 0));
        var be = level.m_7702_(signPos);
        if (be instanceof SignBlockEntity sign) {
            try {
                SignText s = sign.m_277142_();
                s = s.m_276913_(0, Component.m_237113_("EXIT"));
                s = s.m_276913_(1, Component.m_237113_(">>>"));
                s = s.m_276913_(2, Component.m_237113_("to BEYOND"));
                sign.m_276956_(s, true);
                sign.m_6596_();
                level.m_7260_(signPos, level.m_8055_(signPos), level.m_8055_(signPos), 3);
            } catch (Throwable ignored) {}
        }
    }

    // Cell-based paint: carve corridors with floor and ceiling layers, then add torches, story chests,
    // trial buttons, wall signs and exits.
    private void paintChunk(ServerLevel level, LevelChunk chunk) {
        var cp = chunk.m_7697_();
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();

        var mutable = new BlockPos.MutableBlockPos();
        for (int lx = 0; lx < 16; lx++) {
            for (int lz = 0; lz < 16; lz++) {
                int x = baseX + lx;
                int z = baseZ + lz;
                boolean corridor = isCorridor(x, z);
                if (!corridor) {
                    continue;
                }
                // Clear the corridor interior
                for (int y = BASE_Y; y < BASE_Y + CORRIDOR_H; y++) {
                    // Only non-air blocks are rewritten, so repainting an already carved column
                    // costs reads but no writes.
                    mutable.m_122178_(x, y, z);
                    if (!level.m_8055_(mutable).m_60795_()) {
                        level.m_7731_(mutable, Blocks.f_50016_.m_49966_(), 2);
                    }
                }
                // Marker layer beneath corridor at y=46
                mutable.m_122178_(x, BASE_Y - 2, z);
                level.m_7731_(mutable, Blocks.f_50752_.m_49966_(), 2);
                // Floor at y=47 if missing
                mutable.m_122178_(x, BASE_Y - 1, z);
                if (level.m_8055_(mutable).m_60795_()) level.m_7731_(mutable, Blocks.f_50652_.m_49966_(), 2);
                // Ceiling above interior at y=51 if missing
                mutable.m_122178_(x, BASE_Y + CORRIDOR_H, z);
                if (level.m_8055_(mutable).m_60795_()) level.m_7731_(mutable, Blocks.f_50652_.m_49966_(), 2);
                // Sealing layer above the ceiling at y=52
                mutable.m_122178_(x, BASE_Y + CORRIDOR_H + 1, z);
                level.m_7731_(mutable, Blocks.f_50752_.m_49966_(), 2);
            }
        }

        // Deterministic per-chunk random for decoration
        long seed = level.m_7328_() ^ (cp.f_45578_ * 341873128712L) ^ (cp.f_45579_ * 132897987541L);
        // The draw order below (torch, chest, button, sign, exit) decides what each chunk gets;
        // reordering or adding draws changes every chunk on the same world seed. Several draws
        // happen only after block checks pass, so the sequence also depends on what is already
        // built.
        var r = RandomSource.m_216335_(seed);
        // At most one corridor torch per chunk to avoid congestion
        for (int i = 0; i < 1; i++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isCorridor(x, z)) continue;
            // Only place corridor torches next to a wall
            if (isCorridor(x + 1, z) && isCorridor(x - 1, z) && isCorridor(x, z + 1) && isCorridor(x, z - 1)) continue;
            var pos = new BlockPos(x, BASE_Y, z);
            if (level.m_8055_(pos).m_60795_()) {
                var below = pos.m_7495_();
                if (!level.m_8055_(below).m_60795_() && r.m_188501_() < 0.15f) {
                    // torches 15% chance; alternate torch variant sometimes
                    BlockState torch = (r.m_188501_() < 0.35f) ? Blocks.f_50174_.m_49966_() : Blocks.f_50081_.m_49966_();
                    set(level, pos, torch);
                }
            }
        }

        // Story chests: rare additional placement based on corridor cells
        if (r.m_188501_() < 0.065f) {
            // 6.5% per chunk, then up to 16 random columns.
            tryPlaceStoryChest(level, baseX, baseZ, r);
        }

        // Trial buttons (1 per chunk max, with spacing)
        if (Config.TRIAL_ENABLED.get()) {
            // Apply chunk-level chance to avoid constantly rolling in every corridor slot
            double trialChance = Math.max(0.30, Math.min(0.60, Config.TRIAL_BUTTON_CHANCE.get() * 3.0));
            // The chance is triple the configured value, clamped to 0.30..0.60: 0.05 gives 0.30,
            // 0.15 gives 0.45, 0.25 gives 0.60. Spacing 2 checks a 5 × 5 chunk square.
            int minSpacingChunks = 2; // allow buttons a bit closer than exits

            long buttonKey = cp.m_45588_();
            // The random draw is last in the chain, so it is only consumed when every other check
            // passes. The chunk is recorded only when a button was placed, so a failed try leaves
            // neighbours free.
            if (!exitProhibited.contains(buttonKey)
                && !isNearSpawn(cp, 4)
                && !isNearSpawnBlocks(baseX, baseZ, 32)
                && !hasNearby(buttonChunks, cp, minSpacingChunks)
                && r.m_188500_() < trialChance) {
                if (tryPlaceTrialButton(level, baseX, baseZ, r)) {
                    buttonChunks.add(buttonKey);
                }
            }
        }

        // Wall signs on corridor walls with ominous lines
        String[] lines = new String[]{
                "you were here before",
                "the walls remember",
                "counting your steps",
                "wrong turn",
                "deeper",
                "no one leaves",
                "they're all here",
                // extra lines for variety
                "it knows your name",
                "don't trust the exits",
                "you've been walking in circles",
                "the silence is loud",
                "breathe quietly",
                "it can smell fear",
                "you're being followed",
                "don't look back",
                "almost there"
        };
        // At most one wall sign per chunk
        for (int i = 0; i < 1; i++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isCorridor(x, z)) continue;
            // choose a wall adjacent direction if available
            Direction wallDir = null;
            if (!isCorridor(x + 1, z)) wallDir = Direction.EAST;
            else if (!isCorridor(x - 1, z)) wallDir = Direction.WEST;
            else if (!isCorridor(x, z + 1)) wallDir = Direction.SOUTH;
            else if (!isCorridor(x, z - 1)) wallDir = Direction.NORTH;
            if (wallDir == null) continue;
            // This draw is only taken once a wall has been found.
            if (r.m_188501_() >= 0.25f) continue; // 25% chance to place a sign

            var signPos = new BlockPos(x, BASE_Y + 1, z);
            if (!level.m_8055_(signPos).m_60795_()) continue;
            // place facing into the corridor (opposite of the wall direction)
            BlockState ws = Blocks.f_50158_.m_49966_().m_61124_(BlockStateProperties.f_61374_, wallDir.m_122424_());
            set(level, signPos, ws);
            var be = level.m_7702_(signPos);
            if (be instanceof SignBlockEntity sign) {
                try {
                    SignText s = sign.m_277142_();
                    // 1–3 lines, biased to 2 for noticeability
                    s = s.m_276913_(0, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                    // Line 0 is always set, line 1 at 60% and line 2 at 35%. Each line is picked
                    // independently, so lines may repeat.
                    if (r.m_188501_() < 0.6f) {
                        s = s.m_276913_(1, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                    }
                    if (r.m_188501_() < 0.35f) {
                        s = s.m_276913_(2, Component.m_237113_(lines[r.m_188503_(lines.length)]));
                    }
                    sign.m_276956_(s, true);
                    sign.m_6596_();
                    level.m_7260_(signPos, level.m_8055_(signPos), level.m_8055_(signPos), 3);
                } catch (Throwable ignored) {}
            }
        }

        // Rare exit per chunk (single placement)
        double exitChance = 0.02; // 2% default
        if (Config.TRIAL_ENABLED.get()) {
            // With trials enabled, exit chance is three times the button chance, clamped to 30-60%
            exitChance = Math.max(0.30, Math.min(0.60, Config.TRIAL_BUTTON_CHANCE.get() * 3.0));
        }

        // Optional more frequent exits for debugging via debug_logs
        if (Config.DEBUG_LOGS.get()) {
            // This only raises the 2% default; with trials enabled the chance is already at least
            // 0.30.
            exitChance = Math.max(exitChance, 0.03);
        }

        // Chunk-based spacing: no other exit within 5 chunks
        int exitSpacing = 5; // 11x11 chunk area
        long ckey = cp.m_45588_();
        // Spawn protection is checked twice over: exitProhibited entries are dropped on
        // unload, while isNearSpawn and isNearSpawnBlocks rely on spawnCenters, which stays.
        if (!exitProhibited.contains(ckey)
            && !isNearSpawn(cp, 4)
            && !isNearSpawnBlocks(baseX, baseZ, 32)
            && !hasNearby(exitChunks, cp, exitSpacing)
            && r.m_188500_() < exitChance) {
            placeExit(level, cp, r);
            // The chunk is recorded even when placeExit found no corridor slot, so it still
            // blocks exits in the surrounding 11 × 11 chunks.
            exitChunks.add(ckey);
        }
    }

    /**
     * Scans a square of (2 × chebyshev + 1)² keys, which is 121 for 5. Keys built with m_45589_
     * must match the cp.m_45588_() keys that callers store, or nothing is ever found.
     */
    private boolean hasNearby(LongOpenHashSet placed, ChunkPos cp, int chebyshev) {
        int cx = cp.f_45578_;
        int cz = cp.f_45579_;
        for (int dx = -chebyshev; dx <= chebyshev; dx++) {
            for (int dz = -chebyshev; dz <= chebyshev; dz++) {
                long key = ChunkPos.m_45589_(cx + dx, cz + dz);
                if (placed.contains(key)) return true;
            }
        }
        return false;
    }

    private boolean isWall(ServerLevel level, int x, int z) {
        if (isCorridor(x, z)) return false;
        BlockPos p = new BlockPos(x, BASE_Y+1, z);
        return level.m_8055_(p).m_60713_(Blocks.f_50652_);
    }

    /**
     * Every 8-block cell has a 2-wide corridor along each axis: a column is corridor when its
     * offset inside the cell is 3 or 4 on x or on z. For example x = 19 gives offset 3, so that
     * column is corridor whatever z is. 28 of a cell's 64 columns are corridor.
     */
    private boolean isCorridor(int x, int z) {
        int mx = Mth.m_14100_(x, CELL);
        int mz = Mth.m_14100_(z, CELL);
        boolean cx = (mx==3 || mx==4);
        boolean cz = (mz==3 || mz==4);
        return cx || cz;
    }

    /**
     * Positions rejected by the m_46749_ check are skipped without error, so a builder using set()
     * can finish partly built.
     */
    private void set(ServerLevel level, BlockPos pos, BlockState state) {
        if (!level.m_46749_(pos)) return;
        level.m_7731_(pos, state, 2); // flag 2: send to clients
    }

    private void setIfDifferent(ServerLevel level, BlockPos pos, BlockState state) {
        if (!level.m_46749_(pos)) return;
        if (level.m_8055_(pos).equals(state)) return;
        level.m_7731_(pos, state, 2); // flag 2: send to clients
    }

    private void placeExit(ServerLevel level, ChunkPos cp, RandomSource r) {
        // find a corridor slot within chunk, away from edges
        int baseX = cp.m_45604_();
        int baseZ = cp.m_45605_();
        int tries = 0;
        // tries only counts misses, and the first corridor hit always builds and returns. With 28
        // of 64 columns corridor, all 12 tries miss about 0.56^12 ≈ 0.1% of the time.
        while (tries < 12) {
            // Local 2..13 keeps the ±1 shell at local 1..14, inside this chunk. The 3-wide carve
            // is wider than the 2-wide corridor, so it can cut into the wall beside it.
            int x = baseX + 2 + r.m_188503_(12);
            int z = baseZ + 2 + r.m_188503_(12);
            if (!isCorridor(x, z)) { tries++; continue; }
            // Build a 3x3 vertical shell and a colocated pressure plate pad at center
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    for (int y = BASE_Y; y < BASE_Y + CORRIDOR_H; y++) {
                        set(level, new BlockPos(x + dx, y, z + dz), Blocks.f_50016_.m_49966_());
                    }
                    // Floor under exit area
                    set(level, new BlockPos(x + dx, BASE_Y - 1, z + dz), Blocks.f_50652_.m_49966_());
                }
            }
            // Put a pressure plate at the center over the pad base block
            var pad = new BlockPos(x, BASE_Y, z);
            set(level, pad.m_7495_(), Blocks.f_50734_.m_49966_());
            set(level, pad, Blocks.f_50165_.m_49966_());
            
            // Register as a valid exit position
            TrialValidationData.get(level).addValidPos(level.m_46472_(), pad);
            // Small sign next to the pad explaining what it does
            var signPos = pad.m_122012_();
            set(level, signPos, Blocks.f_50095_.m_49966_().m_61124_(BlockStateProperties.f_61390_, 0));
            // The text is written after the block so the sign entity can be found; if set()
            // skipped the position there is no entity and no text.
            var be = level.m_7702_(signPos);
            if (be instanceof SignBlockEntity sign) {
                try {
                    SignText s = sign.m_277142_();
                    s = s.m_276913_(0, Component.m_237113_("EXIT"));
                    s = s.m_276913_(1, Component.m_237113_(">>>"));
                    sign.m_276956_(s, true);
                    sign.m_6596_();
                    level.m_7260_(signPos, level.m_8055_(signPos), level.m_8055_(signPos), 3);
                } catch (Throwable ignored) {}
            }
            return;
        }
    }

    /**
     * Needs a corridor column with a wall neighbour, air at BASE_Y and a non-air block below it;
     * gives up after 16 random tries.
     */
    private boolean tryPlaceStoryChest(ServerLevel level, int baseX, int baseZ, RandomSource r) {
        for (int tries = 0; tries < 16; tries++) {
            int lx = r.m_188503_(16);
            int lz = r.m_188503_(16);
            int x = baseX + lx;
            int z = baseZ + lz;
            if (!isCorridor(x, z)) continue;
            // find adjacent wall
            Direction wallDir = null;
            if (!isCorridor(x + 1, z)) wallDir = Direction.EAST;
            else if (!isCorridor(x - 1, z)) wallDir = Direction.WEST;
            else if (!isCorridor(x, z + 1)) wallDir = Direction.SOUTH;
            else if (!isCorridor(x, z - 1)) wallDir = Direction.NORTH;
            if (wallDir == null) continue;
            var pos = new BlockPos(x, BASE_Y, z);
            if (!level.m_8055_(pos).m_60795_()) continue;
            // ensure there is some support
            if (level.m_8055_(pos.m_7495_()).m_60795_()) continue;
            // face the chest into the corridor
            Direction face = wallDir.m_122424_();
            BlockState chest = Blocks.f_50087_.m_49966_().m_61124_(BlockStateProperties.f_61374_, face);
            set(level, pos, chest);
            fillStoryChest(level, pos, r);
            return true;
        }
        return false;
    }

    private void fillStoryChest(ServerLevel level, BlockPos pos, RandomSource r) {
        BlockEntity be = level.m_7702_(pos);
        if (!(be instanceof ChestBlockEntity cbe)) return;
        // Always place this exact journal
        var journal = new ItemStack(Items.f_42615_);
        journal.m_41714_(Component.m_237113_("§kFaded§r Journal"));
        var titleLit = "§kLost in§r Stone";
        CompoundTag tag = journal.m_41784_();
        tag.m_128359_("title", titleLit);
        tag.m_128359_("author", JOURNAL_AUTHORS[r.m_188503_(JOURNAL_AUTHORS.length)]);
        var pages = new ListTag();
        pages.add(StringTag.m_129297_("{\"text\":\"Day ?\\n\\nI found three §ksto§rne buttons in the §khall§rs. When I pressed all §kof th§rem, a plate §kappea§rred on §kblac§rkstone. That's the §kwa§ry out.\"}"));
        pages.add(StringTag.m_129297_("{\"text\":\"I §khea§rrd footsteps §kbehi§rnd me. Wasn't §kmi§rne. I started §kcrouc§rhing and it §khelp§red.\"}"));
        pages.add(StringTag.m_129297_("{\"text\":\"My §kheart§rbeat got §klou§rder the §kclos§rer it got. I §kran§r once and it §kfou§rnd me §kfast§rer.\"}"));
        pages.add(StringTag.m_129297_("{\"text\":\"Leaving this for §kwhoev§rer comes §knex§rt. Good §kluc§rk.\"}"));
        tag.m_128365_("pages", pages);
        journal.m_41751_(tag);
        cbe.m_6836_(0, journal);
        // Optional a few survival loot stacks (sometimes)
        if (r.m_188501_() < 0.45f) {
            var foods = new ItemStack[] {
                    new ItemStack(Items.f_42406_, 1 + r.m_188503_(2)),
                    new ItemStack(Items.f_42410_, 1 + r.m_188503_(2)),
                    new ItemStack(Items.f_42530_, 1 + r.m_188503_(2)),
                    new ItemStack(Items.f_42531_, 1 + r.m_188503_(2)),
                    new ItemStack(Items.f_42576_, 2 + r.m_188503_(4))
            };
            // One or two stacks at even odds; the first four foods come as 1–2 items, the last as
            // 2–5.
            int stacks = 1 + (r.m_188501_() < 0.5f ? 1 : 0);
            for (int i = 0; i < stacks; i++) {
                var food = foods[r.m_188503_(foods.length)].m_41777_();
                // The slot is random over the whole chest. An occupied slot, including slot 0 with
                // the journal, drops that stack, so a chest can get fewer stacks than rolled.
                int slot = r.m_188503_(cbe.m_6643_());
                if (cbe.m_8020_(slot).m_41619_()) cbe.m_6836_(slot, food);
            }
        }
        cbe.m_6596_();
        level.m_7260_(pos, level.m_8055_(pos), level.m_8055_(pos), 3);
    }

    /**
     * Radius 4 adds 9 × 9 = 81 chunk keys.
     */
    private void markNoExitZoneAround(BlockPos center, int chunkRadius) {
        ChunkPos c = new ChunkPos(center);
        for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
            for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
                var cp = new ChunkPos(c.f_45578_ + dx, c.f_45579_ + dz);
                exitProhibited.add(cp.m_45588_());
            }
        }
    }

    /**
     * Chebyshev distance in chunks, the same square markNoExitZoneAround covers for the same
     * radius.
     */
    private boolean isNearSpawn(ChunkPos cp, int chunkRadius) {
        if (spawnCenters.isEmpty()) return false;
        for (BlockPos center : spawnCenters) {
            ChunkPos scp = new ChunkPos(center);
            int dx = Math.abs(cp.f_45578_ - scp.f_45578_);
            int dz = Math.abs(cp.f_45579_ - scp.f_45579_);
            if (Math.max(dx, dz) <= chunkRadius) return true;
        }
        return false;
    }

    /**
     * Measured from the chunk centre (base + 8) with squared ints. A radius of 32 gives a limit of
     * 1024, so a centre 20 blocks east and 24 south of a spawn (400 + 576 = 976) counts as near.
     */
    private boolean isNearSpawnBlocks(int baseX, int baseZ, int blockRadius) {
        if (spawnCenters.isEmpty()) return false;
        int cx = baseX + 8;
        int cz = baseZ + 8;
        int limitSq = blockRadius * blockRadius;
        for (BlockPos center : spawnCenters) {
            int dx = cx - center.m_123341_();
            int dz = cz - center.m_123343_();
            if (dx*dx + dz*dz <= limitSq) return true;
        }
        return false;
    }

    /**
     * Three outcomes: an incomplete trial plays effects and the player stays; a complete trial
     * hands off to TRIAL_STAGE when it exists; otherwise the player moves straight to
     * EXIT_TARGET_DIM.
     */
    private void teleportToExit(MinecraftServer server, ServerPlayer sp) {
        // If trial is incomplete, run the ominous scanner sequence instead of leaving
        if (Config.TRIAL_ENABLED.get() && !PlayerFlags.isTrialComplete(sp)) {
            // Play a quick sonar scan at current location, then a transition glitch
            if (Managers.AMBIENT != null) {
                Managers.AMBIENT.playScanSequence(sp, sp.m_20183_(), 2);
            }
            // Short transition effect without teleporting
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTeleportTransitionPacket(20, 40));
            return;
        }

        // Trial complete: let the stage manager advance if available
        if (Config.TRIAL_ENABLED.get() && PlayerFlags.isTrialComplete(sp)) {
            if (Managers.TRIAL_STAGE != null) {
                Managers.TRIAL_STAGE.advanceStage(sp);
                // Stage manager handles the actual travel/dimension change
                return;
            }
        }

        // Fallback direct teleport to configured exit dimension
        ServerLevel dst = server.m_129880_(EXIT_TARGET_DIM);
        // If neither level exists, the player is neither moved nor marked escaped.
        if (dst == null) dst = server.m_129783_();
        if (dst == null) return;
        // Mark escaped so Lure halts per-player processing going forward
        PlayerFlags.setEscaped(sp, true);
        // Place player somewhere safe high enough
        int y = Math.max(64, dst.m_5736_() + 16);
        // y is the level's m_5736_ value plus 16, never below 64: 40 gives 64, and 60 gives 76.
        BlockPos safe = BlockPos.m_274561_(sp.m_20185_(), y, sp.m_20189_());
        // Y is passed as is, without the + 0.5 added to X and Z.
        sp.m_8999_(dst, safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTeleportTransitionPacket(40, 40, false));
    }
}
