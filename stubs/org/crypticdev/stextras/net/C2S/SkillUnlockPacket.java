/*
 * A request naming one skill to unlock; the codec writes its id as a resource location, and
 * sendToServer sends it.
 */
package org.crypticdev.stextras.net.C2S;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/** Stand-in for SlimeThroneExtras' SkillUnlockPacket: unlocks a skill of the sending player (handled by {@code STExtrasStandIn}). */
public record SkillUnlockPacket(ResourceLocation skill) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SkillUnlockPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("stextras", "skill_unlock"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SkillUnlockPacket> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> buf.writeResourceLocation(payload.skill()),
            buf -> new SkillUnlockPacket(buf.readResourceLocation()));

    public static void sendToServer(ResourceLocation skill) {
        PacketDistributor.sendToServer(new SkillUnlockPacket(skill));
    }

    @Override
    public CustomPacketPayload.Type<SkillUnlockPacket> type() {
        return TYPE;
    }
}
