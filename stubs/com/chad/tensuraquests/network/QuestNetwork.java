package com.chad.tensuraquests.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.chad.tensuraquests.client.QuestClient;
import com.chad.tensuraquests.model.QuestBook;
import com.chad.tensuraquests.model.QuestSnapshot;
import com.google.gson.Gson;

import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for TensuraQuests' QuestNetwork: the client's requests ({@code track}, {@code claim}) go to the server,
 * which keeps each player's quest state by UUID, applies the request and sends the new snapshot back to
 * {@link QuestClient#state}. Stand-in-internal: {@link #init(IEventBus)} (the launcher, with the mod bus, when the
 * world file lists {@code tensura_quests}) and {@link #setState} (a player's quest state, as the server's login sync
 * would send it).
 */
public final class QuestNetwork {
    private static final Gson JSON = new Gson();
    private static final Map<UUID, QuestSnapshot> SERVER = new ConcurrentHashMap<>();

    private QuestNetwork() {
    }

    /** Asks the server to do something to a quest: "track" (an empty quest clears it) or "claim". */
    public static void request(String action, String quest, String extra) {
        PacketDistributor.sendToServer(new Request(action, quest == null ? "" : quest, extra == null ? "" : extra));
    }

    /** Sets a player's quest state on the server; the client player with that UUID receives it at once. */
    public static void setState(UUID player, QuestSnapshot state) {
        SERVER.put(player, state);
        var client = Minecraft.getInstance().player;
        if (client != null && client.getUUID().equals(player)) QuestClient.state = state;
    }

    public static QuestSnapshot serverState(UUID player) {
        return SERVER.get(player);
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            var registrar = event.registrar("tensuraquests");
            registrar.playToServer(Request.TYPE, Request.STREAM_CODEC, QuestNetwork::onServer);
            registrar.playToClient(Sync.TYPE, Sync.STREAM_CODEC,
                    (Sync payload, IPayloadContext context) -> QuestClient.state = payload.state());
        });
    }

    private static void onServer(Request request, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        QuestSnapshot state = SERVER.get(player.getUUID());
        if (state == null || state.book() == null) return;
        QuestSnapshot next = apply(state, request);
        SERVER.put(player.getUUID(), next);
        PacketDistributor.sendToPlayer(player, new Sync(next));
    }

    /** The server's answer to one request. */
    static QuestSnapshot apply(QuestSnapshot state, Request request) {
        QuestBook.Quest quest = state.book().quest(request.quest());
        switch (request.action()) {
            case "track" -> {
                if (request.quest().isEmpty()) {
                    return new QuestSnapshot(state.book(), state.progress(), "", "Tracking cleared");
                }
                if (quest == null) return message(state, "Unknown quest: " + request.quest());
                return new QuestSnapshot(state.book(), state.progress(), quest.id(), "Tracking: " + quest.title());
            }
            case "claim" -> {
                if (quest == null) return message(state, "Unknown quest: " + request.quest());
                QuestSnapshot.Progress progress = state.progress().get(quest.id());
                boolean claimable = progress != null
                        && (progress.rewardAvailable() || progress.completed() && !progress.claimed());
                if (!claimable) return message(state, "Nothing to claim: " + quest.title());
                Map<String, QuestSnapshot.Progress> all = new HashMap<>(state.progress());
                all.put(quest.id(), new QuestSnapshot.Progress(progress.counts(), progress.unlocked(), progress.ready(),
                        progress.completed(), true, 0, progress.completedAt()));
                return new QuestSnapshot(state.book(), all, state.tracked(), "Quest rewards claimed: " + quest.title());
            }
            default -> {
                return message(state, "Unknown request: " + request.action());
            }
        }
    }

    private static QuestSnapshot message(QuestSnapshot state, String message) {
        return new QuestSnapshot(state.book(), state.progress(), state.tracked(), message);
    }

    /** A client request. */
    public record Request(String action, String quest, String extra) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensuraquests", "request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> buf.writeUtf(JSON.toJson(payload), 32767),
                buf -> JSON.fromJson(buf.readUtf(32767), Request.class));

        @Override
        public CustomPacketPayload.Type<Request> type() {
            return TYPE;
        }
    }

    /** The server's snapshot for the client. */
    public record Sync(QuestSnapshot state) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Sync> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("tensuraquests", "sync"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Sync> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> buf.writeUtf(JSON.toJson(payload.state()), 1 << 20),
                buf -> new Sync(JSON.fromJson(buf.readUtf(1 << 20), QuestSnapshot.class)));

        @Override
        public CustomPacketPayload.Type<Sync> type() {
            return TYPE;
        }
    }
}
