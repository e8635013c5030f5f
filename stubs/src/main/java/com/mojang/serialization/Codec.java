// Stand-in for Mojang's serialization library (DataFixerUpper): Codec, encodes a value into a DynamicOps tree and decodes it back.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Unlike DataFixerUpper's Codec, this interface extends neither Encoder nor Decoder, so a Codec
 * here cannot be passed where either of those types is expected.
 */
public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A codec from two functions (the usual way to write a primitive codec). */
    static <A> Codec<A> of(Encode<A> encoder, Decode<A> decoder) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encoder.encode(ops, input); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                // The second half of the pair is the whole input, while DataFixerUpper's primitive
                // codecs put ops.empty() there as the unread remainder.
                return decoder.decode(ops, input).map(a -> Pair.of(a, input));
            }
        };
    }

    /**
     * Encode and Decode exist only in this stub. DataFixerUpper's Codec.of takes an Encoder and a
     * Decoder instead, and that Decoder returns the value paired with the remaining input rather
     * than the bare value.
     */
    interface Encode<A> { <T> DataResult<T> encode(DynamicOps<T> ops, A input); }

    interface Decode<A> { <T> DataResult<A> decode(DynamicOps<T> ops, T input); }

    Codec<Boolean> BOOL = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Boolean v) { return DataResult.success(ops.createBoolean(v)); }
    }, new Decode<>() {
        public <T> DataResult<Boolean> decode(DynamicOps<T> ops, T in) { return ops.getBooleanValue(in); }
    });
    Codec<Integer> INT = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Integer v) { return DataResult.success(ops.createInt(v)); }
    }, new Decode<>() {
        public <T> DataResult<Integer> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::intValue); }
    });
    Codec<Long> LONG = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Long v) { return DataResult.success(ops.createLong(v)); }
    }, new Decode<>() {
        public <T> DataResult<Long> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::longValue); }
    });
    Codec<Double> DOUBLE = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, Double v) { return DataResult.success(ops.createDouble(v)); }
    }, new Decode<>() {
        public <T> DataResult<Double> decode(DynamicOps<T> ops, T in) { return ops.getNumberValue(in).map(Number::doubleValue); }
    });
    Codec<String> STRING = of(new Encode<>() {
        public <T> DataResult<T> encode(DynamicOps<T> ops, String v) { return DataResult.success(ops.createString(v)); }
    }, new Decode<>() {
        public <T> DataResult<String> decode(DynamicOps<T> ops, T in) { return ops.getStringValue(in); }
    });

    private static <N extends Number & Comparable<N>> Function<N, DataResult<N>> checkRange(N min, N max) {
        return v -> v.compareTo(min) >= 0 && v.compareTo(max) <= 0
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]", v);
    }

    static Codec<Integer> intRange(int min, int max) { return INT.validate(checkRange(min, max)); }

    static Codec<Double> doubleRange(double min, double max) { return DOUBLE.validate(checkRange(min, max)); }

    /** Decodes with primary, else with alternative (converted); always encodes with primary. */
    static <A, B> Codec<A> withAlternative(Codec<A> primary, Codec<B> alternative, Function<B, A> converter) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return primary.encodeStart(ops, input); }

            public <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<A, T>> first = primary.decode(ops, input);
                if (first.isSuccess()) return first;
                DataResult<Pair<A, T>> second = alternative.decode(ops, input).map(p -> Pair.of(converter.apply(p.getFirst()), p.getSecond()));
                if (second.isSuccess()) return second;
                String a = first.error().get().message(), b = second.error().get().message();
                return DataResult.error(() -> "Failed to parse either. First: " + a + "; Second: " + b);
            }
        };
    }

    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Map<K, V> input) {
                List<Pair<T, T>> entries = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                input.forEach((k, v) -> {
                    DataResult<T> key = keyCodec.encodeStart(ops, k), value = valueCodec.encodeStart(ops, v);
                    key.ifError(e -> errors.add(e.message()));
                    value.ifError(e -> errors.add(e.message()));
                    if (key.isSuccess() && value.isSuccess()) entries.add(Pair.of(key.getOrThrow(), value.getOrThrow()));
                });
                T out = ops.createMap(entries.stream());
                return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
            }

            public <T> DataResult<Pair<Map<K, V>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getMapValues(input).flatMap(stream -> {
                    Map<K, V> out = new LinkedHashMap<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(p -> {
                        DataResult<K> key = keyCodec.parse(ops, p.getFirst());
                        DataResult<V> value = valueCodec.parse(ops, p.getSecond());
                        key.ifError(e -> errors.add(e.message()));
                        value.ifError(e -> errors.add(e.message()));
                        if (key.isSuccess() && value.isSuccess()) out.put(key.getOrThrow(), value.getOrThrow());
                    });
                    Pair<Map<K, V>, T> result = Pair.of(Collections.unmodifiableMap(out), input);
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }
        };
    }

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).<A>map(a -> a).flatMap(a -> self.encodeStart(ops, a));
            }

            public <T> DataResult<Pair<S, T>> decode(DynamicOps<T> ops, T input) {
                return self.decode(ops, input).flatMap(p -> to.apply(p.getFirst()).<S>map(s -> s).map(s -> Pair.of(s, p.getSecond())));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    default Codec<List<A>> listOf() { return listOf(0, Integer.MAX_VALUE); }

    default Codec<List<A>> listOf(int min, int max) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                if (input.size() < min || input.size() > max) return DataResult.error(() -> sizeError(input.size(), min, max));
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    r.ifError(e -> errors.add(e.message()));
                    r.result().ifPresent(out::add);
                }
                T list = ops.createList(out.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            public <T> DataResult<Pair<List<A>, T>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> {
                        DataResult<A> r = self.parse(ops, t);
                        r.ifError(e -> errors.add(e.message()));
                        r.result().ifPresent(out::add);
                    });
                    Pair<List<A>, T> result = Pair.of(List.copyOf(out), input);
                    int n = out.size() + errors.size();
                    if (n < min || n > max) return DataResult.error(() -> sizeError(n, min, max));
                    return errors.isEmpty() ? DataResult.success(result) : DataResult.error(() -> String.join("; ", errors), result);
                });
            }
        };
    }

    private static String sizeError(int size, int min, int max) {
        return "List size " + size + " is outside of range [" + min + ":" + max + "]";
    }

    /**
     * Fields are read from and written to a plain Map<String, T> here, while DataFixerUpper's
     * MapCodec decodes from a MapLike<T> and encodes into a RecordBuilder<T>.
     */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> into) {
                return self.encodeStart(ops, input).map(t -> { into.put(name, t); return into; });
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null || value.equals(ops.empty())) return DataResult.success(Optional.empty());
                return self.parse(ops, value).map(Optional::of).mapError(e -> name + ": " + e);
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> into) {
                if (input.isEmpty()) return DataResult.success(into);
                return self.encodeStart(ops, input.get()).map(t -> { into.put(name, t); return into; });
            }
        };
    }

    /** A field that decodes to defaultValue when absent, and is left out when encoding the default. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue),
                a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    /** A codec for a family of types told apart by the value under typeKey, each with its own MapCodec. */
    default <E> Codec<E> dispatch(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        return dispatchMap(typeKey, type, codec).codec();
    }

    @SuppressWarnings("unchecked")
    default <E> MapCodec<E> dispatchMap(String typeKey, Function<? super E, ? extends A> type, Function<? super A, ? extends MapCodec<? extends E>> codec) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<E> decode(DynamicOps<T> ops, Map<String, T> input) {
                T typeValue = input.get(typeKey);
                if (typeValue == null) return DataResult.error(() -> "No key " + typeKey + " in " + input.keySet());
                return self.parse(ops, typeValue).flatMap(t -> {
                    MapCodec<? extends E> c = codec.apply(t);
                    if (c == null) return DataResult.error(() -> "No codec for " + typeKey + " " + t);
                    Map<String, T> rest = new LinkedHashMap<>(input);
                    rest.remove(typeKey);
                    return c.decode(ops, rest).map(e -> (E) e);
                });
            }

            public <T> DataResult<Map<String, T>> encode(E input, DynamicOps<T> ops, Map<String, T> into) {
                A t = type.apply(input);
                MapCodec<E> c = (MapCodec<E>) codec.apply(t);
                if (c == null) return DataResult.error(() -> "No codec for " + typeKey + " " + t);
                return self.encodeStart(ops, t).flatMap(tv -> {
                    into.put(typeKey, tv);
                    return c.encode(input, ops, into);
                });
            }
        };
    }
}
