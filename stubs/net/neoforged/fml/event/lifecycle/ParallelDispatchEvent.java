package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for FML's net.neoforged.fml.event.lifecycle.ParallelDispatchEvent: a setup event whose
 * listeners may hand work to the main thread. Here the work runs at once, on the posting thread.
 */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    protected ParallelDispatchEvent() {
    }

    /**
     * Failing work throws here; NeoForge's future fails instead.
     */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }

    public <T> CompletableFuture<T> enqueueWork(Supplier<T> work) {
        return CompletableFuture.completedFuture(work.get());
    }
}
