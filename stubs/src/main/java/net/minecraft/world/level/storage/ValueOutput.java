// Stand-in for Minecraft's ValueOutput: the write side of saving, keyed values and codecs.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public interface ValueOutput {
    void putInt(String key, int value);


    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putFloat(String key, float value);

    void putDouble(String key, double value);


    void putString(String key, String value);

    <T> void store(String key, Codec<T> codec, T value);

    <T> void store(MapCodec<T> codec, T value);

    ValueOutput child(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);


    interface TypedOutputList<T> {
        void add(T value);
    }
}
