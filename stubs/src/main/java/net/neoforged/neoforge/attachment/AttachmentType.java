// Stand-in for NeoForge's AttachmentType: its values are kept here, by holder (not persisted).
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Supplier;

import org.jspecify.annotations.Nullable;

public final class AttachmentType<T> {
    private final Map<Object, T> values = Collections.synchronizedMap(new WeakHashMap<>());

    private AttachmentType() {}

    /** The default value is only read by getData, which the stand-in does not offer. */
    public static <T> Builder<T> builder(Supplier<T> defaultValue) {
        return new Builder<>();
    }

    @Nullable T get(Object holder) {
        return values.get(holder);
    }

    /** A null value removes it; returns the previous value. */
    @Nullable T set(Object holder, @Nullable T value) {
        return value == null ? values.remove(holder) : values.put(holder, value);
    }

    boolean has(Object holder) {
        return values.containsKey(holder);
    }

    /** The stand-in keeps attachments in memory only, so a serializer is accepted and not used. */
    public static final class Builder<T> {
        private Builder() {}

        public Builder<T> serialize(MapCodec<T> codec) {
            return this;
        }

        public AttachmentType<T> build() {
            return new AttachmentType<>();
        }
    }
}
