// Stand-in for Minecraft's numeric tags (byte, short, int, long, float, double): only what the Dorratra mod calls.
package net.minecraft.nbt;

/** A number tag; the boxed type of value says which kind (Byte, Integer, Long...). */
public record NumericTag(Number value) implements Tag {
    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() {
        return value + switch (value) { case Byte b -> "b"; case Short s -> "s"; case Long l -> "L"; case Float f -> "f"; case Double d -> "d"; default -> ""; };
    }
}
