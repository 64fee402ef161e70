package net.minecraft.client;

/** Stand-in for net.minecraft.client.Options: skeleton, to be filled from the callers. */
public class Options {
}
