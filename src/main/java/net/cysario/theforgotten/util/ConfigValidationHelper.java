package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Centralized configuration validation and bounds checking utilities.
 * 
 * Provides range checks for config values with validation logging.
 */
public final class ConfigValidationHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Common validation bounds
    private static final double MIN_POSITIVE_DOUBLE = 0.0;
    /**
     * Defaults used by validatePositive: 0.0 to 1000.0, both inclusive, so zero counts as a valid
     * positive value.
     */
    private static final double MAX_REASONABLE_DOUBLE = 1000.0;
    private static final int MIN_POSITIVE_INT = 0;
    private static final int MAX_REASONABLE_INT = 10000;
    
    private ConfigValidationHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Validates a double config value is within reasonable bounds.
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @param min Minimum allowed value
     * @param max Maximum allowed value
     * @return true if valid, false if invalid (logs warning)
     */
    public static boolean validateDouble(String configKey, double value, double min, double max) {
        // NaN must be rejected here, because every comparison with NaN is false and it would slip
        // through the range check below. Infinity is rejected even when a bound is itself
        // infinite.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            LOGGER.warn("Invalid double value for {}: {}", configKey, value);
            return false;
        }
        
        // Both bounds are inclusive: with min 0.0 and max 1.0, both 0.0 and 1.0 pass. If min is
        // greater than max, every value fails.
        if (value < min || value > max) {
            LOGGER.warn("Double value {} out of range [{}, {}]: {}", 
                       configKey, min, max, value);
            return false;
        }
        
        return true;
    }
    
    /**
     * Validates an integer config value is within reasonable bounds.
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @param min Minimum allowed value
     * @param max Maximum allowed value
     * @return true if valid, false if invalid (logs warning)
     */
    public static boolean validateInt(String configKey, int value, int min, int max) {
        // Both bounds are inclusive. If min is greater than max, every value fails one of the two
        // comparisons.
        if (value < min || value > max) {
            LOGGER.warn("Integer value {} out of range [{}, {}]: {}", 
                       configKey, min, max, value);
            return false;
        }
        
        return true;
    }
    
    /**
     * Validates a boolean config value (always true for booleans, included for consistency).
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @return true (booleans are always valid)
     */
    public static boolean validateBoolean(String configKey, boolean value) {
        // Booleans are always valid, but we include this for API consistency
        return true;
    }
    
    /**
     * Validates a double config value with common positive bounds.
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @return true if valid positive double
     */
    public static boolean validatePositive(String configKey, double value) {
        return validateDouble(configKey, value, MIN_POSITIVE_DOUBLE, MAX_REASONABLE_DOUBLE);
    }
    
    /**
     * Validates a probability value (0.0 to 1.0).
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @return true if valid probability
     */
    public static boolean validateProbability(String configKey, double value) {
        return validateDouble(configKey, value, 0.0, 1.0);
    }
    
    /**
     * Validates an angle in degrees (0 to 360).
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @return true if valid angle
     */
    public static boolean validateAngle(String configKey, double value) {
        return validateDouble(configKey, value, 0.0, 360.0);
    }
    
    /**
     * Validates a duration in ticks.
     * 
     * @param configKey Config key name for logging
     * @param value Config value to validate
     * @return true if valid duration
     */
    public static boolean validateDurationTicks(String configKey, int value) {
        return validateInt(configKey, value, MIN_POSITIVE_INT, MAX_REASONABLE_INT); // 10000 ticks max (about 8 minutes at 20 TPS)
    }
    
    /**
     * Logs a warning for invalid config values with context information.
     * 
     * @param configKey Config key name
     * @param isValid Whether the value is valid
     * @param context Context information for the warning
     */
    public static void validateAndLog(String configKey, boolean isValid, String context) {
        // This only logs. The caller decides what to do with the invalid value, since nothing is
        // returned or replaced here.
        if (!isValid) {
            LOGGER.warn("Configuration validation failed for {} in context: {}", 
                       configKey, context);
        }
    }
}
