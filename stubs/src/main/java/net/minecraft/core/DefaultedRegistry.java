// Stand-in for Minecraft's DefaultedRegistry.
package net.minecraft.core;

/** A registry that answers unknown ids with its default entry. */
public interface DefaultedRegistry<T> extends Registry<T> {
}
