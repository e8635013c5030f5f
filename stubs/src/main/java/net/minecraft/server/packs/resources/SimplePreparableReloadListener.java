// Stand-in for Minecraft's SimplePreparableReloadListener.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.util.profiling.ProfilerFiller;

/** Prepares a value from the resources, then applies it. */
public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public void reload(ResourceManager manager) {
        ProfilerFiller profiler = InactiveProfiler.INSTANCE;
        // Apply follows prepare at once on this thread. The game waits at a reload barrier between
        // the two steps.
        apply(prepare(manager, profiler), manager, profiler);
    }
}
