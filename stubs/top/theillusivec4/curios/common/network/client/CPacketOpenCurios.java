package top.theillusivec4.curios.common.network.client;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.CuriosStandIn;

/**
 * Stand-in for Curios' CPacketOpenCurios: the client asks the server to open the Curios screen, handing over the
 * stack it carried. Handled by {@link CuriosStandIn}.
 */
public record CPacketOpenCurios(ItemStack carried) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<CPacketOpenCurios> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("curios", "open_curios"));
    /**
     * Sends only the item id and count, unlike Curios, which sends the full stack.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CPacketOpenCurios> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeUtf(CuriosStandIn.writeStack(payload.carried()), 32767),
            buf -> new CPacketOpenCurios(CuriosStandIn.readStack(buf.readUtf(32767))));

    @Override
    public CustomPacketPayload.Type<CPacketOpenCurios> type() {
        return TYPE;
    }
}
