// Stand-in for Minecraft's IdMap.
package net.minecraft.core;

/** Values numbered by small integer ids. */
public interface IdMap<T> extends Iterable<T> {
    int DEFAULT = -1;

    int getId(T value);

    T byId(int id);

    int size();
}
