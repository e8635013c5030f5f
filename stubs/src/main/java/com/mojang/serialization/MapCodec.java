// Stand-in for Mojang's serialization library (DataFixerUpper): MapCodec, encodes a value as some fields of a map.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Decoding reads from a plain Map keyed by strings and encoding writes into one. The library's
 * MapCodec instead reads a MapLike and writes through a RecordBuilder.
 */
public abstract class MapCodec<A> {
    /** Reads this value from the fields of a map (the map may hold other fields too). */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Writes this value's fields into the map and returns it. */
    public abstract <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into);

    public static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) { return DataResult.success(value); }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) { return DataResult.success(into); }
        };
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<S> decode(DynamicOps<T> ops, Map<String, T> input) { return self.decode(ops, input).map(to); }

            public <T> DataResult<Map<String, T>> encode(S input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encode(from.apply(input), ops, into);
            }
        };
    }

    /** This value as a whole map. */
    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(m -> toMap(ops, m));
            }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                return readMap(ops, input).flatMap(m -> self.decode(ops, m)).map(a -> Pair.of(a, input));
            }
        };
    }

    static <T> T toMap(DynamicOps<T> ops, Map<String, T> fields) {
        return ops.createMap(fields.entrySet().stream().map(e -> Pair.of(ops.createString(e.getKey()), e.getValue())));
    }

    static <T> DataResult<Map<String, T>> readMap(DynamicOps<T> ops, T input) {
        return ops.getMapValues(input).flatMap(stream -> {
            Map<String, T> out = new LinkedHashMap<>();
            StringBuilder bad = new StringBuilder();
            stream.forEach(p -> ops.getStringValue(p.getFirst())
                    .ifSuccess(k -> out.put(k, p.getSecond()))
                    .ifError(e -> bad.append(e.message())));
            return bad.isEmpty() ? DataResult.success(out) : DataResult.error(() -> "Bad map key: " + bad, out);
        });
    }
}
