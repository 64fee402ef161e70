package net.neoforged.bus.api;

/**
 * Stand-in for NeoForge's net.neoforged.bus.api.Event: the base of every event posted on an
 * {@link IEventBus}. It keeps the cancellation state that {@link ICancellableEvent} reads and writes.
 */
public abstract class Event {
    /** Cancellation state, read and written through {@link ICancellableEvent}. */
    boolean canceled;

    protected Event() {
    }
}
