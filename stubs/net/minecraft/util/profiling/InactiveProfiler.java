package net.minecraft.util.profiling;

/** Stand-in for Minecraft's net.minecraft.util.profiling.InactiveProfiler: the profiler that records nothing. */
public final class InactiveProfiler implements ProfilerFiller {
    public static final InactiveProfiler INSTANCE = new InactiveProfiler();

    private InactiveProfiler() {
    }
}
