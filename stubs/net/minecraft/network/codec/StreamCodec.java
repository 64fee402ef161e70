package net.minecraft.network.codec;

/** Stand-in for net.minecraft.network.codec.StreamCodec: skeleton, to be filled from the callers. */
public class StreamCodec {
}
