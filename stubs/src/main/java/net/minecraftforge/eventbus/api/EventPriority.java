/* Stand-in of the Forge event bus priorities for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    NORMAL,
    LOWEST
}
