/*
 * Defines two display toggles, both on by default, on a single ModConfigSpec.Builder. Dorratra
 * registers the resulting SPEC as a CLIENT config, so each player sets them locally.
 */
package com.dorratra;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only options — they change what a player sees, never the rules. */
public final class DorratraClientConfig {

    public static final ModConfigSpec SPEC;

    /** See-through blocks in the world where a Dorratra Builder still has to work. */
    public static final ModConfigSpec.BooleanValue BUILD_GHOSTS;

    /** "Show in world": zoom the camera out around the Dorratra, click its things in 3D. */
    public static final ModConfigSpec.BooleanValue WORLD_VIEW;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The comment strings become the text shown next to the option in the config file.
        BUILD_GHOSTS = b.comment("Show what a Dorratra Builder still has to place as see-through blocks, so you can build along:",
                "aim at one to see which block goes there. Off if it clashes with a shader pack.")
                .define("buildGhosts", true);
        WORLD_VIEW = b.comment("\"Show in world\" zooms the camera out into a 3D view around the Dorratra, where a click picks its chest",
                "or its Station. Off: it only outlines the area, chest and home for ten seconds.")
                .define("worldView", true);
        // build() has to come last, because the spec holds only entries defined on the builder
        // before it.
        SPEC = b.build();
    }

    private DorratraClientConfig() {}
}
