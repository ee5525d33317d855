/*
 * Drives each player through a three-stage trial, one dimension per stage. Each player's stage is
 * kept in memory by UUID and copied to PlayerFlags. advanceStage moves a player to the next stage
 * and teleports them, and completeTrialForPlayer ends the run in the server's m_129783_ level.
 * tick runs every 40 server ticks and picks players standing in the dimension that matches their
 * stage; once a per-stage delay since stage entry has passed, it spawns one HunterEntity and one
 * ObserverEntity aimed at that player. Spawned entity UUIDs are tracked per player so stage
 * changes, completion and reset can remove them. loadPlayerStage must run for a joining player
 * before tick, or their saved stage reads as the default first stage.
 */
package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.awt.Desktop;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarpetBlock;
import net.minecraft.world.level.block.PowderSnowBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.PacketDistributor;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.HunterEntity;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.ObserverEntity;
import net.cysario.theforgotten.network.NetworkHandler;
import net.cysario.theforgotten.network.S2CForceGlitchPacket;
import net.cysario.theforgotten.network.S2CTeleportTransitionPacket;

import org.slf4j.Logger;

/**
 * Tracks per-player progression through the 3-stage trial.
 * Handles transitions, hunter and observer spawning, and dimension teleports.
 * 
 * Persistence: Progress is stored in the player's persistent data
 * using PlayerFlags.setTrialStageIndex() and loaded via PlayerFlags.getTrialStageIndex().
 */
public class TrialStageManager {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Keys for the three stage dimensions; getDimension maps stages to them, and tick compares a
     * player's current level key against them to decide whether the player is inside their stage.
     */
    public static final ResourceKey<Level> CORRIDOR_DIM =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("theforgotten", "lure"));
    public static final ResourceKey<Level> LIBRARY_DIM =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("theforgotten", "library"));
    public static final ResourceKey<Level> MINESHAFT_DIM =
            ResourceKey.m_135785_(Registries.f_256858_, ResourceLocation.fromNamespaceAndPath("theforgotten", "mineshaft"));

    /**
     * Stages in order; index is the value saved through PlayerFlags, and in this class displayName
     * appears only in log lines.
     */
    public enum TrialStage {
        CORRIDOR(0, "Stage 1: The Corridors"),
        LIBRARY(1, "Stage 2: The Endless Library"),
        MINESHAFT(2, "Stage 3: The Mineshaft"),
        COMPLETE(3, "Trial Complete");

        public final int index;
        public final String displayName;

        TrialStage(int index, String displayName) {
            this.index = index;
            this.displayName = displayName;
        }

        /**
         * Finds the stage by linear search over values; any unmatched index, such as 7, yields
         * CORRIDOR rather than null. loadPlayerStage filters negative indices out before calling
         * this.
         */
        public static TrialStage fromIndex(int idx) {
            for (TrialStage s : values()) {
                if (s.index == idx) return s;
            }
            return CORRIDOR;
        }

        /**
         * COMPLETE maps to itself, so calling next on a finished player stays finished;
         * advanceStage treats a next of COMPLETE as the signal to finish the trial.
         */
        public TrialStage next() {
            return switch (this) {
                case CORRIDOR -> LIBRARY;
                case LIBRARY -> MINESHAFT;
                case MINESHAFT -> COMPLETE;
                case COMPLETE -> COMPLETE;
            };
        }

        /**
         * COMPLETE has no dimension and returns null; teleportToStage reports failure for it, and
         * tick skips COMPLETE players before comparing dimensions.
         */
        public ResourceKey<Level> getDimension() {
            return switch (this) {
                case CORRIDOR -> CORRIDOR_DIM;
                case LIBRARY -> LIBRARY_DIM;
                case MINESHAFT -> MINESHAFT_DIM;
                case COMPLETE -> null;
            };
        }
    }

    /**
     * In-memory stage per player UUID. A missing entry reads as CORRIDOR through getPlayerStage,
     * so saved progress only counts after loadPlayerStage or setPlayerStage fills it.
     */
    private final Map<UUID, TrialStage> playerStages = new HashMap<>();
    /**
     * Tick at which the player entered their current stage; tick subtracts it from the current
     * tick to decide when hunters and observers appear.
     */
    private final Map<UUID, Long> stageEntryTime = new HashMap<>();
    /**
     * Player UUID to the UUID of the hunter spawned for them. There is at most one entry per
     * player, and the presence of an entry is what stops tick from spawning another.
     */
    private final Map<UUID, UUID> spawnedHunters = new HashMap<>();
    /**
     * Player UUID to their observer's UUID, with the same one-per-player rule as the hunter map.
     */
    private final Map<UUID, UUID> spawnedObservers = new HashMap<>();
    /**
     * Players who, at the last scan, stood in the dimension of their current stage; tick iterates
     * this list instead of every online player.
     */
    private List<ServerPlayer> cachedRelevantPlayers = new ArrayList<>();
    /**
     * Starts in the past so the first spawn check always rescans: at tick 0, 0 - (-1000) = 1000,
     * which is at least 40.
     */
    private long lastPlayerScanTick = -1000L;
    private static final int PLAYER_SCAN_CACHE_INTERVAL = 40; // Update player list every 40 ticks (2 seconds)
    private static final int ENTITY_SPAWN_CHECK_INTERVAL = 40; // Only check entity spawns every 40 ticks (2 seconds)

    /**
     * Returns CORRIDOR for a null player, a null UUID or a player with no recorded stage, so
     * callers never receive null.
     */
    public TrialStage getPlayerStage(ServerPlayer sp) {
        if (sp == null || sp.m_20148_() == null) return TrialStage.CORRIDOR;
        return playerStages.getOrDefault(sp.m_20148_(), TrialStage.CORRIDOR);
    }

    // Store stage progress in entity's persistent data for persistence across saves
    public void setPlayerStage(ServerPlayer sp, TrialStage stage) {
        if (sp == null || sp.m_20148_() == null || stage == null) return;
        UUID playerId = sp.m_20148_();
        // Read before overwriting so the log can show the old stage; null here means the player
        // had no in-memory stage yet and is logged as UNKNOWN.
        TrialStage previousStage = this.playerStages.get(playerId);
        this.playerStages.put(playerId, stage);
        // Restarts the stage timer, so the hunter and observer delays in tick count from this
        // moment.
        this.stageEntryTime.put(playerId, (long)sp.m_20194_().m_129921_());
        PlayerFlags.setTrialStageIndex(sp, stage.index);
        // Both despawns look the entity up in the level the player is in at this moment, which is
        // why callers that also teleport must set the stage first.
        this.despawnHunter(sp);
        
        // Despawn observers from the previous stage; new ones spawn based on the new stage.
        this.despawnObserver(sp);
        
        // Logs only on an actual change; setting the same stage again still resets the timer and
        // removes both entities, but writes no log line.
        if (Config.DEBUG_LOGS.get() && previousStage != stage) {
            LOGGER.info("[TrialStage] {} progressed from {} to {}", sp.m_36316_().getName(), 
                    previousStage != null ? previousStage.displayName : "UNKNOWN", stage.displayName);
        }
    }

    // Rehydrate player stage from entity's persistent data when game loads
    public void loadPlayerStage(ServerPlayer sp) {
        if (sp == null || sp.m_20148_() == null) return;
        int idx = PlayerFlags.getTrialStageIndex(sp);
        // A negative saved index means nothing was stored, so the in-memory map is left as it is.
        if (idx < 0) return;
        TrialStage stage = TrialStage.fromIndex(idx);
        this.playerStages.put(sp.m_20148_(), stage);
        MinecraftServer server = sp.m_20194_();
        if (server != null) {
            // The entry time is the load moment, not the original stage entry, so a rejoining
            // player waits the full spawn delay again.
            this.stageEntryTime.put(sp.m_20148_(), (long)server.m_129921_());
        }
        // Without a server the entry time stays unset; tick then fills it with the tick of its
        // first check.
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Rehydrated {} to stage {} from persistent data", sp.m_36316_().getName(), stage.displayName);
        }
    }

    /**
     * CORRIDOR advances to LIBRARY and LIBRARY to MINESHAFT, while MINESHAFT finishes through
     * completeTrialForPlayer. A player already COMPLETE also goes through completion again, since
     * next returns COMPLETE.
     */
    public void advanceStage(ServerPlayer sp) {
        TrialStage current = this.getPlayerStage(sp);
        TrialStage next = current.next();
        if (next == TrialStage.COMPLETE) {
            this.completeTrialForPlayer(sp);
        } else {
            // The stage is set before the teleport, so the old stage's hunter and observer are
            // found and removed in the level the player is leaving, and the timer restarts.
            this.setPlayerStage(sp, next);
            boolean ok = this.teleportToStage(sp, next);
            // A failed teleport leaves the stage already advanced; the player is only sent a
            // message and a warning is logged.
            if (!ok) {
                LOGGER.warn("Failed to teleport {} to stage {} (manager or dimension missing)", sp.m_36316_().getName(), next);
                sp.m_5661_(Component.m_237113_("Teleport failed for stage. Please re-enter."), true);
            }
        }
    }

    /**
     * Returns false without moving the player when there is no server, the player fails the
     * m_213877_ or m_6084_ checks, the stage has no dimension, or the server has no level for its
     * key. Otherwise it places the player through the stage's dimension manager, or at the level's
     * shared spawn when that manager is null.
     */
    public boolean teleportToStage(ServerPlayer sp, TrialStage stage) {
        MinecraftServer server = sp.m_20194_();
        if (server == null) {
            return false;
        }
        if (sp.m_213877_() || !sp.m_6084_()) {
            return false;
        }
        ResourceKey<Level> dimKey = stage.getDimension();
        if (dimKey == null) {
            return false;
        }
        ServerLevel targetLevel = server.m_129880_(dimKey);
        if (targetLevel == null) {
            LOGGER.warn("Stage dimension not found: {}", dimKey);
            return false;
        }
        // Each case hands placement to its dimension manager. When Managers holds null for that
        // stage, teleported stays false and the player goes to the fallback below.
        boolean teleported = false;
        switch (stage) {
            case CORRIDOR: {
                if (Managers.LUREDIM == null) break;
                Managers.LUREDIM.teleportToSpawnRoom(server, sp);
                teleported = true;
                break;
            }
            case LIBRARY: {
                if (Managers.LIBRARY == null) break;
                Managers.LIBRARY.teleportToStart(server, sp);
                teleported = true;
                break;
            }
            case MINESHAFT: {
                if (Managers.MINESHAFT == null) break;
                Managers.MINESHAFT.teleportToStart(server, sp);
                teleported = true;
            }
        }
        // Fallback: place the player at the dimension's shared spawn
        if (!teleported) {
            // The area is prepared first, with floor filled under a 3x3 footprint and the space
            // above cleared. The player is then placed at the block centre one above the shared
            // spawn, keeping their current rotation.
            BlockPos spawn = targetLevel.m_220360_();
            this.ensurePlayerSpawnClear(targetLevel, spawn);
            sp.m_8999_(targetLevel, spawn.m_123341_() + 0.5, spawn.m_123342_() + 1, spawn.m_123343_() + 0.5, sp.m_146908_(), sp.m_146909_());
            // Sent only to this player's client, after the move.
            NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTeleportTransitionPacket(20, 40));
            teleported = true;
        }
        return teleported;
    }

    // Check if a hunter UUID is the currently spawned hunter for the player
    public boolean isCurrentHunter(ServerPlayer sp, UUID hunterUUID) {
        // True only when the UUID matches the one recorded for this player, so an older entity of
        // the same type for that player, or one belonging to someone else, gets false.
        if (sp == null || hunterUUID == null) return false;
        UUID active = this.spawnedHunters.get(sp.m_20148_());
        return active != null && active.equals(hunterUUID);
    }

    // Check if an observer UUID is the currently spawned observer for the player
    public boolean isCurrentObserver(ServerPlayer sp, UUID observerUUID) {
        if (sp == null || observerUUID == null) return false;
        UUID active = this.spawnedObservers.get(sp.m_20148_());
        return active != null && active.equals(observerUUID);
    }

    public void tick(MinecraftServer server) {
        long now = server.m_129921_();
        // Work runs only on ticks divisible by 40. Because the scan interval is also 40 and
        // lastPlayerScanTick is set to the same tick, every run also rescans: runs at 80 and 120
        // differ by exactly 40.
        boolean doSpawnCheck = (now % ENTITY_SPAWN_CHECK_INTERVAL) == 0;
        if (!doSpawnCheck) return;

        if (now - lastPlayerScanTick >= PLAYER_SCAN_CACHE_INTERVAL) {
            cachedRelevantPlayers.clear();
            // Players whose stage is COMPLETE, or who stand in a dimension other than their
            // stage's, are left out. As a result, entities are only spawned inside the trial
            // dimension that matches the player's progress.
            for (ServerPlayer sp : server.m_6846_().m_11314_()) {
                TrialStage stage = getPlayerStage(sp);
                if (stage == TrialStage.COMPLETE) continue;
                
                ResourceKey<Level> currentDim = sp.m_9236_().m_46472_();
                ResourceKey<Level> expectedDim = stage.getDimension();
                
                if (currentDim.equals(expectedDim)) {
                    cachedRelevantPlayers.add(sp);
                }
            }
            lastPlayerScanTick = now;
        }

        for (ServerPlayer sp : cachedRelevantPlayers) {
            TrialStage stage = getPlayerStage(sp);

            Long entryTime = stageEntryTime.get(sp.m_20148_());
            // A missing entry time, for example after a load without a server or after a reset, is
            // set to now, so the delay counts from this check.
            if (entryTime == null) {
                stageEntryTime.put(sp.m_20148_(), now);
                entryTime = now;
            }
            long timeInStage = now - entryTime;

            // LIBRARY never gets a hunter. Delays are in ticks: a CORRIDOR player who entered at
            // tick 1000 gets a hunter at the first check at or after tick 3400, which is exactly a
            // check tick since 3400 is divisible by 40.
            if (!spawnedHunters.containsKey(sp.m_20148_()) && stage != TrialStage.LIBRARY) {
                long spawnDelay = switch (stage) {
                    case CORRIDOR -> 2_400L;
                    case MINESHAFT -> 1_200L;
                    default -> Long.MAX_VALUE;
                };

                if (timeInStage >= spawnDelay) {
                    spawnHunterForPlayer(sp);
                }
            }

            // Observers appear in all three stage dimensions, LIBRARY soonest at 1200 ticks;
            // COMPLETE gets a delay that can never be reached.
            if (!spawnedObservers.containsKey(sp.m_20148_())) {
                long observerDelay = switch (stage) {
                    case CORRIDOR -> 2_000L;
                    case LIBRARY -> 1_200L;
                    case MINESHAFT -> 1_400L;
                    case COMPLETE -> Long.MAX_VALUE;
                };

                if (timeInStage >= observerDelay) {
                    spawnObserverForPlayer(sp);
                }
            }
        }
    }

    public void spawnHunterForPlayer(ServerPlayer sp) {
        // Skips the spawn when the tracked hunter is still found in the player's level and passes
        // the m_6084_ check. Otherwise the stale UUID is forgotten so a missing or removed hunter
        // is replaced rather than blocking spawns forever.
        UUID existing = this.spawnedHunters.get(sp.m_20148_());
        if (existing != null) {
            Entity ent = ((ServerLevel) sp.m_9236_()).m_8791_(existing);
            if (ent instanceof HunterEntity && ent.m_6084_()) return;
            this.spawnedHunters.remove(sp.m_20148_());
        }

        ServerLevel level = (ServerLevel) sp.m_9236_();

        BlockPos playerPos = sp.m_20183_();
        // Picks a random point on a ring: distance = 28 + r*12 with r in [0,1), so from 28 up to
        // but not including 40 blocks. With r = 0.5 and an angle of 0 the point is 34 blocks along
        // +X.
        double distance = 28.0 + sp.m_217043_().m_188500_() * 12.0;
        double angle = sp.m_217043_().m_188500_() * Math.PI * 2.0;
        double x = playerPos.m_123341_() + Math.cos(angle) * distance;
        double z = playerPos.m_123343_() + Math.sin(angle) * distance;
        
        // Use appropriate Y coordinate based on dimension
        int spawnY = playerPos.m_123342_();
        // In a trial dimension whose manager is present, the search starts at that dimension's
        // BASE_Y instead of the player's height.
        if (Managers.LUREDIM != null && level.m_46472_().equals(CORRIDOR_DIM)) {
            spawnY = LureDimensionManager.BASE_Y; // Corridor dimension spawn level
        } else if (Managers.LIBRARY != null && level.m_46472_().equals(LIBRARY_DIM)) {
            spawnY = LibraryDimensionManager.BASE_Y; // Library dimension spawn level
        } else if (Managers.MINESHAFT != null && level.m_46472_().equals(MINESHAFT_DIM)) {
            spawnY = MineshaftDimensionManager.BASE_Y; // Mineshaft dimension spawn level
        }
        
        // The int casts truncate toward zero, so an x of -3.7 becomes -3, not -4.
        BlockPos spawnPos = new BlockPos((int) x, spawnY, (int) z);

        // Shifting right by 4 gives chunk coordinates: block 35 is chunk 2 and block -1 is chunk
        // -1. If the chunk check fails, nothing spawns this round and the next check tries a new
        // random point.
        int chunkX = spawnPos.m_123341_() >> 4;
        int chunkZ = spawnPos.m_123343_() >> 4;
        if (!level.m_7726_().m_5563_(chunkX, chunkZ)) {
            return;
        }

        level.m_46745_(spawnPos);

        // Define safe Y range based on dimension
        int minYBound = spawnY - 4;
        int maxYBound = spawnY + 4;
        
        // Override with dimension-specific safe ranges
        if (level.m_46472_().equals(CORRIDOR_DIM) && Managers.LUREDIM != null) {
            minYBound = LureDimensionManager.BASE_Y;
            maxYBound = 50;
        } else if (level.m_46472_().equals(LIBRARY_DIM) && Managers.LIBRARY != null) {
            minYBound = LibraryDimensionManager.BASE_Y;
            maxYBound = 66;
        } else if (level.m_46472_().equals(MINESHAFT_DIM) && Managers.MINESHAFT != null) {
            minYBound = MineshaftDimensionManager.BASE_Y;
            maxYBound = 50;
        }

        BlockPos originalPos = spawnPos;
        // Searches 8 blocks each way horizontally and up to 32 vertically, clamped to the band;
        // null means no spot qualified, and nothing is spawned.
        spawnPos = findSafeGround(level, spawnPos, 8, 32, minYBound, maxYBound);

        if (spawnPos == null) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.debug("[TrialStage] Could not find safe spawn spot for Hunter near {}", originalPos);
            }
            return;
        }

        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Creating hunter entity at adjusted pos: {}", spawnPos);
            LOGGER.info("[TrialStage] Target player UUID: {}", sp.m_20148_());
        }
        
        HunterEntity hunter = new HunterEntity(ModEntities.HUNTER.get(), level);
        hunter.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
        hunter.setTargetPlayer(sp.m_20148_());
        hunter.m_21530_();
        hunter.m_20331_(true);
        
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Hunter created - UUID: {}, Pos: {}, Persistence: {}, Invulnerable: {}", 
                    hunter.m_20148_(), hunter.m_20182_(), hunter.m_8023_(), hunter.m_20147_());
        }

        // A false result means the level refused the entity. The tracking map is left untouched,
        // so the next check tries again.
        boolean added = level.m_7967_(hunter);
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] addFreshEntity result: {}", added);
        }
        if (!added) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.warn("[TrialStage] Failed to add Hunter entity for {} at {}", sp.m_36316_().getName(), spawnPos);
                sp.m_213846_(Component.m_237113_("§c[DEBUG] Hunter spawn failed at " + String.format("X:%.1f Y:%d Z:%.1f", spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5)));
            }
            return;
        }

        // The hunter is looked up again by UUID and is only recorded if the level returns it, so
        // one that vanished while being added never blocks future spawns.
        Entity verifyEntity = level.m_8791_(hunter.m_20148_());
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Entity verification lookup: {}", verifyEntity != null ? "FOUND (" + verifyEntity.getClass().getSimpleName() + ")" : "NULL");
            if (verifyEntity != null) {
                LOGGER.info("[TrialStage] Verified entity - Alive: {}, Removed: {}, RemovalReason: {}", 
                        verifyEntity.m_6084_(), verifyEntity.m_213877_(), verifyEntity.m_146911_());
            }
        }
        if (verifyEntity == null) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.warn("[TrialStage] Hunter entity missing right after spawn for {} at {}", sp.m_36316_().getName(), spawnPos);
                sp.m_213846_(Component.m_237113_("§c[DEBUG] Hunter missing after spawn at " + String.format("X:%.1f Y:%d Z:%.1f", spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5)));
            }
            return;
        }

        // Recorded only after both checks pass; this entry is what isCurrentHunter compares
        // against and what stops tick from spawning another hunter.
        this.spawnedHunters.put(sp.m_20148_(), hunter.m_20148_());
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CForceGlitchPacket(12, 0.3f));
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Spawned Hunter for {} dim={} at {} (Player at {}, chosen {}, adjusted {})",
                    sp.m_36316_().getName(),
                    level.m_46472_().m_135782_(),
                    String.format("X:%.1f Y:%d Z:%.1f", spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5),
                    String.format("X:%.1f Y:%.1f Z:%.1f", sp.m_20185_(), sp.m_20186_(), sp.m_20189_()),
                    String.format("X:%d Y:%d Z:%d", originalPos.m_123341_(), originalPos.m_123342_(), originalPos.m_123343_()),
                    String.format("X:%d Y:%d Z:%d", spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_()));
            sp.m_213846_(Component.m_237113_("§e[DEBUG] Hunter spawned at: " + String.format("X:%.1f Y:%d Z:%.1f", spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5) + " (was " + originalPos.m_123341_() + "," + originalPos.m_123342_() + "," + originalPos.m_123343_() + ")"));
        }
    }

    private void despawnHunter(ServerPlayer sp) {
        if (sp == null || sp.m_20148_() == null) return;
        // The entry is removed before the lookup, so tracking is cleared even when the entity
        // isn't in the player's current level or the lookup throws.
        UUID hunterUUID = this.spawnedHunters.remove(sp.m_20148_());
        if (hunterUUID == null) return;
        try {
            ServerLevel level = (ServerLevel) sp.m_9236_();
            if (level == null) return;
            Entity entity = level.m_8791_(hunterUUID);
            // Only a HunterEntity is removed; any other entity found under that UUID is left
            // alone.
            if (entity instanceof HunterEntity hunter) {
                hunter.m_146870_();
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[TrialStage] Despawned hunter for {}", sp.m_36316_().getName());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error despawning hunter for {}: {}", sp.m_36316_().getName(), e.getMessage());
        }
    }

    /**
     * Places an observer the same way the hunter is placed, but on a nearer ring and without the
     * follow-up lookup. The UUID is recorded as soon as the level accepts the entity.
     */
    public void spawnObserverForPlayer(ServerPlayer sp) {
        UUID existing = this.spawnedObservers.get(sp.m_20148_());
        ServerLevel level = (ServerLevel) sp.m_9236_();

        // No observer is placed when the player's level key is Level.f_46428_. This check comes
        // before the stale-entry cleanup, so a tracked UUID stays recorded while the player is
        // there.
        if (level.m_46472_().equals(Level.f_46428_)) {
            return;
        }

        if (existing != null) {
            Entity ent = level.m_8791_(existing);
            if (ent instanceof ObserverEntity && ent.m_6084_()) return;
            this.spawnedObservers.remove(sp.m_20148_());
        }

        BlockPos playerPos = sp.m_20183_();
        // Distance is 24 + r*12, so from 24 up to just under 36 blocks.
        double distance = 24.0 + sp.m_217043_().m_188500_() * 12.0;
        double angle = sp.m_217043_().m_188500_() * Math.PI * 2.0;
        double x = playerPos.m_123341_() + Math.cos(angle) * distance;
        double z = playerPos.m_123343_() + Math.sin(angle) * distance;
        
        // Use appropriate Y coordinate based on dimension
        int spawnY = playerPos.m_123342_();
        if (Managers.LUREDIM != null && level.m_46472_().equals(CORRIDOR_DIM)) {
            spawnY = LureDimensionManager.BASE_Y; // Corridor dimension spawn level
        } else if (Managers.LIBRARY != null && level.m_46472_().equals(LIBRARY_DIM)) {
            spawnY = LibraryDimensionManager.BASE_Y; // Library dimension spawn level
        } else if (Managers.MINESHAFT != null && level.m_46472_().equals(MINESHAFT_DIM)) {
            spawnY = MineshaftDimensionManager.BASE_Y; // Mineshaft dimension spawn level
        }
        
        BlockPos spawnPos = new BlockPos((int) x, spawnY, (int) z);

        int chunkX = spawnPos.m_123341_() >> 4;
        int chunkZ = spawnPos.m_123343_() >> 4;
        if (!level.m_7726_().m_5563_(chunkX, chunkZ)) {
            return;
        }

        level.m_46745_(spawnPos);

        // Define safe Y range based on dimension
        int minYBound = spawnY - 4;
        int maxYBound = spawnY + 4;
        
        // Override with dimension-specific safe ranges
        if (level.m_46472_().equals(CORRIDOR_DIM) && Managers.LUREDIM != null) {
            minYBound = LureDimensionManager.BASE_Y;
            maxYBound = 50;
        } else if (level.m_46472_().equals(LIBRARY_DIM) && Managers.LIBRARY != null) {
            minYBound = LibraryDimensionManager.BASE_Y;
            maxYBound = 66;
        } else if (level.m_46472_().equals(MINESHAFT_DIM) && Managers.MINESHAFT != null) {
            minYBound = MineshaftDimensionManager.BASE_Y;
            maxYBound = 50;
        }

        BlockPos originalPos = spawnPos;
        spawnPos = findSafeGround(level, spawnPos, 8, 32, minYBound, maxYBound);

        if (spawnPos == null) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.debug("[TrialStage] Could not find safe spawn spot for Observer near {}", originalPos);
            }
            return;
        }

        ObserverEntity observer = new ObserverEntity(ModEntities.OBSERVER.get(), level);
        observer.m_6034_(spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5);
        observer.setTargetPlayer(sp.m_20148_());
        observer.m_21530_();
        observer.m_20331_(true);

        boolean added = level.m_7967_(observer);
        if (!added) {
            if (Config.DEBUG_LOGS.get()) {
                LOGGER.warn("[TrialStage] Failed to add Observer entity for {} at {}", sp.m_36316_().getName(), spawnPos);
            }
            return;
        }

        this.spawnedObservers.put(sp.m_20148_(), observer.m_20148_());
        GlitchHelper.sendStaticBurst(sp, 12, 0.25f);
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.info("[TrialStage] Spawned Observer for {} dim={} at {} (Player at {}, chosen {}, adjusted {})",
                    sp.m_36316_().getName(),
                    level.m_46472_().m_135782_(),
                    String.format("X:%.1f Y:%d Z:%.1f", spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5),
                    String.format("X:%.1f Y:%.1f Z:%.1f", sp.m_20185_(), sp.m_20186_(), sp.m_20189_()),
                    String.format("X:%d Y:%d Z:%d", originalPos.m_123341_(), originalPos.m_123342_(), originalPos.m_123343_()),
                    String.format("X:%d Y:%d Z:%d", spawnPos.m_123341_(), spawnPos.m_123342_(), spawnPos.m_123343_()));
        }
    }

    private void despawnObserver(ServerPlayer sp) {
        if (sp == null || sp.m_20148_() == null) return;
        // Like despawnHunter, the entry is removed first, and only an ObserverEntity found under
        // that UUID is removed.
        UUID observerUUID = this.spawnedObservers.remove(sp.m_20148_());
        if (observerUUID == null) return;
        try {
            ServerLevel level = (ServerLevel) sp.m_9236_();
            if (level == null) return;
            Entity entity = level.m_8791_(observerUUID);
            if (entity instanceof ObserverEntity observer) {
                observer.m_146870_();
                if (Config.DEBUG_LOGS.get()) {
                    LOGGER.info("[TrialStage] Despawned observer for {}", sp.m_36316_().getName());
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error despawning observer for {}: {}", sp.m_36316_().getName(), e.getMessage());
        }
    }

    // Finds the closest spot with solid ground and three passable blocks above it
    private BlockPos findSafeGround(ServerLevel level, BlockPos origin, int horizontalRadius, int maxVerticalDelta, int minYBound, int maxYBound) {
        BlockPos best = origin;
        double bestScore = Double.MAX_VALUE;
        boolean foundSafe = false;

        for (int dx = -horizontalRadius; dx <= horizontalRadius; ++dx) {
            for (int dz = -horizontalRadius; dz <= horizontalRadius; ++dz) {
                int x = origin.m_123341_() + dx;
                int z = origin.m_123343_() + dz;

                for (int dy = 0; dy <= maxVerticalDelta; ++dy) {
                    // Checks below and above at each distance. At dy 0 both entries are the origin
                    // height, so that height is tested twice, which cannot change the result since
                    // only a strictly lower score wins.
                    int[] ys = new int[]{origin.m_123342_() - dy, origin.m_123342_() + dy};
                    for (int y : ys) {
                        if (Math.abs(y - origin.m_123342_()) > maxVerticalDelta) continue;
                        
                        // Constrain Y to safe dimension bounds
                        if (y < minYBound || y > maxYBound) continue;

                        BlockPos feetPos = new BlockPos(x, y, z);
                        BlockPos groundPos = feetPos.m_7495_();
                        BlockState ground = level.m_8055_(groundPos);
                        // The block under the feet must pass the m_280555_ check, and the feet
                        // block plus the two above must each pass isSafeToSpawnIn.
                        if (!ground.m_280555_()) continue;

                        if (!this.isSafeToSpawnIn(level, feetPos) || !this.isSafeToSpawnIn(level, feetPos.m_7494_()) || !this.isSafeToSpawnIn(level, feetPos.m_6630_(2))) continue;

                        double score = dx * dx + dz * dz + dy * 0.1;
                        if (score < bestScore) {
                            bestScore = score;
                            best = feetPos;
                            foundSafe = true;
                        }
                    }
                }
            }
        }

        return foundSafe ? best : null;
    }

    /**
     * A position passes if any one check holds: m_60795_, an empty shape from m_60812_, membership
     * in BlockTags.f_13034_, or the block being a snow layer, powder snow or carpet. Any other
     * state blocks the spawn.
     */
    private boolean isSafeToSpawnIn(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }
        if (state.m_60812_(level, pos).m_83281_()) {
            return true;
        }
        if (state.m_204336_(BlockTags.f_13034_)) {
            return true;
        }
        if (state.m_60734_() instanceof SnowLayerBlock) {
            return true;
        }
        if (state.m_60734_() instanceof PowderSnowBlock) {
            return true;
        }
        return state.m_60734_() instanceof CarpetBlock;
    }

    // Fills missing floor under a 3x3 area and clears the space above it
    private void ensurePlayerSpawnClear(ServerLevel level, BlockPos center) {
        for (int dx = -1; dx <= 1; ++dx) {
            for (int dz = -1; dz <= 1; ++dz) {
                BlockPos floor = center.m_7918_(dx, -1, dz);
                if (level.m_8055_(floor).m_60795_()) {
                    level.m_7731_(floor, Blocks.f_50652_.m_49966_(), 2);
                }
                for (int dy = 0; dy <= 3; ++dy) {
                    BlockPos p = center.m_7918_(dx, dy, dz);
                    level.m_7731_(p, Blocks.f_50016_.m_49966_(), 2);
                }
            }
        }
    }

    /**
     * Marks the trial finished in memory and in PlayerFlags, sets the escaped flag and removes
     * both entities before moving the player, so the despawn lookups still run in the trial level.
     * The stage entry time is left in place, and tick ignores the player from now on since their
     * stage is COMPLETE.
     */
    public void completeTrialForPlayer(ServerPlayer sp) {
        this.playerStages.put(sp.m_20148_(), TrialStage.COMPLETE);
        PlayerFlags.setTrialStageIndex(sp, TrialStage.COMPLETE.index);
        PlayerFlags.setEscaped(sp, true);
        this.despawnHunter(sp);
        this.despawnObserver(sp);

        MinecraftServer server = sp.m_20194_();
        if (server == null) {
            return;
        }

        ServerLevel overworld = server.m_129783_();
        BlockPos spawnPos = overworld.m_220360_();
        // Places the player at the centre of the shared spawn block of the server's m_129783_
        // level, with both rotations set to zero.
        sp.m_8999_(overworld, spawnPos.m_123341_() + 0.5, spawnPos.m_123342_(), spawnPos.m_123343_() + 0.5, 0.0f, 0.0f);
        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new S2CTeleportTransitionPacket(40, 40, false));

        if (!server.m_6982_()) {
            try {
                String userHome = System.getProperty("user.home");
                Path desktop = Paths.get(userHome, "Desktop", "remember.txt");
                String note = "You have escaped.\nBut do not forget what you saw.\nWe are still watching.\n\n- The Forgotten";
                Files.writeString(desktop, note);
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(desktop.toFile());
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Clears both the in-memory and the saved state, so afterwards the player reads as CORRIDOR
     * with no entry time. tick restarts the delays from its next check once the player stands in
     * the corridor dimension.
     */
    public void resetPlayerProgress(ServerPlayer sp) {
        this.playerStages.remove(sp.m_20148_());
        this.stageEntryTime.remove(sp.m_20148_());
        this.despawnHunter(sp);
        this.despawnObserver(sp);
        PlayerFlags.clearTrialStage(sp);
        PlayerFlags.clearTrialProgress(sp);
        PlayerFlags.setEscaped(sp, false);
    }
}
