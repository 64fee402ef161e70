package com.johnadmin.elitetensura.network.packet.c2s;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Elite Tensura's RequestTitleDataPacket: the client asks for its titles; the server answers with a
 * {@code SyncTitleDataPacket} (handled by {@code EliteTensuraStandIn}).
 */
public record RequestTitleDataPacket() implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<RequestTitleDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elitetensura", "request_title_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, RequestTitleDataPacket> STREAM_CODEC =
            StreamCodec.ofMember((payload, buf) -> buf.writeUtf("", 1), buf -> {
                buf.readUtf(1);
                return new RequestTitleDataPacket();
            });

    @Override
    public CustomPacketPayload.Type<RequestTitleDataPacket> type() {
        return TYPE;
    }
}
