// Stand-in for Minecraft's MappedRegistry.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/** A registry kept in plain maps, in registration order. */
public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final List<T> byNumber = new ArrayList<>();
    private final Map<Identifier, Set<Identifier>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() { return key; }

    @Override
    public <V extends T> V registerValue(ResourceKey<T> entryKey, V value) {
        // Entries are accepted at any time here; Minecraft's registry throws once it is frozen.
        if (byId.containsKey(entryKey.identifier())) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        Holder.Reference<T> holder = new Holder.Reference<>(this, entryKey, value);
        byId.put(entryKey.identifier(), holder);
        byValue.put(value, holder);
        byNumber.add(value);
        return value;
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = id == null ? null : byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return entryKey == null ? null : getValue(entryKey.identifier());
    }

    @Override
    public Optional<T> getOptional(Identifier id) { return get(id).map(Holder.Reference::value); }

    @Override
    public Optional<T> getOptional(ResourceKey<T> entryKey) { return get(entryKey).map(Holder.Reference::value); }

    @Override
    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) { return Optional.ofNullable(byId.get(id)); }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) { return get(entryKey.identifier()); }

    @Override
    public Stream<Holder.Reference<T>> listElements() { return List.copyOf(byId.values()).stream(); }

    /**
     * Set.copyOf returns a snapshot with no set order, so the registration order of the
     * LinkedHashMap is lost; Minecraft returns a read-only view of its keys.
     */
    @Override
    public Set<Identifier> keySet() { return Set.copyOf(byId.keySet()); }

    @Override
    public Stream<T> stream() { return List.copyOf(byNumber).stream(); }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public void bindTag(TagKey<T> tag, Collection<Identifier> members) {
        tags.put(tag.location(), new LinkedHashSet<>(members));
    }

    @Override
    public boolean isInTag(TagKey<T> tag, Identifier id) {
        Set<Identifier> members = tags.get(tag.location());
        return members != null && members.contains(id);
    }

    /**
     * indexOf compares with equals and scans the list, so it finds a value that is equal to a
     * registered one, while getKey and wrapAsHolder match only the same instance; Minecraft
     * matches ids by identity.
     */
    @Override
    public int getId(T value) { return byNumber.indexOf(value); }

    @Override
    public T byId(int id) { return id >= 0 && id < byNumber.size() ? byNumber.get(id) : null; }

    @Override
    public int size() { return byNumber.size(); }

    @Override
    public Iterator<T> iterator() { return List.copyOf(byNumber).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.identifier() + "]"; }
}
