package net.minecraft.server;

/** Stand-in for net.minecraft.server.MinecraftServer: skeleton, to be filled from the callers. */
public class MinecraftServer {
}
