/*
 * A request naming one skill, whose id the codec writes as a resource location; sendToServer sends
 * it to the server.
 */
package org.crypticdev.stextras.net.C2S;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Stand-in for SlimeThroneExtras' SkillLockPacket: locks a skill of the sending player (handled by {@code STExtrasStandIn}). */
public record SkillLockPacket(ResourceLocation skill) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillLockPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "skill_lock"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillLockPacket> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeResourceLocation(payload.skill()),
            buf -> new SkillLockPacket(buf.readResourceLocation()));

    public static void sendToServer(ResourceLocation skill) {
        PacketDistributor.sendToServer(new SkillLockPacket(skill));
    }

    @Override
    public CustomPacketPayload.Type<SkillLockPacket> type() {
        return TYPE;
    }
}
