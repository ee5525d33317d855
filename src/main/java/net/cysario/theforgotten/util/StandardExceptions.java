/*
 * Defines unchecked exceptions whose base type carries a context string, which each subclass
 * builds from its own field with a prefix such as "config:" or "player:". Factory methods format a
 * message, log it in four of five cases and return the exception without throwing it, so the
 * caller decides whether to throw. Handler later logs a caught exception at a level chosen by its
 * runtime type and reports whether it counts as critical. Factory and Handler share one logger, so
 * a factory-built exception that is later handled is logged twice.
 */
package net.cysario.theforgotten.util;

import com.mojang.logging.LogUtils;

import org.slf4j.Logger;

/**
 * Standard exception classes for The Forgotten mod
 */
public final class StandardExceptions {
    
    /**
     * Obtained once for the outer class and used by the nested Factory and Handler classes, so all
     * their output goes to one logger name.
     */
    private static final Logger LOGGER = LogUtils.getLogger();
    
    // Utility class should not be instantiated
    private StandardExceptions() {}
    
    /**
     * The Forgotten specific runtime exception
     */
    public static class TheForgottenException extends RuntimeException {
        
        /**
         * Tag shown in brackets by toString; each subclass fills it as a prefix plus its key, and
         * managerError as manager plus operation.
         */
        private final String context;
        
        public TheForgottenException(String context, String message) {
            super(message);
            this.context = context;
        }
        
        public TheForgottenException(String context, String message, Throwable cause) {
            super(message, cause);
            this.context = context;
        }
        
        public String getContext() {
            return context;
        }
        
        @Override
        public String toString() {
            // getSimpleName reports the runtime subclass, so a ConfigurationException with key
            // "spawnRate" and message "bad" prints "ConfigurationException[config:spawnRate]:
            // bad".
            return String.format("%s[%s]: %s", 
                getClass().getSimpleName(), context, getMessage());
        }
    }
    
    /**
     * Configuration-related exception
     */
    public static class ConfigurationException extends TheForgottenException {
        
        private final String configKey;
        
        public ConfigurationException(String configKey, String message) {
            // String concatenation turns a null key into the context "config:null" rather than
            // failing, while getConfigKey still returns null.
            super("config:" + configKey, message);
            this.configKey = configKey;
        }
        
        public String getConfigKey() {
            return configKey;
        }
    }
    
    /**
     * Player-related exception
     */
    public static class PlayerStateException extends TheForgottenException {
        
        private final String playerName;
        
        public PlayerStateException(String playerName, String message) {
            // Same prefix scheme as configuration errors, so the context alone shows which kind of
            // subject failed.
            super("player:" + playerName, message);
            this.playerName = playerName;
        }
        
        public String getPlayerName() {
            return playerName;
        }
    }
    
    /**
     * Cooldown-related exception
     */
    public static class CooldownException extends TheForgottenException {
        
        private final String cooldownType;
        
        public CooldownException(String cooldownType, String message) {
            super("cooldown:" + cooldownType, message);
            this.cooldownType = cooldownType;
        }
        
        public String getCooldownType() {
            return cooldownType;
        }
    }
    
    /**
     * Probability-related exception
     */
    public static class ProbabilityException extends TheForgottenException {
        
        private final double probability;
        
        public ProbabilityException(double probability, String message) {
            // The context is the fixed word "probability"; the offending number is kept in its own
            // double field instead of the tag.
            super("probability", message);
            this.probability = probability;
        }
        
        public double getProbability() {
            return probability;
        }
    }
    
    /**
     * Exception factory methods for common scenarios
     */
    public static final class Factory {
        
        /**
         * Creates an exception for invalid configuration
         */
        public static ConfigurationException invalidConfig(String configKey, Object value) {
            // The value is formatted with %s, so a null value reads "null" and any object shows
            // its toString.
            String message = String.format("Invalid config value for %s: %s", configKey, value);
            LOGGER.warn("Configuration error: {}", message);
            return new ConfigurationException(configKey, message);
        }
        
        /**
         * Creates an exception for player state issues
         */
        public static PlayerStateException invalidPlayer(String playerName) {
            String message = String.format("Invalid player: %s", playerName);
            LOGGER.warn("Player state error: {}", message);
            return new PlayerStateException(playerName, message);
        }
        
        /**
         * Creates an exception for cooldown issues
         */
        public static CooldownException cooldownActive(String cooldownType) {
            // The only factory that logs nothing, which fits Handler logging this type at trace
            // level.
            String message = String.format("Cooldown active: %s", cooldownType);
            return new CooldownException(cooldownType, message);
        }
        
        /**
         * Creates an exception for invalid probability
         */
        public static ProbabilityException invalidProbability(double probability) {
            // %.3f rounds only the message, so 1.23456 reads "Invalid probability: 1.235" while
            // the field keeps the exact value; the decimal separator follows the default locale.
            String message = String.format("Invalid probability: %.3f", probability);
            LOGGER.warn("Probability error: {}", message);
            return new ProbabilityException(probability, message);
        }
        
        /**
         * Creates an exception for manager errors
         */
        public static TheForgottenException managerError(String managerName, String operation, String reason) {
            String message = String.format("Manager %s error during %s: %s", managerName, operation, reason);
            LOGGER.error("Manager error: {}", message);
            // The context joins both names, so managerName "Loot" and operation "reload" give
            // "Loot:reload". The base type falls to Handler's last branch, which logs at error
            // level with a stack trace.
            return new TheForgottenException(managerName + ":" + operation, message);
        }
    }
    
    /**
     * Exception handling utilities
     */
    public static final class Handler {
        
        /**
         * Logs The Forgotten exceptions at a level matching their type
         */
        public static void handle(TheForgottenException exception) {
            // The four subclasses are siblings, so their order here does not matter, but the base
            // type must stay last. Only the final branch passes the exception itself, so only
            // there is a stack trace logged.
            if (exception instanceof ConfigurationException) {
                LOGGER.warn("Configuration issue: {}", exception.getMessage());
            } else if (exception instanceof PlayerStateException) {
                LOGGER.debug("Player state issue: {}", exception.getMessage());
            } else if (exception instanceof CooldownException) {
                LOGGER.trace("Cooldown issue: {}", exception.getMessage());
            } else if (exception instanceof ProbabilityException) {
                LOGGER.warn("Probability issue: {}", exception.getMessage());
            } else {
                LOGGER.error("The Forgotten error: {}", exception.getMessage(), exception);
            }
        }
        
        /**
         * Determines if an exception should be treated as critical
         */
        public static boolean isCritical(TheForgottenException exception) {
            // Only cooldown exceptions count as non-critical; every other type, including the base
            // type, returns true.
            return !(exception instanceof CooldownException);
        }
    }
}
