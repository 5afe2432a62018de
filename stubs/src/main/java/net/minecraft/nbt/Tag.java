// Stand-in for Minecraft's NBT Tag: only what the Dorratra mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
