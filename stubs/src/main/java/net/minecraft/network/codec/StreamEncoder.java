// Stand-in for Minecraft's StreamEncoder.
package net.minecraft.network.codec;

/** Writes a value into a buffer. */
@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buf, T value);
}
