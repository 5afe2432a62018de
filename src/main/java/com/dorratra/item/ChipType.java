/*
 * Chip kinds whose lowercase names, prefixed with chip_, form each chip's item id.
 */
package com.dorratra.item;

/** The seven Dorratra chips. Names mirror the item ids ({@code chip_speed}, …). */
public enum ChipType {
    SPEED, STORAGE, RANGE, MAGNET, SMELTING, EFFICIENCY, PROGRAM;

    /** The item id of this chip. */
    public String id() {
        return "chip_" + name().toLowerCase();
    }
}
