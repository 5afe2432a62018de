// Stand-in for Minecraft's StringTag: only what the Dorratra mod calls.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    @Override
    public Tag copy() { return this; }

    @Override
    public String toString() { return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
