package net.minecraft.network.protocol.common.custom;

/** Stand-in for net.minecraft.network.protocol.common.custom.CustomPacketPayload: skeleton, to be filled from the callers. */
public interface CustomPacketPayload {
}
