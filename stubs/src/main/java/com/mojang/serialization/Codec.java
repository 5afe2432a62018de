// Stand-in for DataFixerUpper's Codec: only what the Dorratra mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/** Turns a value into any DynamicOps format and back. */
public interface Codec<A> {
    /** Writes the value; a map value may be merged into a map prefix. */
    <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix);

    <T> DataResult<A> decode(DynamicOps<T> ops, T input);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) { return encode(input, ops, ops.empty()); }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return decode(ops, input); }

    Codec<String> STRING = of(DynamicOps::createString, DynamicOps::getStringValue);

    interface Writer<A> {
        <T> T write(DynamicOps<T> ops, A value);
    }

    interface Reader<A> {
        <T> DataResult<A> read(DynamicOps<T> ops, T input);
    }

    /** A codec for a plain value: the prefix is replaced, not merged. */
    static <A> Codec<A> of(Writer<A> writer, Reader<A> reader) {
        return new Codec<>() {
            // The prefix is dropped; DataFixerUpper's primitive codecs merge through
            // mergeToPrimitive and give an error on a non-empty prefix.
            @Override
            public <T> DataResult<T> encode(A input, DynamicOps<T> ops, T prefix) { return DataResult.success(writer.write(ops, input)); }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, T input) { return reader.read(ops, input); }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(S input, DynamicOps<T> ops, T prefix) { return self.encode(from.apply(input), ops, prefix); }

            @Override
            public <T> DataResult<S> decode(DynamicOps<T> ops, T input) { return self.decode(ops, input).map(to); }
        };
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encode(List<A> input, DynamicOps<T> ops, T prefix) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    if (!r.isSuccess()) return r;
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            @Override
            public <T> DataResult<List<A>> decode(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(s -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) s::iterator) {
                        DataResult<A> r = self.decode(ops, t);
                        // Stops at the first bad element with no partial result; DataFixerUpper's
                        // list codec reads every element and keeps the good ones as a partial
                        // result.
                        if (!r.isSuccess()) return DataResult.error(() -> r.error().orElseThrow());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(out);
                });
            }
        };
    }
}
