package net.minecraft.util.profiling;

/** Stand-in for net.minecraft.util.profiling.ProfilerFiller: skeleton, to be filled from the callers. */
public class ProfilerFiller {
}
