package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Centralized cooldown system for abilities and timed events.
 * 
 * Uses the player's entity id and cooldown type for key generation, removes
 * expired cooldowns when they are checked, and logs cooldown changes at debug level.
 */
public final class CooldownHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Thread-safe cooldown storage: player entity id + cooldown type -> end timestamp
    private static final ConcurrentMap<CooldownKey, Long> PLAYER_COOLDOWNS = new ConcurrentHashMap<>();
    
    // Global cooldowns that affect all players
    private static final ConcurrentMap<String, Long> GLOBAL_COOLDOWNS = new ConcurrentHashMap<>();
    
    // Performance tracking
    private static final AtomicLong totalChecks = new AtomicLong(0);
    /**
     * Counts checks that found an active cooldown. Player and global checks share both counters.
     */
    private static final AtomicLong hits = new AtomicLong(0);
    
    /**
     * Internal cooldown key for player-specific cooldowns.
     */
    private static final class CooldownKey {
        /**
         * The key stores the entity id instead of the Player, so the map keeps no reference to the
         * entity itself.
         */
        private final int playerId;
        private final String cooldownType;
        
        /**
         * cooldownType must not be null, because equals and hashCode call methods on it.
         */
        CooldownKey(Player player, String cooldownType) {
            this.playerId = player.m_19879_();
            this.cooldownType = cooldownType;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (!(obj instanceof CooldownKey other)) return false;
            return playerId == other.playerId && cooldownType.equals(other.cooldownType);
        }
        
        @Override
        public int hashCode() {
            // Uses the same two fields that equals compares, so equal keys always hash alike.
            return 31 * playerId + cooldownType.hashCode();
        }
        
        @Override
        public String toString() {
            return "CooldownKey{playerId=" + playerId + ", type='" + cooldownType + "'}";
        }
    }
    
    private CooldownHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Checks if a player has an active cooldown for the specified type.
     * Automatically removes expired cooldowns.
     *
     * @param player The player to check
     * @param cooldownType The cooldown type identifier
     * @return true if the cooldown is still active, false otherwise
     */
    public static boolean hasCooldown(Player player, String cooldownType) {
        // Counted before the lookup, so checks that find no entry also lower the hit rate.
        totalChecks.incrementAndGet();
        
        CooldownKey key = new CooldownKey(player, cooldownType);
        Long expiryTime = PLAYER_COOLDOWNS.get(key);
        
        if (expiryTime == null) {
            return false;
        }
        
        long now = System.currentTimeMillis();
        // Expiry is inclusive: a 500 ms cooldown set at time T is inactive from T+500 on. Expired
        // entries are pruned only here, in removeCooldown and in clearAllCooldowns. One that is
        // never checked again stays in the map.
        if (now >= expiryTime) {
            // Cooldown expired, remove it
            PLAYER_COOLDOWNS.remove(key, expiryTime);
            return false;
        }
        
        hits.incrementAndGet();
        return true;
    }
    
    /**
     * Sets a cooldown for a player with the specified duration.
     * Replaces any existing cooldown of the same type.
     *
     * @param player The player to set cooldown for
     * @param cooldownType The cooldown type identifier
     * @param durationMs Duration in milliseconds
     */
    public static void setCooldown(Player player, String cooldownType, long durationMs) {
        // Zero or negative durations are ignored and leave any existing cooldown in place.
        if (!isValidPlayer(player) || durationMs <= 0) {
            return;
        }
        
        CooldownKey key = new CooldownKey(player, cooldownType);
        long expiryTime = System.currentTimeMillis() + durationMs;
        // put replaces the earlier expiry, so a shorter new duration can cut an active cooldown
        // short.
        PLAYER_COOLDOWNS.put(key, expiryTime);
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Set cooldown for player {} type {} duration {}ms", 
                        player.m_7755_().getString(), cooldownType, durationMs);
        }
    }
    
    /**
     * Sets a cooldown for a player using TPS ticks.
     * Converts ticks to milliseconds automatically.
     * 
     * @param player The player to set cooldown for
     * @param cooldownType The cooldown type identifier
     * @param durationTicks Duration in game ticks
     */
    public static void setCooldownTicks(Player player, String cooldownType, int durationTicks) {
        // Multiplying by a long keeps large tick counts from overflowing int. Negative ticks give
        // a negative duration, which setCooldown ignores.
        long durationMs = durationTicks * 50L; // Convert ticks to ms at 20 TPS
        setCooldown(player, cooldownType, durationMs);
    }
    
    /**
     * Removes a player's cooldown, whether or not it has expired.
     * 
     * @param player The player
     * @param cooldownType The cooldown type
     * @return true if cooldown was removed, false otherwise
     */
    public static boolean removeCooldown(Player player, String cooldownType) {
        if (!isValidPlayer(player)) {
            return false;
        }
        
        CooldownKey key = new CooldownKey(player, cooldownType);
        Long removed = PLAYER_COOLDOWNS.remove(key);
        
        if (removed != null && LOGGER.isDebugEnabled()) {
            LOGGER.debug("Removed cooldown for player {} type {}", 
                        player.m_7755_().getString(), cooldownType);
        }
        
        return removed != null;
    }
    
    /**
     * Gets the remaining cooldown time for a player in milliseconds.
     * Returns 0 if no cooldown is active.
     *
     * @param player The player to check
     * @param cooldownType The cooldown type identifier
     * @return Remaining cooldown time in milliseconds
     */
    public static long getRemainingCooldown(Player player, String cooldownType) {
        if (!isValidPlayer(player)) {
            return 0;
        }
        
        CooldownKey key = new CooldownKey(player, cooldownType);
        Long expiryTime = PLAYER_COOLDOWNS.get(key);
        
        if (expiryTime == null) {
            return 0;
        }
        
        // Unlike hasCooldown, this leaves expired entries in the map. The clamp turns their
        // negative remainder into 0.
        long remaining = expiryTime - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }
    
    /**
     * Gets remaining cooldown in ticks.
     * 
     * @param player The player to check
     * @param cooldownType The cooldown type
     * @return Remaining cooldown time in game ticks
     */
    public static int getRemainingCooldownTicks(Player player, String cooldownType) {
        long remainingMs = getRemainingCooldown(player, cooldownType);
        // Integer division rounds down: 149 ms left gives 2 ticks. Under 50 ms gives 0 ticks even
        // though hasCooldown still reports true.
        return (int) (remainingMs / 50L); // Convert ms to ticks at 20 TPS
    }
    
    /**
     * Global cooldown system for world-wide timed events.
     * 
     * @param cooldownType The global cooldown identifier
     * @return true if cooldown is active
     */
    public static boolean hasGlobalCooldown(String cooldownType) {
        totalChecks.incrementAndGet();
        
        Long expiryTime = GLOBAL_COOLDOWNS.get(cooldownType);
        if (expiryTime == null) {
            return false;
        }
        
        long now = System.currentTimeMillis();
        // Same inclusive expiry and pruning rule as hasCooldown.
        if (now >= expiryTime) {
            GLOBAL_COOLDOWNS.remove(cooldownType, expiryTime);
            return false;
        }
        
        hits.incrementAndGet();
        return true;
    }
    
    /**
     * Sets a global cooldown affecting all players.
     * 
     * @param cooldownType The global cooldown identifier
     * @param durationMs Duration in milliseconds
     */
    public static void setGlobalCooldown(String cooldownType, long durationMs) {
        // Non-positive durations are ignored. cooldownType must not be null, since
        // ConcurrentHashMap rejects null keys.
        if (durationMs <= 0) {
            return;
        }
        
        long expiryTime = System.currentTimeMillis() + durationMs;
        GLOBAL_COOLDOWNS.put(cooldownType, expiryTime);
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Set global cooldown type {} duration {}ms", cooldownType, durationMs);
        }
    }
    
    /**
     * Sets a global cooldown using TPS ticks.
     * 
     * @param cooldownType The global cooldown identifier
     * @param durationTicks Duration in game ticks
     */
    public static void setGlobalCooldownTicks(String cooldownType, int durationTicks) {
        long durationMs = durationTicks * 50L; // Convert ticks to ms at 20 TPS
        setGlobalCooldown(cooldownType, durationMs);
    }
    
    /**
     * Removes a global cooldown.
     * 
     * @param cooldownType The global cooldown identifier
     * @return true if cooldown was removed
     */
    public static boolean removeGlobalCooldown(String cooldownType) {
        Long removed = GLOBAL_COOLDOWNS.remove(cooldownType);
        if (removed != null && LOGGER.isDebugEnabled()) {
            LOGGER.debug("Removed global cooldown type {}", cooldownType);
        }
        return removed != null;
    }
    
    /**
     * Gets remaining global cooldown time in milliseconds.
     * 
     * @param cooldownType The global cooldown identifier
     * @return Remaining time in milliseconds, 0 if no cooldown
     */
    public static long getRemainingGlobalCooldown(String cooldownType) {
        Long expiryTime = GLOBAL_COOLDOWNS.get(cooldownType);
        if (expiryTime == null) {
            return 0;
        }
        
        long remaining = expiryTime - System.currentTimeMillis();
        return Math.max(0L, remaining);
    }
    
    /**
     * Gets remaining global cooldown in ticks.
     * 
     * @param cooldownType The global cooldown identifier
     * @return Remaining time in game ticks
     */
    public static int getRemainingGlobalCooldownTicks(String cooldownType) {
        long remainingMs = getRemainingGlobalCooldown(cooldownType);
        return (int) (remainingMs / 50L); // Convert ms to ticks at 20 TPS
    }
    
    /**
     * Removes all player and global cooldowns, active or expired.
     */
    public static void clearAllCooldowns() {
        // Sizes are read before clearing, so entries added concurrently in between may be cleared
        // without being counted.
        int playerCount = PLAYER_COOLDOWNS.size();
        int globalCount = GLOBAL_COOLDOWNS.size();
        
        PLAYER_COOLDOWNS.clear();
        GLOBAL_COOLDOWNS.clear();
        
        LOGGER.info("Cleared all cooldowns: {} player, {} global", playerCount, globalCount);
    }
    
    /**
     * Validates a player is suitable for cooldown operations.
     */
    private static boolean isValidPlayer(Player player) {
        // When this fails, setters do nothing, removers return false and getters return 0.
        return player != null && player.m_6084_();
    }
    
    /**
     * Gets cooldown statistics for debugging.
     */
    public static Statistics getStatistics() {
        // The two counters are read separately, so under concurrent checks they may not come from
        // the same instant.
        long total = totalChecks.get();
        long hitCount = hits.get();
        // Gives the percentage of checks that found an active cooldown, e.g. 3 hits in 12 checks
        // gives 25.0. It is 0.0 before any check.
        double hitRate = total > 0 ? ((double) hitCount / total) * 100.0 : 0.0;
        
        return new Statistics(total, hitCount, hitRate, 
                            PLAYER_COOLDOWNS.size(), GLOBAL_COOLDOWNS.size());
    }
    
    /**
     * Cooldown system statistics.
     */
    public static final class Statistics {
        private final long totalChecks;
        private final long hits;
        private final double hitRate;
        private final int playerCooldowns;
        private final int globalCooldowns;
        
        Statistics(long totalChecks, long hits, double hitRate, int playerCooldowns, int globalCooldowns) {
            this.totalChecks = totalChecks;
            this.hits = hits;
            this.hitRate = hitRate;
            this.playerCooldowns = playerCooldowns;
            this.globalCooldowns = globalCooldowns;
        }
        
        public long getTotalChecks() { return totalChecks; }
        public long getHits() { return hits; }
        public double getHitRate() { return hitRate; }
        public int getPlayerCooldowns() { return playerCooldowns; }
        public int getGlobalCooldowns() { return globalCooldowns; }
        
        @Override
        public String toString() {
            return String.format("CooldownStats{total=%d, hits=%d, rate=%.1f%%, player=%d, global=%d}",
                totalChecks, hits, hitRate, playerCooldowns, globalCooldowns);
        }
    }
    
    /**
     * Resets cooldown statistics.
     */
    public static void resetStatistics() {
        totalChecks.set(0);
        hits.set(0);
        LOGGER.debug("Cooldown statistics reset");
    }
}
