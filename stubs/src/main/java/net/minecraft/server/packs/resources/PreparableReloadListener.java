// Stand-in for Minecraft's PreparableReloadListener.
package net.minecraft.server.packs.resources;

/** Something that reloads from the resources when the server starts or reloads. */
public interface PreparableReloadListener {
    /** Runs the reload now (the stand-in has no background preparation). */
    void reload(ResourceManager manager);
}
