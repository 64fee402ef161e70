package net.minecraft.server.level;

/** Stand-in for net.minecraft.server.level.ServerLevel: skeleton, to be filled from the callers. */
public class ServerLevel {
}
