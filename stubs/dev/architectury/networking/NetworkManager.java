package dev.architectury.networking;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Stand-in for Architectury's dev.architectury.networking.NetworkManager: payload receivers and
 * sending. As on NeoForge, a receiver is registered as a NeoForge payload handler, so payloads go
 * the same in-JVM way as {@link PacketDistributor}'s: {@code sendToServer} hands the payload to the
 * C2S receiver with the integrated server's player, {@code sendToPlayer} to the S2C receiver with
 * the client player; {@code queue} runs its task at once.
 */
public final class NetworkManager {
    private NetworkManager() {
    }

    public enum Side {
        S2C,
        C2S
    }

    @FunctionalInterface
    public interface NetworkReceiver<T> {
        void receive(T value, PacketContext context);
    }

    public interface PacketContext {
        Player getPlayer();

        void queue(Runnable runnable);
    }

    public static <T extends CustomPacketPayload> void registerReceiver(Side side, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, NetworkReceiver<T> receiver) {
        IPayloadHandler<T> handler = (payload, context) -> receiver.receive(payload, wrap(context));
        PayloadRegistrar registrar = new PayloadRegistrar("architectury");
        if (side == Side.C2S) {
            registrar.playToServer(type, codec, handler);
        } else {
            registrar.playToClient(type, codec, handler);
        }
    }

    private static PacketContext wrap(IPayloadContext context) {
        return new PacketContext() {
            @Override
            public Player getPlayer() {
                return context.player();
            }

            @Override
            public void queue(Runnable runnable) {
                // Runs on the calling thread before queue returns, unlike Architectury, which
                // hands the task to the game thread.
                runnable.run();
            }
        };
    }

    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    public static void sendToPlayers(Iterable<ServerPlayer> players, CustomPacketPayload payload) {
        for (ServerPlayer player : players) PacketDistributor.sendToPlayer(player, payload);
    }
}
