/** Stand-in for DataFixerUpper DynamicOps: builds and reads values of one format (JSON, NBT, ...). */
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.LongStream;
import java.util.stream.Stream;

public interface DynamicOps<T> {
    T empty();

    /** Numbers keep their Java type (Byte, Short, Integer, Long, Float, Double) where the format can. */
    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    /** Entries in iteration order. */
    T createMap(Map<String, T> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<Map<String, T>> getMap(T input);

    default T createBoolean(boolean value) {
        return createNumeric((byte) (value ? 1 : 0));
    }

    default T createInt(int value) {
        return createNumeric(value);
    }

    default T createLong(long value) {
        return createNumeric(value);
    }

    default T createDouble(double value) {
        return createNumeric(value);
    }

    /**
     * Takes a byte array, where DataFixerUpper's createByteList takes a ByteBuffer.
     */
    default T createByteList(byte[] values) {
        Stream.Builder<T> list = Stream.builder();
        for (byte b : values) list.add(createNumeric(b));
        return createList(list.build());
    }

    default T createIntList(IntStream values) {
        return createList(values.mapToObj(this::createInt));
    }

    default T createLongList(LongStream values) {
        return createList(values.mapToObj(this::createLong));
    }

    default DataResult<Boolean> getBooleanValue(T input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /** Copies a value of this format into another format. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        // DataFixerUpper leaves convertTo to each format; this default tries map, list, string and
        // number in turn and gives empty when none fits.
        DataResult<Map<String, T>> map = getMap(input);
        if (map.isSuccess()) {
            Map<String, U> converted = new LinkedHashMap<>();
            map.getOrThrow().forEach((k, v) -> converted.put(k, convertTo(out, v)));
            return out.createMap(converted);
        }
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) {
            return out.createList(list.getOrThrow().map(v -> convertTo(out, v)));
        }
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) {
            return out.createString(string.getOrThrow());
        }
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) {
            return out.createNumeric(number.getOrThrow());
        }
        return out.empty();
    }
}
