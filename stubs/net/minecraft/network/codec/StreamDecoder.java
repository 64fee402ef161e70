package net.minecraft.network.codec;

/** Stand-in for Minecraft's net.minecraft.network.codec.StreamDecoder: reads a value from a buffer. */
@FunctionalInterface
public interface StreamDecoder<I, T> {
    T decode(I buffer);
}
