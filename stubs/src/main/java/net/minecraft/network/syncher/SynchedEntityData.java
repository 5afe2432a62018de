// Stand-in for Minecraft's SynchedEntityData: only what the Dorratra mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Per-entity values indexed by accessor id; ids are numbered per class, after those of its superclasses. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;

    private SynchedEntityData(Object[] values, EntityDataAccessor<?>[] accessors) { this.values = values; this.accessors = accessors; }

    public static synchronized <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        int id = NEXT_ID.containsKey(owner) ? NEXT_ID.get(owner) : firstId(owner.getSuperclass());
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    private static int firstId(Class<?> c) {
        for (; c != null; c = c.getSuperclass()) if (NEXT_ID.containsKey(c)) return NEXT_ID.get(c);
        return 0;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (key.id() >= values.length || accessors[key.id()] == null) throw new IllegalArgumentException("Undefined data id " + key.id());
        return (T) values[key.id()];
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        // Only stores a changed value; Minecraft also marks it dirty for syncing and calls the
        // entity's onSyncedDataUpdated.
        if (!java.util.Objects.equals(get(key), value)) values[key.id()] = value;
    }

    /** Copies every value from another entity's data (the server copy onto a client copy), through the serializers. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void copyFrom(SynchedEntityData from) {
        for (int i = 0; i < values.length && i < from.values.length; i++)
            if (accessors[i] != null) values[i] = ((EntityDataSerializer) accessors[i].serializer()).copy(from.values[i]);
    }

    public static class Builder {
        private final List<EntityDataAccessor<?>> keys = new ArrayList<>();
        private final List<Object> defaults = new ArrayList<>();

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            keys.add(key);
            defaults.add(value);
            return this;
        }

        public SynchedEntityData build() {
            // Unused ids below the highest stay null and fail only at get; Minecraft's builder
            // throws at build for any undefined id.
            int n = keys.stream().mapToInt(k -> k.id() + 1).max().orElse(0);
            Object[] values = new Object[n];
            EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[n];
            for (int i = 0; i < keys.size(); i++) {
                int id = keys.get(i).id();
                if (accessors[id] != null) throw new IllegalStateException("Duplicate data id " + id);
                accessors[id] = keys.get(i);
                values[id] = defaults.get(i);
            }
            return new SynchedEntityData(values, accessors);
        }
    }
}
