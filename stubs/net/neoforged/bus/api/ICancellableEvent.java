package net.neoforged.bus.api;

/**
 * Stand-in for NeoForge's net.neoforged.bus.api.ICancellableEvent: marks an {@link Event} that
 * listeners may cancel; the state lives on the Event.
 */
public interface ICancellableEvent {
    default void setCanceled(boolean canceled) {
        ((Event) this).canceled = canceled;
    }

    default boolean isCanceled() {
        return ((Event) this).canceled;
    }
}
