package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** Stand-in for Minecraft's net.minecraft.network.protocol.Packet: a game packet for a listener. */
public interface Packet<T extends PacketListener> {
    /**
     * Does nothing in this stub; Minecraft's handle is abstract.
     */
    default void handle(T listener) {
    }
}
