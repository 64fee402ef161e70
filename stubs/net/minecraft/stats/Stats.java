package net.minecraft.stats;

/** Stand-in for net.minecraft.stats.Stats: skeleton, to be filled from the callers. */
public class Stats {
}
