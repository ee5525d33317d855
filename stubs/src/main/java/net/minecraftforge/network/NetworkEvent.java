/* Stand-in of Forge's NetworkEvent and its Context for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    private NetworkEvent() {
    }

    /** What a message handler gets: the work queue. */
    public static class Context {
        public Context(NetworkDirection direction, @Nullable ServerPlayer sender) {
        }

        /** Handlers run on the receiving side's main thread here, so the work runs at once. */
        public CompletableFuture<Void> enqueueWork(Runnable runnable) {
            runnable.run();
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean packetHandled) {
        }
    }
}
