/*
 * Registers two key mappings and a client tick listener that turns their presses into the prestige
 * and skill-lock screens. It also registers the skill lock and unlock handlers and the prestige
 * request. A press of the prestige key sends that request, and the server answers with its soul
 * grade level thresholds for STExtarsStorage.Player.acceptSoulGradeLevelSync.
 */
package org.crypticdev.stextras;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.crypticdev.stextras.client.screen.STPrestigeScreens;
import org.crypticdev.stextras.client.screen.STSkillLockScreen;
import org.crypticdev.stextras.handler.HandleSkillLock;
import org.crypticdev.stextras.net.C2S.OpenPrestigeScreenPacket;
import org.crypticdev.stextras.net.C2S.SkillLockPacket;
import org.crypticdev.stextras.net.C2S.SkillUnlockPacket;
import org.crypticdev.stextras.storage.STExtarsStorage;
import org.lwjgl.glfw.GLFW;

/**
 * Stand-in-internal part of SlimeThroneExtras (not its API): the payload handlers, and the key mappings whose press
 * (client tick) opens the prestige and skill-lock screens. The launcher calls
 * {@link #init(IEventBus)} with the mod bus when the world file lists {@code stextras}. Player data goes in through
 * {@code STExtarsStorage.of(uuid)}, quests through {@code QuestRegistry.INSTANCE.register}, race rewards through
 * {@code RacePrestigeMetadataRegistry.INSTANCE.register}, config through {@code STExtarsStorage.Player.CONFIG_*}.
 */
public final class STExtrasStandIn {
    public static final KeyMapping PRESTIGE = new KeyMapping("key.stextras.prestige", GLFW.GLFW_KEY_P, "key.categories.stextras");
    public static final KeyMapping SKILL_LOCK = new KeyMapping("key.stextras.skill_lock", GLFW.GLFW_KEY_L, "key.categories.stextras");

    private STExtrasStandIn() {
    }

    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterKeyMappingsEvent event) -> {
            event.register(PRESTIGE);
            event.register(SKILL_LOCK);
        });
        NeoForge.EVENT_BUS.addListener((final ClientTickEvent.Post event) -> {
            Minecraft minecraft = Minecraft.getInstance();
            while (PRESTIGE.consumeClick()) {
                // Uses continue, not break, so presses made while a screen is open or before a
                // player exists are still drained.
                if (minecraft.player == null || minecraft.screen != null) continue;
                OpenPrestigeScreenPacket.sendToServer();
                minecraft.setScreen(new STPrestigeScreens());
            }
            while (SKILL_LOCK.consumeClick()) {
                if (minecraft.player != null && minecraft.screen == null) minecraft.setScreen(new STSkillLockScreen());
            }
        });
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
                    // Skips empty parts because splitting "" gives one empty part: an empty list
                    // round-trips as "", [10, 20] as "10,20".
                    for (String part : buf.readUtf(32767).split(",")) if (!part.isEmpty()) levels.add(Integer.parseInt(part));
                    return new SoulGradeLevelSync(levels);
                });

        @Override
        public CustomPacketPayload.Type<SoulGradeLevelSync> type() {
            return TYPE;
        }
    }
}
