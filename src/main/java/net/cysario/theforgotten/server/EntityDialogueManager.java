package net.cysario.theforgotten.server;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.cysario.theforgotten.server.dialogue.ContextAwarenessHelper;
import net.cysario.theforgotten.server.dialogue.MessageIntent;
import net.cysario.theforgotten.server.dialogue.MessageIntentAnalyzer;
import net.cysario.theforgotten.server.dialogue.ResponseCategory;
import net.cysario.theforgotten.server.dialogue.ResponseConfiguration;
import net.cysario.theforgotten.server.dialogue.ResponseGenerator;

/**
 * Entity Dialogue Manager - Coordinates the modular dialogue system
 * 
 * The system is organized into focused components:
 * - ResponseConfiguration: Dialogue settings
 * - MessageIntentAnalyzer: Parse player input into intents and categories
 * - ResponseGenerator: Create responses
 * - ContextAwarenessHelper: Context used when generating responses
 */
public class EntityDialogueManager {

    // Core components of the modular system
    private final ResponseConfiguration config;
    private final MessageIntentAnalyzer analyzer;
    private final ResponseGenerator generator;
    private final ContextAwarenessHelper contextHelper;

    /**
     * contextHelper is built before generator because the generator takes it. The analyzer and
     * generator share the same config.
     */
    public EntityDialogueManager() {
        // Initialize all components, wiring their dependencies
        this.config = new ResponseConfiguration();
        this.contextHelper = new ContextAwarenessHelper();
        this.generator = new ResponseGenerator(config, contextHelper);
        this.analyzer = new MessageIntentAnalyzer(config);
    }

    /**
     * Constructor with externally supplied components
     */
    public EntityDialogueManager(ResponseConfiguration config,
            MessageIntentAnalyzer analyzer,
            ResponseGenerator generator,
            ContextAwarenessHelper contextHelper) {
        this.config = config;
        this.analyzer = analyzer;
        this.generator = generator;
        this.contextHelper = contextHelper;
    }

    /**
     * Build a component-based response
     */
    public MutableComponent buildResponseComponent(ServerLevel level, ServerPlayer sp,
            String playerMessage) {
        // The response text becomes a literal component, with no translation lookup.
        String response = buildIntelligentResponse(level, sp, playerMessage);
        return Component.m_237113_(response);
    }

    /**
     * Build a text response string
     */
    public String buildResponseText(ServerLevel level, ServerPlayer sp, String playerMessage) {
        return buildIntelligentResponse(level, sp, playerMessage);
    }

    /**
     * Core method that processes player messages through the complete
     * pipeline
     * 
     * Pipeline:
     * 1. Analyze message to understand player intent
     * 2. Detect appropriate response categories
     * 3. Generate the response
     */
    private String buildIntelligentResponse(ServerLevel level, ServerPlayer sp, String playerMessage) {
        // Step 1: Analyze the player's message to understand their intent
        MessageIntent intent = analyzer.analyzeMessage(playerMessage);

        // Step 2: Detect response categories based on message content
        List<ResponseCategory> categories = analyzer.detectCategories(playerMessage);

        // Step 3: Generate response using all gathered information
        return generator.generateIntelligentResponse(level, sp, playerMessage, intent, categories);
    }

    /**
     * Force entity message - sends the text to the player as a system message
     */
    public void forceEntityMessage(ServerPlayer sp, String message) {
        // A null player is ignored, so callers need not check first.
        if (sp == null)
            return;
        sp.m_213846_(Component.m_237113_(message));
    }

    /**
     * Get the context awareness helper for external access if needed
     */
    public ContextAwarenessHelper getContextHelper() {
        return contextHelper;
    }

    /**
     * Get the message analyzer for external access if needed
     */
    public MessageIntentAnalyzer getAnalyzer() {
        return analyzer;
    }

    /**
     * Get the response generator for external access if needed
     */
    public ResponseGenerator getGenerator() {
        return generator;
    }

    /**
     * Get the configuration for external access if needed
     */
    public ResponseConfiguration getConfiguration() {
        return config;
    }

    /**
     * Shutdown hook; there is nothing to clean up
     */
    public static void shutdown() {
    }
}
