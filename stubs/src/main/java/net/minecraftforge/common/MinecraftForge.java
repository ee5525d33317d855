/* Stand-in of Forge's MinecraftForge holder for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game bus: tick, server, player, level and entity events. */
    public static final IEventBus EVENT_BUS = new EventBus();
}
