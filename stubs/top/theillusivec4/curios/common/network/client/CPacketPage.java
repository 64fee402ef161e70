package top.theillusivec4.curios.common.network.client;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Curios' CPacketPage: turns the open Curios container's page on the server. */
public record CPacketPage(int windowId, boolean next) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CPacketPage> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("curios", "page"));
    /**
     * Sends both fields as one text line, where Curios writes an int and a boolean.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CPacketPage> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeUtf(payload.windowId() + " " + payload.next(), 64),
            buf -> {
                String[] parts = buf.readUtf(64).split(" ");
                return new CPacketPage(Integer.parseInt(parts[0]), Boolean.parseBoolean(parts[1]));
            });

    @Override
    public CustomPacketPayload.Type<CPacketPage> type() {
        return TYPE;
    }
}
