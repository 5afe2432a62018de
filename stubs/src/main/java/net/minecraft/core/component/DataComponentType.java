// Stand-in for Minecraft's DataComponentType: only what the Dorratra mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

/** A kind of item data; codec() is how it is saved, null for data that is not saved. */
public interface DataComponentType<T> {
    Codec<T> codec();

    static <T> Builder<T> builder() { return new Builder<>(); }

    final class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public DataComponentType<T> build() {
            Codec<T> c = codec;
            return () -> c;
        }
    }
}
