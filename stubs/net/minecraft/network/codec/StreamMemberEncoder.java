package net.minecraft.network.codec;

/** Stand-in for Minecraft's net.minecraft.network.codec.StreamMemberEncoder: a value writing itself to a buffer. */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
