package net.minecraft.stats;

/** Stand-in for net.minecraft.stats.StatType: skeleton, to be filled from the callers. */
public class StatType {
}
