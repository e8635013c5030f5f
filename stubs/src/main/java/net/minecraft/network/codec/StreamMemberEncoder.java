// Stand-in for Minecraft's StreamMemberEncoder.
package net.minecraft.network.codec;

/** Writes a value into a buffer, value first (for instance methods such as {@code Foo::write}). */
@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
