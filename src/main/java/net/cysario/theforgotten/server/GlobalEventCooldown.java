package net.cysario.theforgotten.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.cysario.theforgotten.Config;

/**
 * Global cooldown system to prevent overlap of event types.
 * Ensures that at least Config.GLOBAL_EVENT_COOLDOWN seconds pass between different event types.
 * Prevents: apparition → stalker → structure sequences.
 */
public class GlobalEventCooldown {

    public enum EventType {
        APPARITION,
        STALKER,
        TORMENTOR,
        STRUCTURE_MAJOR,
        AMBIENT
    }

    private static class LastEvent {
        EventType type;
        long tick;

        LastEvent(EventType type, long tick) {
            this.type = type;
            this.tick = tick;
        }
    }

    /**
     * Holds one record per player UUID. Entries stay until clear is called.
     */
    private final Map<UUID, LastEvent> lastEventByPlayer = new ConcurrentHashMap<>();

    /**
     * Check if an event can occur based on global cooldown.
     */
    public boolean canTriggerEvent(ServerPlayer sp, long currentTick, EventType eventType) {
        if (sp == null) return false;

        LastEvent last = lastEventByPlayer.get(sp.m_20148_());
        if (last == null) return true;

        // Events of the same type can overlap
        if (last.type == eventType) return true;

        int minGapSec = Config.GLOBAL_EVENT_COOLDOWN.get();
        
        // Higher tension lengthens the gap
        double tension = 0.0;
        if (Managers.TENSION != null) {
            tension = Managers.TENSION.state(sp).tension;
        }
        // Tension is clamped to 0..100, so the factor stays between 1.0 and 1.3. For example, a 60
        // s gap at tension 50 gives factor 1.15 and 1200 × 1.15 = 1380 ticks.
        double factor = 1.0 + (Math.min(100.0, Math.max(0.0, tension)) / 100.0) * 0.30; // +30% at 100 tension
        // Uses 20 server ticks per second. The cast truncates any fractional tick.
        long minGapTicks = (long) (minGapSec * 20L * factor);
        
        return (currentTick - last.tick) >= minGapTicks;
    }

    /**
     * Mark an event as having occurred.
     */
    public void markEvent(ServerPlayer sp, long currentTick, EventType eventType) {
        if (sp != null) {
            // Replaces any earlier record, so only the latest event type counts. Marking the same
            // type again also restarts the gap for every other type.
            lastEventByPlayer.put(sp.m_20148_(), new LastEvent(eventType, currentTick));
        }
    }

    /**
     * Clear cooldown data for a player.
     */
    public void clear(UUID playerId) {
        lastEventByPlayer.remove(playerId);
    }

    /**
     * Get ticks remaining before a different event type can occur.
     */
    public long getTicksUntilNextEvent(ServerPlayer sp, long currentTick, EventType eventType) {
        if (sp == null) return 0;

        LastEvent last = lastEventByPlayer.get(sp.m_20148_());
        if (last == null) return 0;

        // Events of the same type can overlap
        if (last.type == eventType) return 0;

        int minGapSec = Config.GLOBAL_EVENT_COOLDOWN.get();
        // The same tension factor as canTriggerEvent, so both agree on the gap.
        double tension = Managers.TENSION != null ? Managers.TENSION.state(sp).tension : 0.0;
        double factor = 1.0 + (Math.min(100.0, Math.max(0.0, tension)) / 100.0) * 0.30;
        long minGapTicks = (long) (minGapSec * 20L * factor);
        long elapsed = currentTick - last.tick;
        // Clamped at zero once the gap has passed.
        return Math.max(0, minGapTicks - elapsed);
    }
}
