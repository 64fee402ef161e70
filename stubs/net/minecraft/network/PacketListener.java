package net.minecraft.network;

/** Stand-in for Minecraft's net.minecraft.network.PacketListener: handles packets of one protocol side. */
public interface PacketListener {
}
