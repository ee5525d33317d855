/* Stand-in of the Forge event bus interface for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** An object: its non-static @SubscribeEvent methods; a Class: its static ones. Public methods only, as in Forge. */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** Runs every listener that takes the event; returns true when the event ended cancelled. */
    boolean post(Event event);
}
