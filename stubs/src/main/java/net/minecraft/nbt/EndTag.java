// Stand-in for Minecraft's EndTag (the empty tag): only what the Dorratra mod calls.
package net.minecraft.nbt;

public enum EndTag implements Tag {
    INSTANCE;

    @Override
    public Tag copy() { return this; }
}
