// Stand-in for Minecraft's ProfilerFiller.
package net.minecraft.util.profiling;

/** Where timing of named sections would be recorded; the stand-in records none. */
public interface ProfilerFiller {
}
