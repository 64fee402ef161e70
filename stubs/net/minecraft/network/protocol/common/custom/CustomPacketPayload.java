package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.network.protocol.common.custom.CustomPacketPayload: a mod's packet payload. */
public interface CustomPacketPayload {
    Type<? extends CustomPacketPayload> type();

    static <T extends CustomPacketPayload> Type<T> createType(String id) {
        return new Type<>(ResourceLocation.withDefaultNamespace(id));
    }

    /** A payload kind, by id. */
    record Type<T extends CustomPacketPayload>(ResourceLocation id) {
    }

    /** A payload kind with its codec. */
    record TypeAndCodec<B, T extends CustomPacketPayload>(Type<T> type, StreamCodec<B, T> codec) {
    }
}
