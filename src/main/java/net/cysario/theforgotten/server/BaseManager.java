package net.cysario.theforgotten.server;

import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.cysario.theforgotten.Config;

import org.slf4j.Logger;

/**
 * Base class for server-side manager classes providing common functionality
 * 
 * This class abstracts common patterns found across manager implementations:
 * - Error handling and logging
 * - Safety checks and validation
 * - Tick lifecycle management
 */
public abstract class BaseManager {
    
    /**
     * One logger is shared by all subclasses; managerName in each message tells them apart.
     */
    protected static final Logger LOGGER = LogUtils.getLogger();
    
    protected final String managerName;
    
    protected BaseManager(String managerName) {
        this.managerName = managerName;
    }
    
    /**
     * Main tick method with built-in error handling and safety checks
     * This method provides a consistent structure for all manager implementations
     */
    public final void tick(MinecraftServer server, long gameTime) {
        try {
            if (!performSafetyChecks(server)) {
                return;
            }
            
            tickInternal(server, gameTime);
        } catch (Exception e) {
            handleError("tick", e);
        }
    }
    
    /**
     * Override this method to implement the actual tick logic
     * Safety checks and error handling are already applied
     */
    protected abstract void tickInternal(MinecraftServer server, long gameTime);
    
    /**
     * Check if this manager should be active (e.g., config flags, conditions)
     */
    protected abstract boolean isEnabled();
    
    /**
     * Perform common safety checks before tick execution
     */
    protected boolean performSafetyChecks(MinecraftServer server) {
        if (server == null) {
            LOGGER.warn("[{}] Server is null, skipping tick", managerName);
            return false;
        }
        
        if (server.m_6846_() == null) {
            LOGGER.warn("[{}] Player list is null, skipping tick", managerName);
            return false;
        }
        
        if (!isEnabled()) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Handle errors that occur during tick execution
     */
    protected void handleError(String operation, Exception e) {
        // The exception goes last, so SLF4J logs its stack trace as well as its message.
        LOGGER.error("[{}] Error during {}: {}", managerName, operation, e.getMessage(), e);
    }
    
    /**
     * Handle player-specific errors
     */
    protected void handlePlayerError(String operation, ServerPlayer player, Exception e) {
        // A null player is logged as "unknown" rather than failing inside the error path.
        String playerName = player != null ? player.m_7755_().getString() : "unknown";
        LOGGER.error("[{}] Error during {} for player {}: {}", 
                    managerName, operation, playerName, e.getMessage(), e);
    }
    
    /**
     * Check if world is silenced (common pattern)
     */
    protected boolean isWorldSilenced(MinecraftServer server) {
        // Any failure or missing state counts as "not silenced", so callers carry on as normal.
        try {
            if (server.m_129783_() == null) {
                return false;
            }
            WorldSilenceData worldSilence = WorldSilenceData.get(server.m_129783_());
            if (worldSilence == null) {
                return false;
            }
            // The state is initialized before it is queried, so isSilenced never sees
            // uninitialized data.
            worldSilence.ensureInitialized(server.m_129783_());
            return worldSilence.isSilenced(server.m_129783_());
        } catch (Exception e) {
            LOGGER.warn("[{}] Error checking world silence state: {}", managerName, e.getMessage());
            return false;
        }
    }
    
    /**
     * Log debug information if debug logging is enabled
     */
    protected void debugLog(String message, Object... args) {
        if (Config.DEBUG_LOGS.get()) {
            // The message uses String.format placeholders such as %s, not SLF4J {} braces.
            LOGGER.info("[{}] {}", managerName, String.format(message, args));
        }
    }
}
