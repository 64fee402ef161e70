package org.crypticdev.stextras;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.crypticdev.stextras.handler.HandleSkillLock;
import org.crypticdev.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.crypticdev.stextras.net.C2S.SkillLockPacket;
import org.crypticdev.stextras.net.C2S.SkillUnlockPacket;
import org.crypticdev.stextras.storage.STExtarsStorage;

/**
 * Stand-in-internal part of SlimeThroneExtras (not its API): the payload handlers. The launcher calls
 * {@link #init(IEventBus)} with the mod bus when the world file lists {@code stextras}. Player data goes in through
 * {@code STExtarsStorage.of(uuid)}, quests through {@code QuestRegistry.INSTANCE.register}, race rewards through
 * {@code RacePrestigeMetadataRegistry.INSTANCE.register}, config through {@code STExtarsStorage.Player.CONFIG_*}.
 */
public final class STExtrasStandIn {
    private STExtrasStandIn() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            var registrar = event.registrar("stextras");
            registrar.playToServer(SkillLockPacket.TYPE, SkillLockPacket.STREAM_CODEC, (SkillLockPacket payload, IPayloadContext context) -> {
                if (context.player() instanceof ServerPlayer player) {
                    HandleSkillLock.lock(STExtarsStorage.of(player.getUUID()), payload.skill());
                }
            });
            registrar.playToServer(SkillUnlockPacket.TYPE, SkillUnlockPacket.STREAM_CODEC, (SkillUnlockPacket payload, IPayloadContext context) -> {
                if (context.player() instanceof ServerPlayer player) {
                    HandleSkillLock.unlock(STExtarsStorage.of(player.getUUID()), payload.skill());
                }
            });
            registrar.playToServer(OpenPrestigeScreenPacket.TYPE, OpenPrestigeScreenPacket.STREAM_CODEC,
                    (OpenPrestigeScreenPacket payload, IPayloadContext context) -> {
                        if (context.player() instanceof ServerPlayer player) {
                            PacketDistributor.sendToPlayer(player, new SoulGradeLevelSync(
                                    List.copyOf(STExtarsStorage.Player.CONFIG_PRESTIGE.soulGradeLevelThresholds)));
                        }
                    });
            registrar.playToClient(SoulGradeLevelSync.TYPE, SoulGradeLevelSync.STREAM_CODEC,
                    (SoulGradeLevelSync payload, IPayloadContext context) ->
                            STExtarsStorage.Player.acceptSoulGradeLevelSync(payload.levels()));
        });
    }

    /** The server's soul level thresholds, sent when the prestige screen is asked for. */
    public record SoulGradeLevelSync(List<Integer> levels) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SoulGradeLevelSync> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "soul_grade_levels"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SoulGradeLevelSync> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> {
                    StringBuilder text = new StringBuilder();
                    for (Integer level : payload.levels()) text.append(text.isEmpty() ? "" : ",").append(level);
                    buf.writeUtf(text.toString(), 32767);
                },
                buf -> {
                    List<Integer> levels = new ArrayList<>();
                    for (String part : buf.readUtf(32767).split(",")) if (!part.isEmpty()) levels.add(Integer.parseInt(part));
                    return new SoulGradeLevelSync(levels);
                });

        @Override
        public CustomPacketPayload.Type<SoulGradeLevelSync> type() {
            return TYPE;
        }
    }
}
