package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

/**
 * Centralized utility for player state detection used by multiple systems.
 * Consolidates common player condition checks to avoid code duplication.
 */
public final class PlayerStateHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Detection thresholds
    private static final double UNDERGROUND_THRESHOLD = 50.0; // Below Y=50 is underground
    /**
     * Light is normalized from the 0–15 scale, so only levels 0 and 1 (1/15 ≈ 0.067) count as
     * dark. Level 2 gives 0.133.
     */
    private static final double DARKNESS_THRESHOLD = 0.1; // Below 10% light level is dark
    private static final double ISOLATION_DISTANCE = 64.0; // Beyond this distance from other players = isolated
    
    private PlayerStateHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Checks if player is underground based on Y position.
     */
    public static boolean isPlayerUnderground(Player player) {
        if (!isValidPlayer(player)) {
            return false;
        }
        // The comparison is strict, so a player at exactly Y=50 is not underground.
        return player.m_20186_() < UNDERGROUND_THRESHOLD;
    }
    
    /**
     * Checks if player is in darkness based on light level.
     */
    public static boolean isPlayerInDarkness(Player player) {
        if (!isValidPlayer(player)) {
            return false;
        }
        double lightLevel = getPlayerLightLevel(player);
        return lightLevel < DARKNESS_THRESHOLD;
    }
    
    /**
     * Checks if player is isolated from other players.
     */
    public static boolean isPlayerIsolated(Player player) {
        if (!isValidPlayer(player)) {
            return false;
        }
        double distance = getDistanceToNearestPlayer(player);
        // The comparison is strict, so a nearest player exactly 64 blocks away still counts as
        // company.
        return distance > ISOLATION_DISTANCE;
    }
    
    /**
     * Checks if player is in a moving state (not stationary).
     */
    public static boolean isPlayerMoving(Player player) {
        if (!isValidPlayer(player)) {
            return false;
        }
        return isPlayerMovingInternal(player);
    }
    
    /**
     * Checks if player is in combat state.
     */
    public static boolean isPlayerInCombat(Player player) {
        if (!isValidPlayer(player)) {
            return false;
        }
        return isPlayerInCombatInternal(player);
    }
    
    /**
     * Gets player's current light level (0.0 to 1.0).
     * Used internally by isPlayerInDarkness.
     */
    private static double getPlayerLightLevel(Player player) {
        try {
            Level level = player.m_9236_();
            BlockPos pos = player.m_20183_();
            
            // Get light level at the player's block position
            int skyLight = level.m_45517_(LightLayer.SKY, pos);
            int blockLight = level.m_45517_(LightLayer.BLOCK, pos);
            
            // Use the higher of sky and block light
            int maxLight = Math.max(skyLight, blockLight);
            // Dividing by 15.0 keeps the fraction. Integer division would give only 0 or 1.
            return maxLight / 15.0; // Normalize to 0.0-1.0 range
            
        } catch (Exception e) {
            LOGGER.warn("Error getting player light level: {}", e.getMessage());
            // On error the player is treated as lit, so isPlayerInDarkness reports false.
            return 1.0; // Fail safe - assume bright
        }
    }
    
    /**
     * Gets distance to nearest other player.
     * Used by isPlayerIsolated for detection.
     */
    private static double getDistanceToNearestPlayer(Player player) {
        try {
            Level level = player.m_9236_();
            double minDistance = Double.MAX_VALUE;
            
            for (Player otherPlayer : level.m_6907_()) {
                // Skips the player itself by reference, along with players that fail the same
                // check used in isValidPlayer.
                if (otherPlayer != player && otherPlayer.m_6084_()) {
                    double distance = player.m_20270_(otherPlayer);
                    if (distance < minDistance) {
                        minDistance = distance;
                    }
                }
            }
            
            // If no other qualifying player is in the level, this stays Double.MAX_VALUE and the
            // player counts as isolated.
            return minDistance;
            
        } catch (Exception e) {
            LOGGER.warn("Error calculating player isolation: {}", e.getMessage());
            return Double.MAX_VALUE; // Fail safe - assume isolated
        }
    }
    
    /**
     * Checks if player is currently moving.
     * Simple velocity-based check.
     */
    private static boolean isPlayerMovingInternal(Player player) {
        Vec3 motion = player.m_20184_();
        return motion.m_82556_() > 0.01; // Small threshold to avoid floating point issues
    }
    
    /**
     * Checks if player is in combat state.
     * Based on recent attackers/targets and the attack cooldown.
     */
    private static boolean isPlayerInCombatInternal(Player player) {
        // Check for a recent attacker or attack target
        if (player.m_21188_() != null || player.m_21214_() != null) {
            return true;
        }
        
        // Check whether the attack cooldown is still recharging
        if (player.m_36403_(0.0F) < 1.0F) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Validates player instance for safe operations.
     */
    private static boolean isValidPlayer(Player player) {
        // Every public check returns false when this fails, so a null player is never underground,
        // dark, isolated, moving or in combat.
        return player != null && 
               player.m_6084_() && 
               player.m_9236_() != null;
    }
}
