// Stand-in for Mojang's serialization library (DataFixerUpper): DynamicOps, the bridge from codecs to a data tree (JSON, NBT).
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.Stream;

/** A format for codecs: builds values of T and reads them back. Implementations: JsonOps, NbtOps. */
public interface DynamicOps<T> {
    /** The "nothing" value (JSON null, NBT EndTag). */
    T empty();

    T createNumeric(Number value);

    default T createByte(byte value) { return createNumeric(value); }

    default T createShort(short value) { return createNumeric(value); }

    default T createInt(int value) { return createNumeric(value); }

    default T createLong(long value) { return createNumeric(value); }

    default T createFloat(float value) { return createNumeric(value); }

    default T createDouble(double value) { return createNumeric(value); }

    default T createBoolean(boolean value) { return createByte((byte) (value ? 1 : 0)); }

    T createString(String value);

    T createList(Stream<T> values);

    /** A map from key/value pairs (keys are made with createString). */
    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    DataResult<String> getStringValue(T input);

    /** The elements of a list value; an error if input is not a list. */
    DataResult<Stream<T>> getStream(T input);

    /** The entries of a map value; an error if input is not a map. */
    DataResult<Stream<Pair<T, T>>> getMapValues(T input);
}
