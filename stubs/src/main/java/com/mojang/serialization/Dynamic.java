// Stand-in for Mojang's serialization library (DataFixerUpper): Dynamic, a value together with its DynamicOps.
package com.mojang.serialization;

public class Dynamic<T> {
    private final T value;

    public Dynamic(DynamicOps<T> ops, T value) {
        this.value = value == null ? ops.empty() : value;
    }

    public T getValue() { return value; }
}
