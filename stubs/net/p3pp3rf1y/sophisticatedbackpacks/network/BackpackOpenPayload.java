/*
 * Sends all three fields as one newline-joined string. The split limit of -1 keeps an empty
 * identifier, so slot 3, identifier "" and handler main travel as "3\n\nmain".
 */
package net.p3pp3rf1y.sophisticatedbackpacks.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Sophisticated Backpacks' BackpackOpenPayload: asks the server to open the backpack in a slot of an
 * inventory handler. Handled by {@code BackpacksStandIn}.
 */
public record BackpackOpenPayload(int slotIndex, String identifier, String handlerName) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<BackpackOpenPayload> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "backpack_open"));
    public static final StreamCodec<RegistryFriendlyByteBuf, BackpackOpenPayload> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeUtf(payload.slotIndex() + "\n" + payload.identifier() + "\n" + payload.handlerName(), 32767),
            buf -> {
                String[] parts = buf.readUtf(32767).split("\n", -1);
                return new BackpackOpenPayload(Integer.parseInt(parts[0]), parts[1], parts[2]);
            });

    @Override
    public CustomPacketPayload.Type<BackpackOpenPayload> type() {
        return TYPE;
    }
}
