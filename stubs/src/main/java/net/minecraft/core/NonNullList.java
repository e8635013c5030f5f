// Stand-in for Minecraft's NonNullList.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/** A list that never holds null; fixed-size lists fill with a default value. */
public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;
    private final E defaultValue;

    protected NonNullList(List<E> list, E defaultValue) {
        this.list = list;
        this.defaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> withSize(int size, E defaultValue) {
        Objects.requireNonNull(defaultValue);
        Object[] values = new Object[size];
        Arrays.fill(values, defaultValue);
        return new NonNullList<>(Arrays.asList((E[]) values), defaultValue);
    }

    @Override
    public E get(int index) { return list.get(index); }

    @Override
    public E set(int index, E value) { return list.set(index, Objects.requireNonNull(value)); }

    @Override
    public void add(int index, E value) { list.add(index, Objects.requireNonNull(value)); }

    @Override
    public E remove(int index) { return list.remove(index); }

    @Override
    public int size() { return list.size(); }

    @Override
    public void clear() {
        // Always refills with the default; Minecraft's clear empties a list whose default is null,
        // where this set would throw.
        for (int i = 0; i < size(); i++) set(i, defaultValue);
    }
}
