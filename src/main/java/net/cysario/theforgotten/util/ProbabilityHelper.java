package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;

/**
 * Centralized probability calculation and random selection utilities.
 * 
 * Provides consistent methods for common probability patterns:
 * - Simple percentage checks
 * - Weighted random selection
 * - Range-based random numbers
 * - Seeded random generation
 */
public final class ProbabilityHelper {
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Statistics tracking for debugging and optimization
    private static final AtomicLong totalChecks = new AtomicLong(0);
    private static final AtomicLong successes = new AtomicLong(0);
    
    private ProbabilityHelper() {
        // Utility class - prevent instantiation
    }
    
    /**
     * Checks a probability as a double between 0.0 and 1.0.
     * 
     * @param probability Probability value (0.0 = never, 1.0 = always)
     * @return true if probability check passes
     */
    public static boolean check(double probability) {
        totalChecks.incrementAndGet();
        
        // Values at or below 0 return before drawing and are counted as a check but not a success.
        // A NaN probability gets past both guards and then fails the comparison, so it always
        // returns false.
        if (probability <= 0.0) return false;
        if (probability >= 1.0) {
            successes.incrementAndGet();
            return true;
        }
        
        // nextDouble lies in [0, 1), so a probability of 0.3 passes for 30% of draws.
        boolean result = ThreadLocalRandom.current().nextDouble() < probability;
        if (result) successes.incrementAndGet();
        return result;
    }
    
    /**
     * Checks a probability as a percentage (0-100).
     * 
     * @param percentage Percentage chance (0-100)
     * @return true if check passes
     */
    public static boolean checkPercentage(int percentage) {
        totalChecks.incrementAndGet();
        
        if (percentage <= 0) return false;
        if (percentage >= 100) {
            successes.incrementAndGet();
            return true;
        }
        
        // nextInt(100) gives 0 to 99, so 37 passes for exactly 37 of the 100 values.
        boolean result = ThreadLocalRandom.current().nextInt(100) < percentage;
        if (result) successes.incrementAndGet();
        return result;
    }
    
    /**
     * Checks probability using Minecraft's RandomSource (for seeded/deterministic random).
     * 
     * @param random RandomSource instance
     * @param probability Probability value (0.0 to 1.0)
     * @return true if check passes
     */
    public static boolean check(RandomSource random, double probability) {
        if (random == null) {
            // Returns before counting, so the check is counted only once, by the other overload.
            return check(probability); // Fallback to ThreadLocalRandom
        }
        
        totalChecks.incrementAndGet();
        
        if (probability <= 0.0) return false;
        if (probability >= 1.0) {
            successes.incrementAndGet();
            return true;
        }
        
        boolean result = random.m_188500_() < probability;
        if (result) successes.incrementAndGet();
        return result;
    }
    
    /**
     * Generates a random integer within a range (inclusive).
     * 
     * @param min Minimum value (inclusive)
     * @param max Maximum value (inclusive)
     * @return Random integer in range
     */
    public static int randomInRange(int min, int max) {
        // Reversed bounds are swapped, so (5, 2) returns a value from 2 to 5.
        if (min > max) {
            int temp = min;
            min = max;
            max = temp;
        }
        
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }
    
    /**
     * Generates a random double within a range.
     * 
     * @param min Minimum value (inclusive)
     * @param max Maximum value (exclusive)
     * @return Random double in range
     */
    public static double randomInRange(double min, double max) {
        if (min > max) {
            double temp = min;
            min = max;
            max = temp;
        }
        
        // An empty range has only one possible value
        if (min == max) {
            // ThreadLocalRandom.nextDouble(origin, bound) throws when origin is not below bound,
            // so equal bounds must return before that call.
            return min;
        }
        
        return ThreadLocalRandom.current().nextDouble(min, max);
    }
    
    /**
     * Checks a spawn probability after applying multipliers.
     * 
     * @param player Player for context (underground, dark, etc.)
     * @param baseProbability Base spawn chance
     * @param undergroundMultiplier Multiplier for underground areas
     * @param darknessMultiplier Multiplier for dark areas  
     * @param isolationMultiplier Multiplier for isolated players
     * @return true if the check with the modified probability passes
     */
    public static boolean checkWithModifiers(Player player, double baseProbability,
                                           double undergroundMultiplier,
                                           double darknessMultiplier,
                                           double isolationMultiplier) {
        double modified = baseProbability;
        
        // Apply modifiers based on player state
        if (PlayerStateHelper.isPlayerUnderground(player)) {
            modified *= undergroundMultiplier;
        }
        
        if (PlayerStateHelper.isPlayerInDarkness(player)) {
            modified *= darknessMultiplier;
        }
        
        if (PlayerStateHelper.isPlayerIsolated(player)) {
            modified *= isolationMultiplier;
        }
        
        // Ensure probability stays in valid range
        modified = Math.max(0.0, Math.min(1.0, modified));
        
        // Multipliers compound, and the product is clamped only at the end: 0.05 × 2 × 1.5 × 3 =
        // 0.45, while 0.2 × 2 × 3 × 2 = 2.4 becomes 1.0. A null player matches none of the states,
        // so the base probability is used unchanged.
        return check(modified);
    }
    
    /**
     * Selects a uniformly random element from the given values.
     * 
     * @param array Values to choose from
     * @return Selected element, or null if none are given
     */
    @SafeVarargs
    public static <T> T randomElement(T... array) {
        if (array == null || array.length == 0) {
            return null;
        }
        
        int index = ThreadLocalRandom.current().nextInt(array.length);
        return array[index];
    }
    
    /**
     * Generates weighted random selection from array.
     * 
     * @param weights Array of weight values
     * @return Index of selected item, or -1 if invalid
     */
    public static int weightedChoice(double... weights) {
        if (weights == null || weights.length == 0) {
            return -1;
        }
        
        // Calculate total weight
        double totalWeight = 0.0;
        for (double weight : weights) {
            // Negative weights contribute nothing here or in the selection loop below.
            totalWeight += Math.max(0.0, weight); // Ensure non-negative
        }
        
        if (totalWeight <= 0.0) {
            return -1;
        }
        
        // Generate random value
        double random = ThreadLocalRandom.current().nextDouble() * totalWeight;
        
        // Find selected index
        for (int i = 0; i < weights.length; i++) {
            // Walks the cumulative weights. For {1, 3} the total is 4. A draw of 2.5 leaves 1.5
            // after index 0 and -1.5 after index 1, so index 1 is chosen, with chance 3/4 overall.
            random -= Math.max(0.0, weights[i]);
            if (random <= 0.0) {
                return i;
            }
        }
        
        // Fallback to last item (should not happen with valid weights)
        return weights.length - 1;
    }
    
    /**
     * Selects an element from array using the given weights.
     * 
     * @param choices Array of choices to select from
     * @param weights Weights, one per choice
     * @return Selected element, or null if invalid input
     */
    @SafeVarargs
    public static <T> T weightedRandomChoice(T[] choices, double... weights) {
        // Each weight belongs to the choice at the same index. A length mismatch returns null.
        if (choices == null || weights == null || choices.length != weights.length) {
            return null;
        }
        
        int selectedIndex = weightedChoice(weights);
        return (selectedIndex >= 0 && selectedIndex < choices.length) ? choices[selectedIndex] : null;
    }
    
    /**
     * Creates a seeded random source for deterministic behavior.
     * 
     * @param seed Seed value for reproducible results
     * @return RandomSource instance
     */
    public static RandomSource createSeededRandom(long seed) {
        return RandomSource.m_216335_(seed);
    }
    
    /**
     * Gets current statistics for debugging and performance monitoring.
     * 
     * @return Statistics object with total checks and success rate
     */
    public static Statistics getStatistics() {
        long total = totalChecks.get();
        long success = successes.get();
        // Gives the percentage of counted checks that passed, e.g. 45 of 60 gives 75.0. It is 0.0
        // before any check.
        double rate = total > 0 ? (double) success / total * 100.0 : 0.0;
        
        return new Statistics(total, success, rate);
    }
    
    /**
     * Statistics container for probability system monitoring.
     */
    public static final class Statistics {
        private final long total;
        private final long successes;
        private final double successRate;
        
        Statistics(long total, long successes, double successRate) {
            this.total = total;
            this.successes = successes;
            this.successRate = successRate;
        }
        
        public long getTotal() { return total; }
        public long getSuccesses() { return successes; }
        public double getSuccessRate() { return successRate; }
        
        @Override
        public String toString() {
            return String.format("Stats{total=%d, successes=%d, rate=%.1f%%}", 
                total, successes, successRate);
        }
    }
    
    /**
     * Resets statistics counters.
     * Useful for benchmarking specific scenarios.
     */
    public static void resetStatistics() {
        totalChecks.set(0);
        successes.set(0);
        LOGGER.debug("Probability statistics reset");
    }
    
    /**
     * Validates a probability value.
     * 
     * @param probability Value to validate
     * @return true if probability is in valid range (0.0-1.0)
     */
    public static boolean isValid(double probability) {
        return probability >= 0.0 && probability <= 1.0 && 
               !Double.isNaN(probability) && !Double.isInfinite(probability);
    }
    
    /**
     * Clamps probability to valid range [0.0, 1.0].
     * 
     * @param probability Value to clamp
     * @return Clamped probability value
     */
    public static double clamp(double probability) {
        // NaN comes back unchanged, since Math.min and Math.max both return NaN for it.
        return Math.max(0.0, Math.min(1.0, probability));
    }
}
