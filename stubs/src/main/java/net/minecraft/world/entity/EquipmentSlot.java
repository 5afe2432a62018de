// Stand-in for Minecraft's EquipmentSlot: only what the Dorratra mod calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND
}
