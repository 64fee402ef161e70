package net.neoforged.bus.api;

import java.util.function.Consumer;

/**
 * Stand-in for NeoForge's net.neoforged.bus.api.IEventBus: registers listeners and posts events
 * to them by event type (including supertypes of the posted event), in priority order, honouring
 * cancellation. The implementation is {@code net.neoforged.bus.EventBus}.
 */
public interface IEventBus {
    /** Registers the @SubscribeEvent methods: static ones of a Class, instance ones of an object. */
    void register(Object target);

    /** Removes what {@link #register(Object)} added for {@code target}. */
    void unregister(Object target);

    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer);

    <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer);

    <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer);

    /** Hands {@code event} to every listener of its type and returns it. */
    <T extends Event> T post(T event);
}
