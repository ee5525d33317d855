/* Stand-in of Forge's ServerStartedEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.event.server;

import net.minecraft.server.MinecraftServer;

/** Posted on the game bus once the server has started. */
public class ServerStartedEvent extends ServerLifecycleEvent {
    public ServerStartedEvent(MinecraftServer server) {
        super(server);
    }
}
