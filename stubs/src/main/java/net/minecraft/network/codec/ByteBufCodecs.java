// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.IdMap;
import net.minecraft.core.Registry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.Utf8String;
import net.minecraft.network.VarInt;
import net.minecraft.network.VarLong;
import net.minecraft.resources.ResourceKey;

/** Stream codecs for plain values, and the operations that build codecs of lists and optionals. */
public interface ByteBufCodecs {
    int MAX_INITIAL_COLLECTION_SIZE = 65536;

    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(VarInt::write, VarInt::read);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(VarLong::write, VarLong::read);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((buf, text) -> Utf8String.write(buf, text, maxLength), buf -> Utf8String.read(buf, maxLength));
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((buf, value) -> {
            buf.writeBoolean(value.isPresent());
            value.ifPresent(v -> codec.encode(buf, v));
        }, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return list(Integer.MAX_VALUE);
    }

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int maxSize) {
        return codec -> StreamCodec.of((buf, values) -> {
            // Over-limit lists throw IllegalStateException here. Minecraft throws netty's
            // EncoderException on write and DecoderException on read.
            if (values.size() > maxSize) throw new IllegalStateException(values.size() + " elements exceed the limit " + maxSize);
            VarInt.write(buf, values.size());
            for (V v : values) codec.encode(buf, v);
        }, buf -> {
            int size = VarInt.read(buf);
            if (size > maxSize) throw new IllegalStateException(size + " elements exceed the limit " + maxSize);
            List<V> values = new ArrayList<>(Math.min(size, MAX_INITIAL_COLLECTION_SIZE));
            for (int i = 0; i < size; i++) values.add(codec.decode(buf));
            return values;
        });
    }

    /** Sends a value by its number in the id map. */
    static <T> StreamCodec<ByteBuf, T> idMapper(IdMap<T> ids) {
        return StreamCodec.of((buf, value) -> {
            int id = ids.getId(value);
            if (id == IdMap.DEFAULT) throw new IllegalStateException("No id for " + value);
            VarInt.write(buf, id);
        }, buf -> {
            int id = VarInt.read(buf);
            T value = ids.byId(id);
            if (value == null) throw new IllegalStateException("Unknown id " + id);
            return value;
        });
    }

    /** Sends a registry entry by its number in the buffer's registry. */
    static <T> StreamCodec<RegistryFriendlyByteBuf, T> registry(ResourceKey<? extends Registry<T>> key) {
        return StreamCodec.of(
                (buf, value) -> idMapper(buf.registryAccess().<T>lookupOrThrow(key)).encode(buf, value),
                buf -> idMapper(buf.registryAccess().<T>lookupOrThrow(key)).decode(buf));
    }
}
