package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Stand-in for NeoForge's event bus implementation (net.neoforged.bus.EventBus): the concrete
 * {@link IEventBus} behind {@code NeoForge.EVENT_BUS} and the launcher's mod bus.
 *
 * <p>Listeners are kept in priority order (registration order within a priority). {@link #post}
 * hands the event to every listener whose event type is the posted event's class or one of its
 * supertypes; once an {@link ICancellableEvent} is canceled, later listeners only get it when they
 * asked to receive canceled events.
 *
 * <p>For {@code addListener(Consumer)} without an event class, the type is read from the consumer
 * the way the real bus reads its generic argument: the consumer is handed a probe object that is
 * no event, and the cast the compiled lambda (or bridge method) makes before its body names the
 * declared event type.
 */
public class EventBus implements IEventBus {

    private record Listener(Class<?> type, EventPriority priority, boolean receiveCanceled,
            Consumer<Object> consumer, Object owner) {
    }

    /** Not an event: a lambda's checkcast to its event type fails on it before its body runs. */
    private static final class Probe {
    }

    private static final Pattern CAST_TARGET = Pattern.compile("cannot be cast to class (\\S+)");

    /**
     * Declared event type by consumer class. A lambda class is probed once, at its first
     * registration, while its code is still cold (the JIT may drop the message of a cast failure
     * in hot code).
     */
    private static final Map<Class<?>, Class<?>> RESOLVED = new ConcurrentHashMap<>();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    public EventBus() {
    }

    // ------------------------------------------------------------------ register

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        boolean found = false;
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent sub = method.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(method.getModifiers()) != statics) continue;
            Class<?>[] params = method.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method " + method
                        + " must take exactly one Event argument");
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            add(params[0], sub.priority(), sub.receiveCanceled(), event -> invoke(method, receiver, event), target);
            found = true;
        }
        if (!found) {
            throw new IllegalArgumentException(type + " has no " + (statics ? "static" : "instance")
                    + " @SubscribeEvent methods");
        }
    }

    private static void invoke(Method method, Object receiver, Object event) {
        try {
            method.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException runtime) throw runtime;
            if (cause instanceof Error error) throw error;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void unregister(Object target) {
        listeners.removeIf(listener -> listener.owner() == target);
    }

    // ------------------------------------------------------------------ addListener

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, resolve(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, resolve(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
        addListener(priority, false, eventType, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        addListener(priority, receiveCanceled, resolve(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, receiveCanceled, resolve(consumer), consumer);
    }

    @Override
    public <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, receiveCanceled, eventType, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType,
            Consumer<T> consumer) {
        add(eventType, priority, receiveCanceled, (Consumer<Object>) (Consumer<?>) consumer, consumer);
    }

    private synchronized void add(Class<?> type, EventPriority priority, boolean receiveCanceled,
            Consumer<Object> consumer, Object owner) {
        if (type == null || priority == null || consumer == null) throw new NullPointerException();
        Listener listener = new Listener(type, priority, receiveCanceled, consumer, owner);
        // Insert after every listener of the same or a higher priority.
        int at = 0;
        while (at < listeners.size() && listeners.get(at).priority().ordinal() <= priority.ordinal()) at++;
        listeners.add(at, listener);
    }

    /** The event type a consumer declared, read from the cast it makes on a probe argument. */
    @SuppressWarnings("unchecked")
    private static <T extends Event> Class<T> resolve(Consumer<T> consumer) {
        if (consumer == null) throw new NullPointerException("consumer");
        Class<?> known = RESOLVED.get(consumer.getClass());
        if (known == null) {
            known = probe(consumer);
            RESOLVED.put(consumer.getClass(), known);
        }
        return (Class<T>) known;
    }

    @SuppressWarnings("unchecked")
    private static Class<?> probe(Consumer<?> consumer) {
        // The real bus finds the declared type without calling the consumer; here the consumer is
        // called, and one whose parameter is an uncast Object runs its body on the probe.
        try {
            ((Consumer<Object>) (Consumer<?>) consumer).accept(new Probe());
        } catch (ClassCastException e) {
            String message = e.getMessage();
            Matcher m = message == null ? null : CAST_TARGET.matcher(message);
            if (m != null && m.find()) {
                String name = m.group(1);
                ClassLoader loader = consumer.getClass().getClassLoader();
                try {
                    return Class.forName(name, false, loader != null ? loader : EventBus.class.getClassLoader());
                } catch (ClassNotFoundException notFound) {
                    throw new IllegalArgumentException("Event type " + name + " of " + consumer + " not found",
                            notFound);
                }
            }
            throw new IllegalArgumentException("Cannot tell the event type of " + consumer
                    + "; use addListener(Class, Consumer)", e);
        }
        // A consumer that takes anything receives every event.
        return Event.class;
    }

    // ------------------------------------------------------------------ post

    @Override
    public <T extends Event> T post(T event) {
        List<Listener> matching = new ArrayList<>();
        for (Listener listener : listeners) {
            if (listener.type().isInstance(event)) matching.add(listener);
        }
        for (Listener listener : matching) {
            if (event instanceof ICancellableEvent cancellable && cancellable.isCanceled()
                    && !listener.receiveCanceled()) {
                continue;
            }
            listener.consumer().accept(event);
        }
        return event;
    }

    /** Stand-in-internal: the number of listeners registered, for runs and tests. */
    public int listenerCount() {
        return listeners.size();
    }
}
