/*
 * Defines each wearable outfit with its theme set, whether it hides the hood, whether the Look's
 * cloth colour tints it, a colour ramp and two texture locations. Look stores an outfit by
 * declaration index in the packed form and by id in saved tags. It resolves both through byIndex
 * and byId, which fall back to NONE.
 */
package com.dorratra.entity;

import com.dorratra.Dorratra;

import java.util.Arrays;

import net.minecraft.resources.Identifier;

/**
 * An outfit a Dorratra can wear, grouped into an {@link OutfitSet}.
 *
 * Art ships under the flat `textures/entity/outfit/` folder as `<id>_body.png` and `<id>_3d.png`
 * (none for NONE).
 */
public enum Outfit {
    /**
     * Declaration order is the index that Look packs into six bits, so at most 64 outfits fit, and
     * reordering changes what existing packed values mean.
     */
    NONE("none", OutfitSet.NONE, false, true, "E8DEC9", "DDCBB2", "BFA586"),
    SANTA("santa", OutfitSet.CHRISTMAS, true, false, "C93434", "FFFDF8", "F4BF69"),
    ELF("elf", OutfitSet.CHRISTMAS, true, false, "2F8A4E", "C93434", "F4BF69"),
    MAID("maid", OutfitSet.MAID, true, false, "FFFDF8", "38333A", "1B181E");

    private final String id;
    private final OutfitSet set;
    /** Whether this outfit hides the Dorratra's hood. */
    private final boolean hidesHood;
    /** Whether the outfit is tinted with the Look's {@code cloth} colour. */
    private final boolean usesClothColor;
    private final int[] colors; // baked ramp as opaque ARGB
    private final Identifier bodyTexture; // body texture, or null for NONE
    private final Identifier texture3d;   // 3D texture, or null for NONE

    Outfit(String id, OutfitSet set, boolean hidesHood, boolean usesClothColor, String... hex) {
        this.id = id;
        this.set = set;
        this.hidesHood = hidesHood;
        this.usesClothColor = usesClothColor;
        int[] ramp = new int[hex.length];
        for (int i = 0; i < hex.length; i++) {
            // Accepts ramp entries with or without a leading '#'. The alpha byte is forced to
            // full, so every colour is opaque.
            String h = hex[i].startsWith("#") ? hex[i].substring(1) : hex[i];
            ramp[i] = 0xFF000000 | Integer.parseInt(h, 16);
        }
        this.colors = ramp;
        // Texture presence depends on the id string, not the constant: only the id "none" gets
        // null textures. Any other id gets body and 3D paths under the outfit folder.
        boolean hasArt = !id.equals("none"); // NONE has no textures
        this.bodyTexture = hasArt ? Dorratra.id("textures/entity/outfit/" + id + "_body.png") : null;
        this.texture3d = hasArt ? Dorratra.id("textures/entity/outfit/" + id + "_3d.png") : null;
    }

    public String id() {
        return id;
    }

    public OutfitSet set() {
        return set;
    }

    /** Whether this outfit hides the hood while it's worn. */
    public boolean hidesHood() {
        return hidesHood;
    }

    /** Whether this outfit recolours with the {@code cloth} colour. */
    public boolean usesClothColor() {
        return usesClothColor;
    }

    /** Baked ramp (opaque ARGB). */
    public int[] colors() {
        // Returns the stored array itself, so a caller that writes into it changes the ramp for
        // every user.
        return colors;
    }

    public Identifier bodyTexture() {
        return bodyTexture;
    }

    public Identifier texture3d() {
        return texture3d;
    }

    /** Outfit at the given declaration index; out-of-range gives NONE. */
    public static Outfit byIndex(int index) {
        Outfit[] all = values();
        return index >= 0 && index < all.length ? all[index] : NONE;
    }

    public static Outfit byId(String id) {
        for (Outfit o : values()) {
            if (o.id.equals(id)) return o;
        }
        return NONE;
    }

    public static int count() {
        return values().length;
    }

    /** All outfits in a set, in declaration order. */
    public static Outfit[] of(OutfitSet set) {
        // Builds a new array on each call. For example, CHRISTMAS gives SANTA then ELF.
        return Arrays.stream(values()).filter(o -> o.set == set).toArray(Outfit[]::new);
    }
}
