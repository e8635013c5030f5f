// Stand-in for Minecraft's RegistryAccess.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

/** All registries, looked up by their keys. */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** The registries held by a registry of registries (such as BuiltInRegistries.REGISTRY). */
    @SuppressWarnings("unchecked")
    static RegistryAccess fromRegistryOfRegistries(Registry<? extends Registry<?>> registries) {
        return new RegistryAccess() {
            @Override
            public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
                return Optional.ofNullable((Registry<E>) registries.getValue(key.identifier()));
            }
        };
    }
}
