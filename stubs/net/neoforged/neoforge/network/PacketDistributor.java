package net.neoforged.neoforge.network;

/** Stand-in for net.neoforged.neoforge.network.PacketDistributor: skeleton, to be filled from the callers. */
public class PacketDistributor {
}
