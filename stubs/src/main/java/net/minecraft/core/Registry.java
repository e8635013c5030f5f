// Stand-in for Minecraft's Registry.
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** Entries by id, with their holders and tags. The one implementation is {@link MappedRegistry}. */
public interface Registry<T> extends IdMap<T>, HolderLookup.RegistryLookup<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    Identifier getKey(T value);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    default Optional<T> getOptional(Identifier id) { return Optional.ofNullable(getValue(id)); }

    default Optional<T> getOptional(ResourceKey<T> key) { return Optional.ofNullable(getValue(key)); }

    boolean containsKey(Identifier id);

    default boolean containsKey(ResourceKey<T> key) { return containsKey(key.identifier()); }

    Optional<Holder.Reference<T>> get(Identifier id);

    Set<Identifier> keySet();

    Stream<T> stream();

    Holder<T> wrapAsHolder(T value);

    /** Sets a tag's members (entry ids); the data loader fills tags this way. */
    void bindTag(TagKey<T> tag, Collection<Identifier> members);

    boolean isInTag(TagKey<T> tag, Identifier id);

    <V extends T> V registerValue(ResourceKey<T> key, V value);

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return registry.registerValue(key, value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        registry.registerValue(key, value);
        return registry.getOrThrow(key);
    }

    static <V, T extends V> T register(Registry<? super T> registry, Identifier id, T value) {
        return registerId(registry, id, value);
    }

    static <V, T extends V> T register(Registry<? super T> registry, String id, T value) {
        return registerId(registry, Identifier.parse(id), value);
    }

    @SuppressWarnings("unchecked")
    private static <V, T> T registerId(Registry<V> registry, Identifier id, T value) {
        return (T) registry.registerValue(ResourceKey.create(registry.key(), id), (V) value);
    }
}
