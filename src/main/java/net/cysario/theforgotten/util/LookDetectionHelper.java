package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.cysario.theforgotten.Config;

import org.slf4j.Logger;

/**
 * Centralized utility for player look detection and angle validation.
 * 
 * Provides consistent implementations for:
 * - Player looking at entity detection
 * - Configurable angle thresholds
 * - Null safety
 * - Line of sight validation (optional)
 */
public final class LookDetectionHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    private LookDetectionHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Checks if player is looking directly at target entity within specified angle.
     * Uses a dot product between the look direction and the direction to the target.
     * 
     * @param player The player to check
     * @param target The entity to look for
     * @param angleDegrees Maximum angle in degrees between the look direction and the target
     * @param checkLineOfSight Whether to validate clear line of sight
     * @return true if player is looking at target within angle threshold
     */
    public static boolean isPlayerLookingAt(Player player, Entity target, double angleDegrees, boolean checkLineOfSight) {
        // Comprehensive null and validity checks
        if (!isValidDetection(player, target)) {
            return false;
        }
        
        try {
            // Convert angle to dot product threshold
            double angleRadians = Math.toRadians(angleDegrees);
            // The target counts as in view when the dot product exceeds cos(angle): 15° → 0.966,
            // 20° → 0.940, 35° → 0.819. At 0° nothing passes because the comparison is strict. At
            // 180° or more, everything passes except a target exactly behind.
            double threshold = Math.cos(angleRadians);
            
            // Calculate player's look direction vector
            Vec3 playerLookDirection = player.m_20154_().m_82541_();
            
            // Calculate direction from player to target (center of entity)
            Vec3 targetPosition = getTargetCenter(target);
            Vec3 directionToTarget = targetPosition.m_82546_(player.m_146892_()).m_82541_();
            
            // Check if player is looking roughly toward target
            double dotProduct = playerLookDirection.m_82526_(directionToTarget);
            // Comparing against a cosine assumes both directions are unit length.
            boolean isLookingAtTarget = dotProduct > threshold;
            
            // Optionally verify clear line of sight
            if (isLookingAtTarget && checkLineOfSight) {
                // The ray trace runs only after the cheaper angle test has passed. Fluids are
                // ignored by the ray, so only blocks can break line of sight.
                return hasLineOfSight(player, targetPosition);
            }
            
            return isLookingAtTarget;
            
        } catch (Exception e) {
            // Any exception counts as not looking and is not passed on to callers.
            LOGGER.warn("Error in look detection: {}", e.getMessage());
            return false;
        }
    }
    
    /**
     * Convenience method without line of sight check.
     * 
     * @param player The player to check
     * @param target The entity to look for
     * @param angleDegrees Maximum angle in degrees
     * @return true if player is looking at target within angle threshold
     */
    public static boolean isPlayerLookingAt(Player player, Entity target, double angleDegrees) {
        return isPlayerLookingAt(player, target, angleDegrees, false);
    }
    
    /**
     * Convenience method with line of sight check enabled.
     * Used for Hunter and Observer detection.
     * 
     * @param player The player to check
     * @param target The entity to look for
     * @param angleDegrees Maximum angle in degrees
     * @return true if player is looking at target with clear line of sight
     */
    public static boolean isPlayerLookingAtWithLOS(Player player, Entity target, double angleDegrees) {
        return isPlayerLookingAt(player, target, angleDegrees, true);
    }
    
    /**
     * Checks if player is looking at a Stalker-type entity within config angle threshold.
     */
    public static boolean isPlayerLookingAtStalker(Player player, Entity target) {
        double angleThreshold = Config.STALKER_DETECTION_ANGLE.get();
        return isPlayerLookingAt(player, target, angleThreshold, false);
    }
    
    /**
     * Checks if player is looking at an apparition (shorter detection threshold).
     */
    public static boolean isPlayerLookingAtApparition(Player player, Entity target) {
        // This is the largest angle from the look direction, so the cone is 40° across.
        final double APPARITION_DETECTION_ANGLE = 20.0; // Tight cone
        return isPlayerLookingAt(player, target, APPARITION_DETECTION_ANGLE, false);
    }
    
    /**
     * Checks if player is looking at a hunter with line of sight validation.
     */
    public static boolean isPlayerLookingAtHunter(Player player, Entity target) {
        final double HUNTER_DETECTION_ANGLE = 35.0; // Wide cone
        return isPlayerLookingAtWithLOS(player, target, HUNTER_DETECTION_ANGLE);
    }
    
    /**
     * Checks if player is looking at an observer with line of sight validation.
     * Tight detection for face-to-face confrontations.
     */
    public static boolean isPlayerLookingAtObserver(Player player, Entity target) {
        final double OBSERVER_DETECTION_ANGLE = 15.0; // Very tight cone - requires direct confrontation
        return isPlayerLookingAtWithLOS(player, target, OBSERVER_DETECTION_ANGLE);
    }
    
    // =============================================================================
    // HELPER METHODS
    // =============================================================================
    
    /**
     * Validates entities are suitable for look detection.
     */
    private static boolean isValidDetection(@Nullable Player player, @Nullable Entity target) {
        if (player == null || target == null) {
            return false;
        }
        
        // Both entities must pass the same check. The level comparison below is by reference.
        if (!player.m_6084_() || !target.m_6084_()) {
            return false;
        }
        
        // Level check - entities must be in same world/dimension
        if (player.m_9236_() != target.m_9236_()) {
            return false;
        }
        
        // Distance check - more than 64 blocks is unrealistic for detection
        if (player.m_20270_(target) > 64.0) {
            // Only distances above 64 are rejected, so a target exactly 64 blocks away still
            // qualifies.
            return false;
        }
        
        return true;
    }
    
    /**
     * Gets target entity center position for more accurate look detection.
     * Offsets the entity position by half its bounding box height.
     */
    private static Vec3 getTargetCenter(Entity target) {
        // Aims at half the bounding box height above the entity position: a 1.8-tall entity is
        // aimed at 0.9 above it.
        return target.m_20182_().m_82520_(0, target.m_20206_() * 0.5, 0);
    }
    
    /**
     * Performs line of sight check between player and target position.
     * More expensive but more accurate than angle-only detection.
     */
    private static boolean hasLineOfSight(Player player, Vec3 targetPosition) {
        // Trace ray from player eye to target center
        BlockHitResult hitResult = player.m_9236_().m_45547_(new ClipContext(
            player.m_146892_(),
            targetPosition,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            player
        ));
        
        // If ray misses (no block in the way), line of sight is clear
        return hitResult.m_6662_() == HitResult.Type.MISS;
    }
}
