package top.theillusivec4.curios.common.network.client;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Curios' CPacketToggleCosmetics: switches the open Curios container between its slot sets. */
public record CPacketToggleCosmetics(int windowId) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CPacketToggleCosmetics> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("curios", "toggle_cosmetics"));
    /**
     * Sends the window id as text, where Curios writes it as an int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CPacketToggleCosmetics> STREAM_CODEC =
            StreamCodec.ofMember((payload, buf) -> buf.writeUtf(Integer.toString(payload.windowId()), 16),
                    buf -> new CPacketToggleCosmetics(Integer.parseInt(buf.readUtf(16))));

    @Override
    public CustomPacketPayload.Type<CPacketToggleCosmetics> type() {
        return TYPE;
    }
}
