package net.minecraft.client.multiplayer;

/** Stand-in for net.minecraft.client.multiplayer.ClientPacketListener: skeleton, to be filled from the callers. */
public class ClientPacketListener {
}
