package net.minecraft.client;

/** Stand-in for net.minecraft.client.KeyMapping: skeleton, to be filled from the callers. */
public class KeyMapping {
}
