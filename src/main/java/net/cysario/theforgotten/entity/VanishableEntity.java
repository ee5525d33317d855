package net.cysario.theforgotten.entity;

import net.minecraft.server.level.ServerPlayer;

/**
 * Shared interface for entities that vanish when conditions are met.
 */
public interface VanishableEntity {

    /**
     * Get the target player this entity is associated with.
     *
     * @return the player, or null if none
     */
    ServerPlayer getTargetPlayer();

    /**
     * Remove this entity from the world.
     */
    void vanish();

    /**
     * Check if this entity should vanish based on game state.
     * Default implementation: vanish if target is null or dead.
     *
     * @return true if the entity should vanish
     */
    default boolean shouldVanish() {
        // For ObserverEntity, null covers both an unset UUID and a player not in its level.
        ServerPlayer target = getTargetPlayer();
        // A target that exists but is not alive also counts as a reason to vanish.
        return target == null || !target.m_6084_();
    }

    /**
     * Play vanish effects (particles, sounds, etc.).
     * Override to customize per-entity.
     */
    default void playVanishEffects() {}

    /**
     * Clean up before removing.
     * Override to customize per-entity.
     */
    default void cleanupBeforeVanish() {}
}
