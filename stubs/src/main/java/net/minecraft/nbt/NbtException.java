// Stand-in for Minecraft's NbtException.
package net.minecraft.nbt;

/** A tag could not be read. */
public class NbtException extends RuntimeException {
    public NbtException(String message) {
        super(message);
    }
}
