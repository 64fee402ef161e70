/*
 * A request carrying no data: the codec writes one empty string and reads it back, and
 * sendToServer sends a new payload.
 */
package org.crypticdev.stextras.net.C2S;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Stand-in for SlimeThroneExtras' OpenPrestigeScreenPacket: the client asks for the prestige screen; the server
 * answers with the soul level thresholds (handled by {@code STExtrasStandIn}).
 */
public record OpenPrestigeScreenPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OpenPrestigeScreenPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "open_prestige_screen"));
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenPrestigeScreenPacket> STREAM_CODEC =
            StreamCodec.ofMember((payload, buf) -> buf.writeUtf("", 1), buf -> {
                buf.readUtf(1);
                return new OpenPrestigeScreenPacket();
            });

    public static void sendToServer() {
        PacketDistributor.sendToServer(new OpenPrestigeScreenPacket());
    }

    @Override
    public CustomPacketPayload.Type<OpenPrestigeScreenPacket> type() {
        return TYPE;
    }
}
