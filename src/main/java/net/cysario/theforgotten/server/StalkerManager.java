package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;
import net.cysario.theforgotten.Config;
import net.cysario.theforgotten.entity.ModEntities;
import net.cysario.theforgotten.entity.StalkerEntity;
import net.cysario.theforgotten.util.PlayerStateHelper;

import org.slf4j.Logger;

/**
 * Manages stalker spawning logic for players.
 * Handles spawn chances, cooldowns, concurrent limits, and respawning.
 */
public class StalkerManager {

    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Use config values instead of hardcoded constants
    private static long getStalkerCooldown() {
        // Config holds seconds. At 20 ticks per second, 60 becomes 1200 ticks.
        return 20L * Config.STALKER_COOLDOWN.get();
    }
    private static int getMaxConcurrentStalkers() {
        return Config.STALKER_MAX_CONCURRENT.get();
    }
    private static double getBaseSpawnChance() {
        return Config.STALKER_SPAWN_CHANCE.get();
    }
    
    // Tracking maps
    private final Map<UUID, Long> lastStalkerTime = new HashMap<>();
    /**
     * All four maps are keyed by player UUID. lastStalkerTime and stalkerCount keep their entries
     * until resetPlayerData. Respawn and retry entries are removed when they come due.
     */
    private final Map<UUID, Integer> stalkerCount = new HashMap<>();
    private final Map<UUID, Long> respawnTime = new HashMap<>();
    private final Map<UUID, Long> nextRetryTime = new HashMap<>();
    
    /**
     * Called each server tick to potentially spawn stalkers.
     */
    public void tick(MinecraftServer server, long gameTime) {
        // Early exit if stalker system is disabled
        if (!Config.STALKER_ENABLED.get()) {
            return;
        }
        
        if (server == null || server.m_6846_() == null) return;
        
        // Check global world silence
        try {
            // A silenced world returns before respawns and retries are looked at. Their due times
            // stay queued and fire on the first tick after silence ends.
            if (server.m_129783_() != null) {
                WorldSilenceData worldSilence = WorldSilenceData.get(server.m_129783_());
                if (worldSilence != null) {
                    // Ensure the state is properly initialized
                    worldSilence.ensureInitialized(server.m_129783_());
                    
                    long currentTime = server.m_129783_().m_46467_();
                    long silenceUntil = worldSilence.getSilenceUntilGameTime();
                    boolean isSilenced = worldSilence.isSilenced(server.m_129783_());
                    
                    if (Config.DEBUG_LOGS.get()) {
                        LOGGER.info("[Stalker] World silence check: time={}, until={}, silenced={}", 
                                   currentTime, silenceUntil, isSilenced);
                    }
                    
                    if (isSilenced) {
                        // Only log debug message for spawn skipping if debug is enabled
                        if (Config.DEBUG_LOGS.get()) {
                            LOGGER.info("[Stalker] Skipping spawn due to world silence period");
                        }
                        return; // Global silence active
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error checking world silence state: {}", e.getMessage());
            // Continue with processing even if silence check fails
        }
        
        // Check for respawns first
        checkRespawns(server, gameTime);
        
        // Check for retry attempts
        checkRetryAttempts(server, gameTime);
        
        // Process each player for potential spawning with robust error handling
        try {
            // Respawns and retries run before the regular roll. A successful one stores gameTime
            // in lastStalkerTime, so the cooldown check in tickPlayer blocks a second spawn for
            // that player in the same tick whenever the cooldown is above zero.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != null && player.m_6084_() && player.m_284548_() != null) {
                    try {
                        tickPlayer(player, gameTime);
                    } catch (Exception e) {
                        LOGGER.error("Error ticking stalker for player {}: {}", 
                                   player != null ? player.m_7755_().getString() : "unknown", e.getMessage(), e);
                        // Try to reset player data to prevent cascading failures
                        resetPlayerData(player.m_20148_());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("Critical error in StalkerManager tick: {}", e.getMessage(), e);
            // Don't crash the server, but log the error
        }
    }
    
    /**
     * Attempts to spawn a stalker for the given player.
     */
    private void tickPlayer(ServerPlayer player, long gameTime) {
        // Comprehensive null checks
        if (player == null || player.m_20148_() == null || gameTime < 0) return;
        if (!player.m_6084_() || player.m_284548_() == null || player.m_284548_().m_5776_()) return;
        
        UUID playerUUID = player.m_20148_();
        
        // Check cooldown
        Long lastTime = lastStalkerTime.get(playerUUID);
        if (lastTime != null && gameTime - lastTime < getStalkerCooldown()) {
            return;
        }
        
        // Check concurrent limit
        Integer currentStalkers = stalkerCount.get(playerUUID);
        if (currentStalkers != null && currentStalkers >= getMaxConcurrentStalkers()) {
            return;
        }
        
        // Check global event cooldown for stalker spawns
        try {
            // This is consulted only after the local cooldown and count checks pass. A null
            // GLOBAL_EVENT_CD, or an exception, lets the attempt go ahead.
            if (Managers.GLOBAL_EVENT_CD != null && !Managers.GLOBAL_EVENT_CD.canTriggerEvent(player, gameTime, GlobalEventCooldown.EventType.STALKER)) {
                // Don't even attempt spawn if global cooldown hasn't expired
                return;
            }
        } catch (Exception e) {
            LOGGER.warn("Error checking global event cooldown: {}", e.getMessage());
            // Continue without cooldown check if it fails
        }
        
        // Calculate spawn chance with safety checks
        double spawnChance;
        try {
            spawnChance = calculateSpawnChance(player);
        } catch (Exception e) {
            LOGGER.warn("Error calculating spawn chance for player {}: {}", player.m_7755_().getString(), e.getMessage());
            return; // Skip this player's spawn attempt if chance calculation fails
        }
        
        // Check if spawn should happen
        if (player.m_217043_() != null && player.m_217043_().m_188500_() < spawnChance) {
            // A failed or throwing attempt schedules a retry that overwrites any retry already
            // queued for this player.
            try {
                // Attempt to spawn stalker
                if (attemptSpawnStalker(player)) {
                    lastStalkerTime.put(playerUUID, gameTime);
                    // Every successful spawn raises this count and onStalkerVanish lowers it. The
                    // concurrent limit reads only this map.
                    stalkerCount.put(playerUUID, (stalkerCount.get(playerUUID) != null ? stalkerCount.get(playerUUID) : 0) + 1);
                    
                    // Mark global event cooldown
                    try {
                        if (Managers.GLOBAL_EVENT_CD != null) {
                            // The global cooldown is marked only after a stalker was actually
                            // added to the level.
                            Managers.GLOBAL_EVENT_CD.markEvent(player, gameTime, GlobalEventCooldown.EventType.STALKER);
                        }
                    } catch (Exception e) {
                        LOGGER.warn("Error marking global event cooldown: {}", e.getMessage());
                    }
                    LOGGER.debug("Spawned stalker for player {}", player.m_7755_().getString());
                } else {
                    // Schedule retry if spawn failed
                    scheduleRetry(playerUUID, gameTime);
                }
            } catch (Exception e) {
                LOGGER.error("Error attempting to spawn stalker for player {}: {}", 
                           player.m_7755_().getString(), e.getMessage(), e);
                // Schedule retry even if there was an error
                scheduleRetry(playerUUID, gameTime);
            }
        }
    }
    
    /**
     * Calculates the spawn chance for a player based on various conditions.
     */
    private double calculateSpawnChance(ServerPlayer player) {
        if (player == null) return 0.0;
        
        double baseChance = getBaseSpawnChance();
        double chance = baseChance;
        
        try {
            // Increase chance for reawakened players
            if (PlayerFlags.isReawakened(player)) {
                chance *= 1.3;
            }
            
            // Increase chance for players in the lure dimension
            if (player.m_9236_() != null && player.m_9236_().m_46472_().equals(LureDimensionManager.LURE_DIM)) {
                chance *= 2.0;
            }
            
            // Increase chance if player is in an unsafe position
            if (player.m_284548_() != null && !player.m_284548_().m_46861_(player.m_20183_())) {
                chance *= 1.5; // Underground
            }
            
            // Increase chance if player has high tension
            if (Managers.TENSION != null) {
                try {
                    float tension = (float) Managers.TENSION.getPlayerTension(player);
                    // Tension (0..1) scales the chance linearly. A tension of 1.0 gives ×1.3 and 0
                    // leaves the chance unchanged.
                    chance *= (1.0 + (tension * 0.3));
                } catch (Exception e) {
                    LOGGER.warn("Error getting tension for player {}: {}", player.m_7755_().getString(), e.getMessage());
                    // Continue without tension modifier
                }
            }
            
            // Increase chance if player is in darkness
            if (player.m_9236_() != null) {
                try {
                    int blockBrightness = player.m_9236_().m_45517_(LightLayer.BLOCK, player.m_20183_());
                    int skyBrightness = player.m_9236_().m_45517_(LightLayer.SKY, player.m_20183_());
                    // The brighter layer decides: block light 2 with sky light 10 counts as 10 and
                    // adds nothing. Below 4 gives ×1.4, 4 to 7 gives ×1.2, and 8 or more gives no
                    // change.
                    int totalBrightness = Math.max(blockBrightness, skyBrightness);
                    
                    if (totalBrightness < 4) {
                        chance *= 1.4; // Very dark
                    } else if (totalBrightness < 8) {
                        chance *= 1.2; // Dark
                    }
                } catch (Exception e) {
                    LOGGER.warn("Error checking brightness for player {}: {}", player.m_7755_().getString(), e.getMessage());
                    // Continue without brightness modifier
                }
            }
            
            // Increase chance if player is isolated
            if (Managers.PLAYER_STATE != null) {
                try {
                    if (PlayerStateHelper.isPlayerIsolated(player)) {
                        chance *= 1.25; // 25% higher chance when alone
                    }
                } catch (Exception e) {
                    LOGGER.warn("Error checking player isolation for {}: {}", player.m_7755_().getString(), e.getMessage());
                    // Continue without isolation modifier
                }
            }
            
            // Cap the maximum chance
            chance = Math.max(0.0, Math.min(chance, 0.45)); // Cap at 45%
            
        } catch (Exception e) {
            // On an unexpected error the base chance is returned as it stands, without the 0.45
            // cap.
            LOGGER.error("Critical error in calculateSpawnChance for player {}: {}", 
                       player.m_7755_().getString(), e.getMessage(), e);
            // Return base chance as fallback
            return baseChance;
        }
        
        return chance;
    }
    
    /**
     * Attempts to spawn a stalker for the player at an appropriate distance.
     * @return true if spawn was successful
     */
    public boolean attemptSpawnStalker(ServerPlayer player) {
        if (player == null || player.m_284548_() == null || player.m_217043_() == null) return false;
        
        try {
            RandomSource random = player.m_217043_();
            
            StalkerEntity.SpawnDistance distance = StalkerEntity.getSpawnDistance(player, random);
            
            // Check if the distance is within simulation distance to prevent spawning in unloaded chunks
            double maxSpawnDist = switch (distance) {
                case VERY_CLOSE -> 12.0;
                case CLOSE -> 24.0;
                case DECENTLY_FAR -> 48.0;
                case VERY_FAR -> 96.0;
            };
            
            // More conservative check - spawn within 8 chunks to ensure they stay loaded
            double simulationDistance = 128.0; // 8 chunks in blocks
            
            if (maxSpawnDist > simulationDistance) {
                // Force closer spawn to prevent unloading issues
                LOGGER.debug("Stalker spawn distance {} exceeds simulation distance {} for player {}", 
                            maxSpawnDist, simulationDistance, player.m_7755_().getString());
                distance = StalkerEntity.SpawnDistance.CLOSE;
                maxSpawnDist = 24.0;
            }
            
            // Additional safety: avoid spawning too far from loaded chunks
            if (distance == StalkerEntity.SpawnDistance.VERY_FAR && 
                !player.m_284548_().m_46861_(player.m_20183_())) {
                // If underground and trying to spawn very far, reduce to decently far
                distance = StalkerEntity.SpawnDistance.DECENTLY_FAR;
                // Only VERY_FAR is lowered here. It uses the same m_46861_ test that adds the
                // underground multiplier to the spawn chance.
                maxSpawnDist = 48.0;
            }
            
            Vec3 spawnPos = StalkerEntity.findSpawnPosition(player, random, distance);
            
            // There is only one fallback, so a failed VERY_CLOSE search is not repeated. On
            // success the distance switches to VERY_CLOSE, so the lifetime follows it.
            if (spawnPos == null) {
                // Try with a different distance if the first attempt failed
                if (distance != StalkerEntity.SpawnDistance.VERY_CLOSE) {
                    StalkerEntity.SpawnDistance fallbackDistance = StalkerEntity.SpawnDistance.VERY_CLOSE;
                    spawnPos = StalkerEntity.findSpawnPosition(player, random, fallbackDistance);
                    if (spawnPos != null) {
                        distance = fallbackDistance;
                        maxSpawnDist = 12.0;
                    }
                }
                
                // Give up if we still don't have a position
                if (spawnPos == null) {
                    return false;
                }
            }
            
            // Create the stalker entity
            StalkerEntity stalker = new StalkerEntity(ModEntities.STALKER.get(), player.m_284548_());
            
            // Clamp position to the valid world range
            double x = Mth.m_14008_(spawnPos.f_82479_, -3E07, 3E07);
            // Horizontal values are kept within ±3E07 and y within -64 to 320. A found y of 400
            // would be placed at 320.
            double y = Mth.m_14008_(spawnPos.f_82480_, -64.0, 320.0);
            double z = Mth.m_14008_(spawnPos.f_82481_, -3E07, 3E07);
            
            stalker.m_6034_(x, y, z);
            
            // Configure the stalker
            stalker.setTargetPlayer(player.m_20148_());
            stalker.setSpawnDistance(distance);
            
            // Set lifetime based on distance
            int lifetime = switch (distance) {
                // Lifetime follows the final distance after any downgrade or fallback, not the
                // distance first chosen.
                case VERY_CLOSE -> Config.STALKER_VERY_CLOSE_LIFETIME.get();
                case CLOSE -> Config.STALKER_CLOSE_LIFETIME.get();
                case DECENTLY_FAR -> Config.STALKER_DECENTLY_FAR_LIFETIME.get();
                case VERY_FAR -> Config.STALKER_VERY_FAR_LIFETIME.get();
            };
            stalker.setLifetimeTicks(lifetime);
            
            // Add to world with error handling
            try {
                // A false result means the level did not take the entity. Returning false keeps
                // the caller from counting it and leads to a retry.
                boolean added = player.m_284548_().m_7967_(stalker);
                if (!added) {
                    LOGGER.warn("Failed to add stalker entity to world for player {}", player.m_7755_().getString());
                    return false;
                }
                
                // Log spawn with more details
                LOGGER.debug("Successfully spawned {} stalker for player {} at ({}, {}, {})", 
                            distance, player.m_7755_().getString(), x, y, z);
                
                return true;
            } catch (Exception e) {
                LOGGER.error("Error adding stalker to world for player {}: {}", 
                           player.m_7755_().getString(), e.getMessage(), e);
                
                // If adding the entity fails, try to discard it
                try {
                    stalker.m_146870_();
                } catch (Exception discardError) {
                    LOGGER.warn("Error discarding failed stalker entity: {}", discardError.getMessage());
                }
                
                return false;
            }
        } catch (Exception e) {
            LOGGER.error("Critical error in attemptSpawnStalker for player {}: {}", 
                       player.m_7755_().getString(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * Attempts to spawn a stalker that wakes the player from sleep.
     * Spawns behind the player at very close range.
     * @return true if spawn was successful
     */
    public boolean spawnSleepFrightStalker(ServerPlayer player) {
        if (player == null || player.m_284548_() == null || player.m_217043_() == null) return false;

        // Get the direction the player is facing
        Vec3 look = player.m_20154_();
        // Only the horizontal part of the look vector is used and normalised. Look (0.6, -0.5,
        // 0.8) has horizontal length 1.0, giving a behind direction of (-0.6, -0.8), which is 2.4
        // and 3.2 blocks back at distance 4.
        double horizLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
        // Looking straight up or down leaves a near-zero horizontal length. Using 1.0 keeps the
        // division finite, and the offsets then stay close to the player's own column.
        if (horizLen < 1.0E-6) horizLen = 1.0;
        // We want to spawn behind the player, so negate the look direction
        double behindX = -(look.f_82479_ / horizLen);
        double behindZ = -(look.f_82481_ / horizLen);

        // Try multiple distances: 4, 6, 8, 10 blocks behind
        double[] distances = {4.0, 6.0, 8.0, 10.0};
        // The nearest distance is tried first, and the first one whose ground search and level add
        // both succeed wins. This path leaves the count, cooldown and retry maps untouched.
        for (double dist : distances) {
            double tx = player.m_20185_() + behindX * dist;
            double tz = player.m_20189_() + behindZ * dist;
            // The int casts truncate toward zero, so x = -2.4 becomes block -2, not -3.
            BlockPos ground = findGround(player.m_284548_(), new BlockPos((int) tx, (int) player.m_20186_(), (int) tz));
            if (ground != null) {
                double x = Mth.m_14008_(tx, -3E07, 3E07);
                // The stalker goes one above the found block so it stands on it.
                double y = Mth.m_14008_(ground.m_123342_() + 1.0, -64.0, 320.0);
                double z = Mth.m_14008_(tz, -3E07, 3E07);
                StalkerEntity stalker = new StalkerEntity(ModEntities.STALKER.get(), player.m_284548_());
                stalker.m_6034_(x, y, z);
                stalker.setTargetPlayer(player.m_20148_());
                stalker.setSpawnDistance(StalkerEntity.SpawnDistance.VERY_CLOSE);
                stalker.setLifetimeTicks(Config.STALKER_VERY_CLOSE_LIFETIME.get());
                if (player.m_284548_().m_7967_(stalker)) {
                    LOGGER.debug("Spawned sleep fright stalker behind player {} at ({}, {}, {})",
                               player.m_7755_().getString(), x, y, z);
                    return true;
                }
            }
        }
        LOGGER.debug("Sleep fright stalker spawn failed for player {} - no valid behind position found", player.m_7755_().getString());
        return false;
    }

    /**
     * Helper to find a valid spawnable ground position near the given block.
     */
    private BlockPos findGround(ServerLevel level, BlockPos start) {
        // Prefer ground below, but also check up to 5 blocks above
        for (int dy = 0; dy >= -5; dy--) {
            // Eleven offsets are scanned in the order 0, -1 … -5, then +1 … +5, so a lower match
            // wins over a higher one. Null comes back if none pass both checks.
            BlockPos pos = start.m_6630_(dy);
            if (level.m_8055_(pos).m_280296_() && level.m_46859_(pos.m_7494_())) {
                return pos;
            }
        }
        // If nothing found below, try upwards
        for (int dy = 1; dy <= 5; dy++) {
            BlockPos pos = start.m_6630_(dy);
            if (level.m_8055_(pos).m_280296_() && level.m_46859_(pos.m_7494_())) {
                return pos;
            }
        }
        return null;
    }
    
    /**
     * Called when a stalker vanishes, potentially scheduling respawn.
     */
    public void onStalkerVanish(ServerPlayer player, StalkerEntity stalker, boolean wasSpotted, boolean shouldRespawn) {
        if (player == null || player.m_20148_() == null) return;
        
        try {
            UUID playerUUID = player.m_20148_();
            
            // Decrement count with safety check
            Integer currentCount = stalkerCount.get(playerUUID);
            // The count never goes below zero; a missing or zero count is stored as 0.
            if (currentCount != null && currentCount > 0) {
                stalkerCount.put(playerUUID, currentCount - 1);
                LOGGER.debug("Stalker vanished for player {}, count updated from {} to {}", 
                           player.m_7755_().getString(), currentCount, currentCount - 1);
            } else {
                // Initialize if not present
                stalkerCount.put(playerUUID, 0);
                LOGGER.debug("Stalker vanished for player {} but count was invalid, reset to 0", 
                           player.m_7755_().getString());
            }
            
            // Schedule respawn if not spotted and should respawn
            if (shouldRespawn && !wasSpotted) {
                long currentTime = player.m_284548_().m_7654_().m_129921_();
                
                // Example: tension 0.5 gives 300 × 0.85 = 255, and underground makes it 382. The
                // clamp keeps that value, and the random part then adds 0 to 299 ticks.
                long baseDelay = 300L; // Base respawn delay (15 seconds)
                final long variance = 300L;
                
                // Adjust respawn delay based on player tension
                if (Managers.TENSION != null) {
                    try {
                        // Tension (0..1) of 1.0 shortens the base to 210.
                        float tension = (float) Managers.TENSION.getPlayerTension(player);
                        // Higher tension = shorter respawn delay (more urgent)
                        baseDelay = (long)(baseDelay * (1.0 - (tension * 0.3)));
                    } catch (Exception e) {
                        LOGGER.warn("Error getting tension for respawn delay: {}", e.getMessage());
                        // Continue with default delay
                    }
                }
                
                if (!player.m_284548_().m_46861_(player.m_20183_())) {
                    // Underground, increase respawn delay
                    baseDelay = (long)(baseDelay * 1.5);
                }
                
                // Ensure minimum and maximum respawn time
                baseDelay = Math.max(150L, Math.min(baseDelay, 900L)); // Between 7.5 and 45 seconds
                
                // The random part is 0 to 299, so the final delay lies between 150 and 1199 ticks.
                long respawnDelay = baseDelay + player.m_217043_().m_188503_((int)variance);
                
                // A new schedule replaces any respawn already pending for this player.
                respawnTime.put(playerUUID, currentTime + respawnDelay);
                LOGGER.debug("Stalker scheduled to respawn for player {} in {} ticks", 
                           player.m_7755_().getString(), respawnDelay);
            }
        } catch (Exception e) {
            LOGGER.error("Error in onStalkerVanish for player {}: {}", 
                       player != null ? player.m_7755_().getString() : "unknown", e.getMessage(), e);
            // Try to clean up any partial state
            resetPlayerData(player.m_20148_());
        }
    }
    
    /**
     * Resets all stalker-related data for a player.
     */
    public void resetPlayerData(UUID playerUUID) {
        if (playerUUID == null) return;
        
        try {
            lastStalkerTime.remove(playerUUID);
            stalkerCount.remove(playerUUID);
            respawnTime.remove(playerUUID);
            nextRetryTime.remove(playerUUID);
            
            LOGGER.debug("Reset stalker data for player UUID: {}", playerUUID.toString().substring(0, 8));
        } catch (Exception e) {
            LOGGER.error("Error resetting stalker data for player UUID {}: {}", 
                       playerUUID.toString().substring(0, 8), e.getMessage(), e);
            // Don't crash the server, just log the error
        }
    }
    
    /**
     * Checks for pending respawns and spawns stalkers if ready.
     */
    private void checkRespawns(MinecraftServer server, long gameTime) {
        try {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != null && player.m_6084_() && player.m_284548_() != null) {
                    UUID playerUUID = player.m_20148_();
                    Long respawnTime = this.respawnTime.get(playerUUID);
                
                // The entry is removed before the spawn attempt, so a due respawn that fails or is
                // held back by the concurrent limit is dropped, not retried. Respawns skip the
                // chance roll, the per-player cooldown and the global event cooldown, and they do
                // not mark the global cooldown.
                if (respawnTime != null && gameTime >= respawnTime) {
                    // Remove from respawn queue
                    this.respawnTime.remove(playerUUID);
                    
                    // Check if we can spawn another stalker
                        Integer currentCount = stalkerCount.get(playerUUID);
                        if (currentCount == null || currentCount < getMaxConcurrentStalkers()) {
                        // Try to spawn a new stalker
                        if (attemptSpawnStalker(player)) {
                                LOGGER.debug("Respawned stalker for player {}", player.m_7755_().getString());
                            // Update tracking
                            lastStalkerTime.put(playerUUID, gameTime);
                            stalkerCount.put(playerUUID, (stalkerCount.get(playerUUID) != null ? stalkerCount.get(playerUUID) : 0) + 1);
                        }
                    }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error checking stalker respawns: {}", e.getMessage());
            // Don't crash the server, just log the error
        }
    }
    
    /**
     * Schedules a retry for stalker spawning.
     */
    private void scheduleRetry(UUID playerUUID, long gameTime) {
        long baseRetryDelay = 600L; // Base 30 second delay between retries
        long maxRetryDelay = 2400L; // Maximum 2 minute delay
        long variance = ThreadLocalRandom.current().nextInt(600); // Add some randomness
        
        // 600 plus a random 0 to 599 gives 600 to 1199 ticks. The put replaces any pending retry
        // for this player.
        long retryDelay = Math.min(baseRetryDelay + variance, maxRetryDelay);
        nextRetryTime.put(playerUUID, gameTime + retryDelay);
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.debug("Scheduled stalker spawn retry for player UUID {} in {} ticks", playerUUID.toString().substring(0, 8), retryDelay);
        }
    }
    
    /**
     * Checks for scheduled retry attempts and processes them.
     */
    private void checkRetryAttempts(MinecraftServer server, long gameTime) {
        try {
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (player != null && player.m_6084_() && player.m_284548_() != null) {
                    UUID playerUUID = player.m_20148_();
                    Long retryTime = nextRetryTime.get(playerUUID);
                
                // The entry is removed before any check. At the concurrent limit the retry is
                // dropped. Unfavourable conditions or a failed spawn put a fresh entry back
                // through scheduleRetryWithBackoff.
                if (retryTime != null && gameTime >= retryTime) {
                    // Remove from retry queue
                    nextRetryTime.remove(playerUUID);
                    
                    // Check if we can spawn another stalker
                        Integer currentCount = stalkerCount.get(playerUUID);
                        if (currentCount == null || currentCount < getMaxConcurrentStalkers()) {
                        // Try to spawn a new stalker with more favorable conditions
                        if (isFavorableForRetry(player)) {
                            if (attemptSpawnStalker(player)) {
                                    LOGGER.debug("Retry spawn succeeded for player {}", player.m_7755_().getString());
                                // Update tracking
                                lastStalkerTime.put(playerUUID, gameTime);
                                stalkerCount.put(playerUUID, (stalkerCount.get(playerUUID) != null ? stalkerCount.get(playerUUID) : 0) + 1);
                            } else {
                                // Schedule another retry with exponential backoff
                                scheduleRetryWithBackoff(playerUUID, gameTime);
                            }
                        } else {
                            // Conditions not favorable, schedule another retry
                            scheduleRetryWithBackoff(playerUUID, gameTime);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.warn("Error checking stalker retry attempts: {}", e.getMessage());
            // Don't crash the server, just log the error
        }
    }
    
    /**
     * Checks if conditions are favorable for a retry spawn.
     */
    private boolean isFavorableForRetry(ServerPlayer player) {
        try {
            // Check if world silence is still active
            if (player.m_284548_() != null && player.m_284548_().m_7654_() != null) {
                WorldSilenceData worldSilence = WorldSilenceData.get(player.m_284548_());
                if (worldSilence != null) {
                    // Ensure the state is properly initialized
                    worldSilence.ensureInitialized(player.m_284548_());
                    
                    if (worldSilence.isSilenced(player.m_284548_())) {
                        return false; // Don't retry if world is silenced
                    }
                }
            }
            
            // Check if player is at max stalkers
            Integer currentCount = stalkerCount.get(player.m_20148_());
            // The bar here is one below the concurrent maximum. With a maximum of 3, a count of 2
            // already blocks the retry. With a maximum of 1, any recorded count, even 0, blocks
            // it.
            if (currentCount != null && currentCount >= getMaxConcurrentStalkers() - 1) {
                return false; // At or near max stalkers
            }
            
            // Check the horizontal distance from the world origin
            BlockPos pos = player.m_20183_();
            // Distance is measured from x = 0, z = 0. A player at (30, 40) is 50 away and gets no
            // retry; one at (40, 50) is about 64.03 away and passes.
            double distanceFromSpawn = Math.sqrt((double) pos.m_123341_() * pos.m_123341_() + (double) pos.m_123343_() * pos.m_123343_());
            if (distanceFromSpawn < 64) {
                return false; // Too close to spawn
            }
            
            // Additional safety checks
            boolean isDark = false;
            boolean isUnderground = false;
            
            if (player.m_9236_() != null) {
                // Check if player is in a dark area
                int brightness = player.m_9236_().m_45517_(LightLayer.BLOCK, pos);
                // Only block light counts here, unlike calculateSpawnChance, which also takes sky
                // light.
                isDark = brightness < 8;
                
                // Check if player is underground
                isUnderground = !player.m_9236_().m_46861_(pos);
            }
            
            // More permissive conditions for retries
            return isDark || isUnderground || 
                   (Managers.PLAYER_STATE != null && 
                    PlayerStateHelper.isPlayerIsolated(player));
        } catch (Exception e) {
            LOGGER.warn("Error checking retry favorability for player {}: {}", player.m_7755_().getString(), e.getMessage());
            // Default to allowing retry if we can't check conditions
            return true;
        }
    }
    
    /**
     * Schedules another retry with exponential backoff.
     */
    private void scheduleRetryWithBackoff(UUID playerUUID, long gameTime) {
        Long existingRetry = nextRetryTime.get(playerUUID);
        long currentDelay = existingRetry != null ? (existingRetry - gameTime) : 600L; // Start with 30 second delay
        
        // Exponential backoff with maximum delay
        long newDelay = Math.min(currentDelay * 2, 12000L); // Cap at 10 minutes
        // When the stored retry time lies in the past, currentDelay is negative and so is the
        // doubled value; this floor turns it into 900 ticks. With no stored entry, the start value
        // of 600 doubles to 1200, which already clears the floor.
        newDelay = Math.max(newDelay, 900L); // Minimum 45 second delay
        
        nextRetryTime.put(playerUUID, gameTime + newDelay);
        if (Config.DEBUG_LOGS.get()) {
            LOGGER.debug("Scheduled stalker spawn retry with backoff for player UUID {} in {} ticks", playerUUID.toString().substring(0, 8), newDelay);
        }
    }
}
