package net.minecraft.client;

/** Stand-in for net.minecraft.client.Minecraft: skeleton, to be filled from the callers. */
public class Minecraft {
}
