// Stand-in for DataFixerUpper's RecordBuilder: only what the Dorratra mod calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;

/** Gathers the entries of a map being encoded; build merges them into a prefix map. */
public interface RecordBuilder<T> {
    RecordBuilder<T> add(String key, T value);

    DataResult<T> build(T prefix);

    final class MapBuilder<T> implements RecordBuilder<T> {
        private final DynamicOps<T> ops;
        private final List<Pair<String, T>> entries = new ArrayList<>();

        public MapBuilder(DynamicOps<T> ops) { this.ops = ops; }

        @Override
        public RecordBuilder<T> add(String key, T value) {
            entries.add(new Pair<>(key, value));
            return this;
        }

        @Override
        public DataResult<T> build(T prefix) {
            DataResult<T> map = DataResult.success(prefix == null || prefix.equals(ops.empty()) ? ops.emptyMap() : prefix);
            for (Pair<String, T> e : entries) map = map.flatMap(m -> ops.mergeToMap(m, ops.createString(e.getFirst()), e.getSecond()));
            return map;
        }
    }
}
