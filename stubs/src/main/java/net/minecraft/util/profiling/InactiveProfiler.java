// Stand-in for Minecraft's InactiveProfiler.
package net.minecraft.util.profiling;

/** A profiler that records nothing. */
public enum InactiveProfiler implements ProfilerFiller {
    INSTANCE
}
