// Stand-in for Mojang's serialization library (DataFixerUpper): RecordCodecBuilder, builds a codec for a record from its fields.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * One field of an O (a getter and its MapCodec), or several fields combined into an F.
 * Encoding writes every field read from the O; decoding reads the fields and combines them.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {}

    private final Function<O, F> getter;
    private final MapCodec<F> field;
    private final List<RecordCodecBuilder<O, ?>> parts;
    private final Function<Object[], F> combiner;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> field, List<RecordCodecBuilder<O, ?>> parts, Function<Object[], F> combiner) {
        this.getter = getter;
        this.field = field;
        this.parts = parts;
        this.combiner = combiner;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec, List.of(), null);
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new MapCodec<>() {
            public <T> DataResult<O> decode(DynamicOps<T> ops, Map<String, T> input) { return record.decode(ops, input); }

            public <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> into) {
                return record.encode(input, ops, into);
            }
        };
    }

    private <T> DataResult<F> decode(DynamicOps<T> ops, Map<String, T> input) {
        if (field != null) return field.decode(ops, input);
        Object[] values = new Object[parts.size()];
        List<String> errors = new ArrayList<>();
        boolean complete = true;
        for (int i = 0; i < values.length; i++) {
            DataResult<?> r = parts.get(i).decode(ops, input);
            r.ifError(e -> errors.add(e.message()));
            if (r.partialValue().isPresent()) values[i] = r.partialValue().get();
            else complete = false;
        }
        if (errors.isEmpty()) return DataResult.success(combiner.apply(values));
        String message = String.join("; ", errors);
        return complete ? DataResult.error(() -> message, combiner.apply(values)) : DataResult.error(() -> message);
    }

    private <T> DataResult<Map<String, T>> encode(O input, DynamicOps<T> ops, Map<String, T> into) {
        if (field != null) return field.encode(getter.apply(input), ops, into);
        List<String> errors = new ArrayList<>();
        for (RecordCodecBuilder<O, ?> part : parts) part.encode(input, ops, into).ifError(e -> errors.add(e.message()));
        return errors.isEmpty() ? DataResult.success(into) : DataResult.error(() -> String.join("; ", errors), into);
    }

    /**
     * Fields are combined only through combine, which takes a list of fields and a constructor
     * over an Object[]. The library's group(...) products and apN methods are not offered here, so
     * codecs written against the library's Instance API do not build against this stub.
     */
    public static final class Instance<O> implements Applicative<Mu<O>, Instance.Mu<O>> {
        public static final class Mu<O> implements Applicative.Mu {}

        @SuppressWarnings("unchecked")
        public <R> App<RecordCodecBuilder.Mu<O>, R> combine(List<? extends App<RecordCodecBuilder.Mu<O>, ?>> values, Function<Object[], R> combiner) {
            List<RecordCodecBuilder<O, ?>> parts = new ArrayList<>();
            for (App<RecordCodecBuilder.Mu<O>, ?> v : values) parts.add((RecordCodecBuilder<O, ?>) v);
            return new RecordCodecBuilder<>(null, null, List.copyOf(parts), combiner);
        }
    }
}
