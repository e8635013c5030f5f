// Stand-in for Mojang's serialization library (DataFixerUpper): DataResult, a value or an error message (with an optional partial value).
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Success and Error carry only a value, a message and a partial value. The library's records also
 * hold a Lifecycle, which this stub drops, so no result here reports one.
 */
public sealed interface DataResult<R> permits DataResult.Success, DataResult.Error {
    static <R> DataResult<R> success(R value) { return new Success<>(value); }

    static <R> DataResult<R> error(Supplier<String> message) { return new Error<>(message, Optional.empty()); }

    static <R> DataResult<R> error(Supplier<String> message, R partial) { return new Error<>(message, Optional.ofNullable(partial)); }

    Optional<R> result();

    Optional<Error<R>> error();

    /** The value, or the partial value of an error. */
    Optional<R> partialValue();

    <U> DataResult<U> map(Function<? super R, ? extends U> fn);

    <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> fn);

    DataResult<R> mapError(Function<String, String> fn);

    default boolean isSuccess() { return this instanceof Success; }

    default boolean isError() { return this instanceof Error; }

    default DataResult<R> ifSuccess(Consumer<? super R> action) {
        result().ifPresent(action);
        return this;
    }

    default DataResult<R> ifError(Consumer<? super Error<R>> action) {
        error().ifPresent(action);
        return this;
    }

    default R getOrThrow() {
        if (this instanceof Error<R> e) throw new IllegalStateException(e.message());
        return ((Success<R>) this).value();
    }

    /** Logs the error (if any) and returns the value or the partial value. */
    default Optional<R> resultOrPartial(Consumer<String> onError) {
        error().ifPresent(e -> onError.accept(e.message()));
        return partialValue();
    }

    record Success<R>(R value) implements DataResult<R> {
        public Optional<R> result() { return Optional.of(value); }

        public Optional<Error<R>> error() { return Optional.empty(); }

        public Optional<R> partialValue() { return Optional.of(value); }

        public <U> DataResult<U> map(Function<? super R, ? extends U> fn) { return new Success<>(fn.apply(value)); }

        public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> fn) { return fn.apply(value); }

        public DataResult<R> mapError(Function<String, String> fn) { return this; }
    }

    record Error<R>(Supplier<String> messageSupplier, Optional<R> partialValue) implements DataResult<R> {
        public String message() { return messageSupplier.get(); }

        public Optional<R> result() { return Optional.empty(); }

        public Optional<Error<R>> error() { return Optional.of(this); }

        public <U> DataResult<U> map(Function<? super R, ? extends U> fn) {
            return new Error<>(messageSupplier, partialValue.map(fn));
        }

        public <U> DataResult<U> flatMap(Function<? super R, ? extends DataResult<U>> fn) {
            if (partialValue.isEmpty()) return new Error<>(messageSupplier, Optional.empty());
            DataResult<U> next = fn.apply(partialValue.get());
            Supplier<String> msg = next instanceof Error<U> e
                    ? () -> messageSupplier.get() + "; " + e.message() : messageSupplier;
            return new Error<>(msg, next.partialValue());
        }

        public DataResult<R> mapError(Function<String, String> fn) {
            return new Error<>(() -> fn.apply(messageSupplier.get()), partialValue);
        }

        @Override
        public String toString() { return "DataResult.Error[" + message() + "]"; }
    }
}
