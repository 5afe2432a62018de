// Stand-in for NeoForge's ModConfigSpec: only what the Dorratra mod calls.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** Config values defined on a builder; they read as their defaults once the loader loads the spec. */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public boolean isLoaded() { return loaded; }

    /** Loading without a config file: every value takes its default. */
    public void load() {
        // Every value takes its default and no file is read, while NeoForge fills the values from
        // the config file.
        for (ConfigValue<?> v : values) v.reset();
        loaded = true;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();

        /**
         * The comment lines are dropped here, while NeoForge writes them into the config file
         * above the next value defined.
         */
        public Builder comment(String... lines) { return this; }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(path, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, Math.clamp(defaultValue, min, max)));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, Math.clamp(defaultValue, min, max)));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            for (ConfigValue<?> v : values) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private ModConfigSpec spec;
        private T value;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        void reset() { value = defaultValue; }

        @Override
        public T get() {
            if (spec == null || !spec.loaded) throw new IllegalStateException("Config value " + path + " read before its config loaded");
            return value;
        }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, Boolean d) { super(path, d); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, Integer d) { super(path, d); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, Double d) { super(path, d); }
    }
}
