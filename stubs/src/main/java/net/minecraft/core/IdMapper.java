// Stand-in for Minecraft's IdMapper.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Hands out ids in the order values are added. */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> ids = new IdentityHashMap<>();
    private final List<T> values = new ArrayList<>();

    public void add(T value) {
        // Adding a value twice keeps its first id here; Minecraft's add maps it again under the
        // next id.
        if (!ids.containsKey(value)) {
            ids.put(value, values.size());
            values.add(value);
        }
    }

    @Override
    public int getId(T value) { return ids.getOrDefault(value, DEFAULT); }

    @Override
    public T byId(int id) { return id >= 0 && id < values.size() ? values.get(id) : null; }

    @Override
    public int size() { return values.size(); }

    @Override
    public Iterator<T> iterator() { return values.iterator(); }
}
