// Stand-in for DataFixerUpper's DynamicOps: only what the Dorratra mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/** One data format (NBT, JSON...): how to build and read its numbers, strings, lists and maps. */
public interface DynamicOps<T> {
    T empty();

    T createNumeric(Number value);

    T createString(String value);

    T createList(Stream<T> values);

    T createMap(Stream<Pair<T, T>> entries);

    DataResult<Number> getNumberValue(T input);

    DataResult<String> getStringValue(T input);

    DataResult<Stream<T>> getStream(T input);

    DataResult<MapLike<T>> getMap(T input);

    /** A copy of the map with the entry added; an empty input counts as an empty map. */
    DataResult<T> mergeToMap(T map, T key, T value);

    default T emptyMap() { return createMap(Stream.empty()); }

    default T createBoolean(boolean value) { return createNumeric((byte) (value ? 1 : 0)); }

    default DataResult<Boolean> getBooleanValue(T input) { return getNumberValue(input).map(n -> n.byteValue() != 0); }

    default T createIntList(IntStream values) { return createList(values.mapToObj(this::createNumeric)); }

    default DataResult<IntStream> getIntStream(T input) {
        return getStream(input).flatMap(s -> {
            int[] out = s.map(this::getNumberValue).filter(DataResult::isSuccess).mapToInt(r -> r.getOrThrow().intValue()).toArray();
            return DataResult.success(IntStream.of(out));
        });
    }

    default RecordBuilder<T> mapBuilder() { return new RecordBuilder.MapBuilder<>(this); }

    /** Rebuilds the value in the other format: map, list, string, number or boolean, whichever it reads as. */
    default <U> U convertTo(DynamicOps<U> out, T input) {
        DataResult<MapLike<T>> map = getMap(input);
        if (map.isSuccess()) return out.createMap(map.getOrThrow().entries()
                .map(e -> new Pair<>(convertTo(out, e.getFirst()), convertTo(out, e.getSecond()))));
        DataResult<Stream<T>> list = getStream(input);
        if (list.isSuccess()) return out.createList(list.getOrThrow().map(v -> convertTo(out, v)));
        DataResult<String> string = getStringValue(input);
        if (string.isSuccess()) return out.createString(string.getOrThrow());
        DataResult<Number> number = getNumberValue(input);
        if (number.isSuccess()) return out.createNumeric(number.getOrThrow());
        DataResult<Boolean> bool = getBooleanValue(input);
        return bool.isSuccess() ? out.createBoolean(bool.getOrThrow()) : out.empty();
    }
}
