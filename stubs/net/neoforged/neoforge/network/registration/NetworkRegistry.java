package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the payload
 * handlers registered through {@link PayloadRegistrar}, by payload type, one map per receiving side.
 */
public final class NetworkRegistry {
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> SERVER = new LinkedHashMap<>();
    private static final Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> CLIENT = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    static synchronized void registerServerbound(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        // A second registration of a type silently replaces the first; NeoForge rejects duplicate
        // payload types.
        SERVER.put(type, handler);
    }

    static synchronized void registerClientbound(CustomPacketPayload.Type<?> type, IPayloadHandler<?> handler) {
        CLIENT.put(type, handler);
    }

    /** Stand-in-internal: the server-side handler of a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> IPayloadHandler<T> serverHandler(
            CustomPacketPayload.Type<T> type) {
        return (IPayloadHandler<T>) SERVER.get(type);
    }

    /** Stand-in-internal: the client-side handler of a payload type, or null. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends CustomPacketPayload> IPayloadHandler<T> clientHandler(
            CustomPacketPayload.Type<T> type) {
        return (IPayloadHandler<T>) CLIENT.get(type);
    }

    /** Stand-in-internal: every server-side handler by payload type. */
    public static synchronized Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> serverHandlers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(SERVER));
    }

    /** Stand-in-internal: every client-side handler by payload type. */
    public static synchronized Map<CustomPacketPayload.Type<?>, IPayloadHandler<?>> clientHandlers() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(CLIENT));
    }

    /** Stand-in-internal: forgets every handler. */
    public static synchronized void clear() {
        SERVER.clear();
        CLIENT.clear();
    }
}
