package net.minecraft.client;

/** Stand-in for net.minecraft.client.OptionInstance: skeleton, to be filled from the callers. */
public class OptionInstance {
}
