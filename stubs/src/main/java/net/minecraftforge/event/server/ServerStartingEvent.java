/* Stand-in of Forge's ServerStartingEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the game bus before the server starts ticking (commands and levels are ready). */
public class ServerStartingEvent extends ServerLifecycleEvent {
    public ServerStartingEvent(MinecraftServer server) {
        super(server);
    }
}
