// Stand-in for Minecraft's UUIDUtil: only what the Dorratra mod calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import java.util.UUID;
import java.util.stream.IntStream;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.of(UUIDUtil::write, UUIDUtil::read);

    private UUIDUtil() {
    }

    public static int[] uuidToIntArray(UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        return new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo};
    }

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    private static <T> T write(DynamicOps<T> ops, UUID id) { return ops.createIntList(IntStream.of(uuidToIntArray(id))); }

    private static <T> DataResult<UUID> read(DynamicOps<T> ops, T input) {
        return ops.getIntStream(input).flatMap(s -> {
            int[] a = s.toArray();
            return a.length == 4 ? DataResult.success(uuidFromIntArray(a)) : DataResult.error(() -> "A UUID needs 4 ints, got " + a.length);
        });
    }
}
