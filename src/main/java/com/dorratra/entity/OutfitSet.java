/*
 * Names the themed groups that Outfit constants belong to; Outfit.of collects a set's members in
 * declaration order.
 */
package com.dorratra.entity;

/**
 * A themed category of {@link Outfit}s, keyed by {@link #id()}.
 */
public enum OutfitSet {
    NONE("none"),          // the empty category
    CHRISTMAS("christmas"), // santa / elf
    MAID("maid");

    private final String id;

    OutfitSet(String id) {
        this.id = id;
    }

    /** The string id of this set. */
    public String id() {
        return id;
    }
}
