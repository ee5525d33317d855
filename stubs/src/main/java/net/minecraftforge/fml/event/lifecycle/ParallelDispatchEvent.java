/* Stand-in of Forge's ParallelDispatchEvent for running the mod outside the game: plain work, not the real thing. */
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

/** The loader runs handlers of these events on one thread here, so work queued for the main thread runs at once. */
public class ParallelDispatchEvent extends ModLifecycleEvent {
    public ParallelDispatchEvent() {
    }

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
