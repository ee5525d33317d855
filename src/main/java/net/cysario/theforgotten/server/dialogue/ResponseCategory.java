package net.cysario.theforgotten.server.dialogue;

/**
 * Categories of responses available for different types of player messages
 */
public enum ResponseCategory {
    // Core conversation categories
    GREETING, IDENTITY, LOCATION, HELP, PURPOSE,
    /**
     * GENERIC is the fallback, added by detectCategories only when no other category matched.
     */
    AWARENESS, DEFIANCE, GENERIC,
    
    // Emotion, status and direction categories
    EMOTIONAL, STATUS, DIRECTION,
    
    // Mod-specific categories
    MOD_RELATED,
    
    // Entity-specific categories
    COMPASS, HUNTER, OBSERVER, TORMENTOR,
    LURE, LIBRARY, MINESHAFT,
    
    // Atmosphere categories
    GLITCH, TENSION, MICRO
}
