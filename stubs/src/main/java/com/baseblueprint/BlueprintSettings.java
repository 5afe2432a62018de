// Stand-in for Base Blueprint's BlueprintSettings: only what the Dorratra mod calls.
package com.baseblueprint;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.stream.Stream;

/** A square base: size, floor fill, wall height, a door gap, and whether a helper builds it. */
public record BlueprintSettings(Shape shape, int width, int depth, Floor floor, int walls, boolean door,
        Roof roof, boolean torches, Pick pick, boolean helper) {
    public enum Shape { SQUARE }
    public enum Floor { FILLED, OUTLINE }
    public enum Roof { NONE }
    public enum Pick { FLOOR }

    public static final BlueprintSettings DEFAULT =
            new BlueprintSettings(Shape.SQUARE, 5, 5, Floor.FILLED, 2, true, Roof.NONE, false, Pick.FLOOR);

    public BlueprintSettings(Shape shape, int width, int depth, Floor floor, int walls, boolean door,
            Roof roof, boolean torches, Pick pick) {
        this(shape, width, depth, floor, walls, door, roof, torches, pick, false);
    }

    public BlueprintSettings clamped() {
        return new BlueprintSettings(shape, Math.clamp(width, 1, 32), Math.clamp(depth, 1, 32), floor,
                Math.clamp(walls, 0, 16), door, roof, torches, pick, helper);
    }

    public static final Codec<BlueprintSettings> CODEC = Codec.of(BlueprintSettings::write, BlueprintSettings::read);

    private static <T> T write(DynamicOps<T> ops, BlueprintSettings s) {
        return ops.createMap(Stream.of(
                entry(ops, "shape", ops.createString(s.shape.name())), entry(ops, "width", ops.createNumeric(s.width)),
                entry(ops, "depth", ops.createNumeric(s.depth)), entry(ops, "floor", ops.createString(s.floor.name())),
                entry(ops, "walls", ops.createNumeric(s.walls)), entry(ops, "door", ops.createBoolean(s.door)),
                entry(ops, "roof", ops.createString(s.roof.name())), entry(ops, "torches", ops.createBoolean(s.torches)),
                entry(ops, "pick", ops.createString(s.pick.name())), entry(ops, "helper", ops.createBoolean(s.helper))));
    }

    private static <T> Pair<T, T> entry(DynamicOps<T> ops, String key, T value) { return new Pair<>(ops.createString(key), value); }

    private static <T> DataResult<BlueprintSettings> read(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(m -> {
            try {
                T helper = m.get("helper");
                return DataResult.success(new BlueprintSettings(Shape.valueOf(str(ops, m, "shape")), num(ops, m, "width"),
                        num(ops, m, "depth"), Floor.valueOf(str(ops, m, "floor")), num(ops, m, "walls"), bool(ops, m.get("door")),
                        Roof.valueOf(str(ops, m, "roof")), bool(ops, m.get("torches")), Pick.valueOf(str(ops, m, "pick")),
                        helper != null && bool(ops, helper)));
            } catch (RuntimeException e) {
                return DataResult.error(() -> "Bad blueprint settings: " + e.getMessage());
            }
        });
    }

    private static <T> String str(DynamicOps<T> ops, MapLike<T> m, String key) { return ops.getStringValue(m.get(key)).getOrThrow(); }

    private static <T> int num(DynamicOps<T> ops, MapLike<T> m, String key) { return ops.getNumberValue(m.get(key)).getOrThrow().intValue(); }

    private static <T> boolean bool(DynamicOps<T> ops, T value) { return ops.getBooleanValue(value).getOrThrow(); }
}
