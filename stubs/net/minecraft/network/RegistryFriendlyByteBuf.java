package net.minecraft.network;

/** Stand-in for net.minecraft.network.RegistryFriendlyByteBuf: skeleton, to be filled from the callers. */
public class RegistryFriendlyByteBuf {
}
