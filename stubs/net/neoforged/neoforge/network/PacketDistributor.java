package net.neoforged.neoforge.network;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor: sends payloads. Client
 * and integrated server share the JVM, so a payload is handed, synchronously and as the same
 * object, to the handler the other side registered: to the server as the first player of
 * {@code Minecraft.getInstance().getSingleplayerServer()}, to the client as
 * {@code Minecraft.getInstance().player}. Without a server, a client player or a handler the
 * payload is dropped.
 */
public final class PacketDistributor {
    private static final Logger LOG = LoggerFactory.getLogger("PacketDistributor");

    private PacketDistributor() {
    }

    private record Context(Player player, boolean onServer) implements IPayloadContext {
        @Override
        public void reply(CustomPacketPayload payload) {
            if (onServer) {
                sendToPlayer((ServerPlayer) player, payload);
            } else {
                sendToServer(payload);
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToServer(payload);
        for (CustomPacketPayload more : payloads) deliverToServer(more);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToClient(player, payload);
        for (CustomPacketPayload more : payloads) deliverToClient(player, more);
    }

    /** Every player of the integrated server: here, the one client. */
    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        deliverToClient(null, payload);
        for (CustomPacketPayload more : payloads) deliverToClient(null, more);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverToServer(CustomPacketPayload payload) {
        IPayloadHandler handler = NetworkRegistry.serverHandler((CustomPacketPayload.Type) payload.type());
        if (handler == null) {
            LOG.warn("No server handler for payload {}; dropped", payload.type());
            return;
        }
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        if (server == null) return;
        List<ServerPlayer> players = server.getPlayerList().getPlayers();
        if (players.isEmpty()) return;
        // The sender is always the first listed player, not necessarily the client that sent it;
        // NeoForge reports the real sender.
        handler.handle(payload, new Context(players.getFirst(), true));
    }

    /** {@code target} null: whatever client player there is. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverToClient(ServerPlayer target, CustomPacketPayload payload) {
        IPayloadHandler handler = NetworkRegistry.clientHandler((CustomPacketPayload.Type) payload.type());
        if (handler == null) {
            LOG.warn("No client handler for payload {}; dropped", payload.type());
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        if (target != null && !target.getUUID().equals(player.getUUID())) return;
        handler.handle(payload, new Context(player, false));
    }
}
