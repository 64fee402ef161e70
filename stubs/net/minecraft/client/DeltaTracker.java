package net.minecraft.client;

/** Stand-in for net.minecraft.client.DeltaTracker: skeleton, to be filled from the callers. */
public class DeltaTracker {
}
