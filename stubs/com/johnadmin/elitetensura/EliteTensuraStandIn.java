package com.johnadmin.elitetensura;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.johnadmin.elitetensura.client.screen.codex.TitlesTab;
import com.johnadmin.elitetensura.network.packet.c2s.RequestTitleDataPacket;
import com.johnadmin.elitetensura.network.packet.s2c.SyncTitleDataPacket;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in-internal part of Elite Tensura (not its API): each player's titles on the server, keyed by UUID, and the
 * payload handlers. The launcher calls {@link #init(IEventBus)} with the mod bus when the world file lists
 * {@code elitetensura}, and {@link #setTitles} to give a player titles.
 */
public final class EliteTensuraStandIn {
    private static final Map<UUID, List<SyncTitleDataPacket.TitleEntry>> TITLES = new ConcurrentHashMap<>();

    private EliteTensuraStandIn() {
    }

    public static void setTitles(UUID player, List<SyncTitleDataPacket.TitleEntry> titles) {
        TITLES.put(player, List.copyOf(titles));
    }

    public static List<SyncTitleDataPacket.TitleEntry> titles(UUID player) {
        return TITLES.getOrDefault(player, List.of());
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            var registrar = event.registrar("elitetensura");
            registrar.playToServer(RequestTitleDataPacket.TYPE, RequestTitleDataPacket.STREAM_CODEC,
                    (RequestTitleDataPacket payload, IPayloadContext context) -> {
                        if (context.player() instanceof ServerPlayer player) {
                            PacketDistributor.sendToPlayer(player, new SyncTitleDataPacket(titles(player.getUUID())));
                        }
                    });
            registrar.playToClient(SyncTitleDataPacket.TYPE, SyncTitleDataPacket.STREAM_CODEC,
                    (SyncTitleDataPacket payload, IPayloadContext context) -> TitlesTab.State.a = List.copyOf(payload.entries()));
        });
    }
}
