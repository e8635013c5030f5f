// Stand-in for Minecraft's StringRepresentable.
package net.minecraft.util;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Something with a stable lower-case name for saving. */
public interface StringRepresentable {
    String getSerializedName();

    /** A codec that saves enum constants by their serialized names. */
    static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
        return new EnumCodec<>(values.get());
    }

    /** Saves enum constants by name; {@link #byName} looks them up. */
    final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
        private final Map<String, E> byName = new HashMap<>();
        private final Codec<E> codec;

        EnumCodec(E[] values) {
            for (E value : values) byName.put(value.getSerializedName(), value);
            codec = Codec.STRING.comapFlatMap(name -> {
                E value = byName.get(name);
                return value != null ? DataResult.success(value) : DataResult.error(() -> "Unknown element name: " + name);
            }, StringRepresentable::getSerializedName);
        }

        public E byName(String name) { return byName.get(name); }

        public E byName(String name, E fallback) { return byName.getOrDefault(name, fallback); }

        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) { return codec.encodeStart(ops, input); }

        @Override
        public <T> DataResult<Pair<E, T>> decode(DynamicOps<T> ops, T input) { return codec.decode(ops, input); }
    }
}
