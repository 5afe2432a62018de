// Stand-in for Minecraft's EntityAttachment: only what the Dorratra mod calls.
package net.minecraft.world.entity;

public enum EntityAttachment {
    NAME_TAG
}
