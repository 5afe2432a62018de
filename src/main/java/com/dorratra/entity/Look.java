/*
 * Holds a Dorratra's appearance as indices into the part lists declared here, plus two job-hat flags,
 * and converts it between three forms: the record itself, one packed int (pack and unpack) and an
 * NBT tag keyed by part ids (save and load). Every path goes through the compact constructor,
 * which maps out-of-range indices to 0, so list lookups on a Look's fields never go out of bounds.
 * Only eyes and mouth cycle in their with-helpers; the other setters rely on that reset to 0. The
 * outfit index is turned into an Outfit by declaration order.
 */
package com.dorratra.entity;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;

/**
 * A Dorratra's appearance: shell colour, cloth colour, core glow, eyes, mouth, outfit and the two
 * job-hat flags, packable into a single int.
 *
 * Appearance packing:
 *   bits  0–3  shell
 *   bits  4–7  cloth
 *   bits  8–11 glow
 *   bits 12–16 eyes
 *   bits 17–20 mouth
 *   bits 21–26 outfit
 *   bit  27    hide job hat
 *   bit  28    job hat over outfit
 */
public record Look(int shell, int cloth, int glow, int eyes, int mouth, int outfit,
                   boolean hideJobHat, boolean jobHatOverOutfit) {

    /**
     * Pairs the id that save and load use with a colour ramp. Ramp lengths differ by list (four
     * for shells, five for cloths, three for glows), so callers cannot assume a fixed length.
     */
    public record Swatch(String id, int[] ramp) {}

    /** Shell colours, each a ramp of RGB values. */
    public static final List<Swatch> SHELLS = List.of(
            s("ivory",  "#FFF9EE", "#F3E7D5", "#DDCBB2", "#BFA586"),
            s("pink",   "#FFEFF4", "#F8CCDB", "#E6A7BF", "#C9849F"),
            s("lavender", "#F4EEFF", "#D9CBF5", "#B9A5E6", "#937CCB"),
            s("baby_blue", "#EEF7FF", "#C8E2F8", "#A2C6E8", "#7DA2C9"),
            s("mint", "#EEFCF8", "#C7EDE4", "#9ED9CF", "#73B5AA"),
            s("peach", "#FFF3EA", "#FBD6BF", "#EDB596", "#CC9172"),
            s("lemon", "#FFFCE8", "#FAEFAE", "#EBD97D", "#C9B55A"),
            s("charcoal", "#8A8590", "#6B6670", "#524E57", "#3C3940"));

    /** Cloth colours, each a ramp of RGB values. */
    public static final List<Swatch> CLOTHS = List.of(
            s("black", "#4C4547", "#38333A", "#29252B", "#736B6C", "#1B181E"),
            s("charcoal", "#7A7582", "#5B5662", "#3F3B45", "#97919E", "#292630"),
            s("midnight", "#4B4359", "#352F42", "#231E2D", "#71647E", "#151220"),
            s("white", "#FFFFFF", "#ECE8E1", "#C9C2B6", "#FFFFFF", "#8D8278"),
            s("purple", "#7E4EB8", "#5D3591", "#3E2166", "#A169C8", "#1C0D47"),
            s("red", "#E86A6A", "#C94848", "#9C3236", "#ED9283", "#6D1426"),
            s("olive", "#76834F", "#596339", "#3E4626", "#989E6B", "#2F3115"),
            s("mustard", "#F4CF6B", "#E0B14A", "#B88A2E", "#F6E485", "#81470D"),
            s("pink", "#FBD3E0", "#F2AFC6", "#D888A6", "#FCDBE1", "#975177"),
            s("lavender", "#D9CBF5", "#B9A5E6", "#937CCB", "#E5D4F7", "#5A498E"),
            s("sky", "#BFE0F7", "#94C4E8", "#6C9FCB", "#CBECF9", "#3C5A8E"),
            s("mint", "#C7EDE4", "#9ED9CF", "#6FB2A6", "#D1F1E5", "#427D7C"));

    /** Core-glow colours. */
    public static final List<Swatch> GLOWS = List.of(
            s("amber", "#FFE6B0", "#F4BF69", "#C98F3A"),
            s("mint",  "#D6F3EE", "#9ED9CF", "#5FA79B"),
            s("pink",  "#FFD9E6", "#F7A8C4", "#C46F92"),
            s("cyan",  "#C8F6FB", "#6FE3F0", "#2FA6B5"),
            s("ice",   "#E6F0FF", "#BFD9FF", "#7E9FD1"),
            s("white", "#FFFFFF", "#F4F1EA", "#B9B4AA"),
            s("red",   "#FFC2C2", "#FF5D5D", "#B8333D"),
            s("purple", "#E9DBFF", "#C59BFF", "#8A5DD1"));

    /** Eye expression keys, in index order. */
    public static final List<String> EYES = List.of(
            "dots", "happy", "sleepy", "angry", "sad", "closed", "heart", "wide",
            "stare", "uhoh", "serious", "uuu", "eee", "xx", "qp", "404",
            "meh", "tt");

    /**
     * Mouth keys in index order. The packed form gives the mouth four bits, so at most 16 entries
     * fit before pack and unpack lose values.
     */
    public static final List<String> MOUTHS = List.of(
            "neutral", "smile", "grin", "frown", "angry", "open", "smirk", "cat", "dot", "wavy");

    /** The first entry of every list, no outfit. */
    public static final Look DEFAULT = new Look(0, 0, 0, 0, 0);

    /** Convenience: build a Look with no outfit and the job hat flags at their defaults. */
    public Look(int shell, int cloth, int glow, int eyes, int mouth) {
        // Outfit index 0 is NONE, the first Outfit constant.
        this(shell, cloth, glow, eyes, mouth, 0);
    }

    /** Convenience: build a Look with the job hat flags at their defaults. */
    public Look(int shell, int cloth, int glow, int eyes, int mouth, int outfit) {
        this(shell, cloth, glow, eyes, mouth, outfit, false, false);
    }

    /** Compact canonical constructor: any out-of-range index falls back to 0. */
    public Look {
        // Runs for every constructor and with-helper. For example, a shell of 9 or -1 becomes 0,
        // while an eyes value of 5 stays 5.
        shell = clamp(shell, SHELLS.size());
        cloth = clamp(cloth, CLOTHS.size());
        glow = clamp(glow, GLOWS.size());
        eyes = clamp(eyes, EYES.size());
        mouth = clamp(mouth, MOUTHS.size());
        outfit = clamp(outfit, Outfit.count());
    }

    /**
     * Drops the first character of each string and parses the rest in base 16. The result is a
     * 24-bit RGB value with no alpha byte, unlike Outfit's ramps, which are made opaque.
     */
    private static Swatch s(String id, String... hex) {
        int[] ramp = new int[hex.length];
        for (int i = 0; i < hex.length; i++) {
            ramp[i] = Integer.parseInt(hex[i].substring(1), 16);
        }
        return new Swatch(id, ramp);
    }

    /** This Look's {@link Outfit}. */
    public Outfit outfitType() {
        // The constructor keeps the index below Outfit.count(), so this returns the constant at
        // that index.
        return Outfit.byIndex(outfit);
    }

    /**
     * Does not cycle, unlike wrap: with size 8, a value of 8 gives 0, not the last entry.
     */
    private static int clamp(int value, int size) {
        // Safe fallback for out-of-range / unknown values.
        return value >= 0 && value < size ? value : 0;
    }

    /** Cycling index for the wrap-around sets (eyes, mouth): wraps to {@code [0, size)}. */
    public static int wrap(int value, int size) {
        // floorMod keeps negatives in range: wrap(-1, 10) is 9 and wrap(10, 10) is 0, so stepping
        // back from the first mouth lands on the last.
        return Math.floorMod(value, size);
    }

    /** Packs all fields into one int (see the class doc for the bit layout). */
    public int pack() {
        // Example: shell 2, cloth 3, glow 1, eyes 5, mouth 4, outfit 1, hideJobHat false and
        // jobHatOverOutfit true give 2 + 48 + 256 + 20480 + 524288 + 2097152 + 268435456 =
        // 271077682.
        return shell
                | (cloth << 4)
                | (glow << 8)
                | (eyes << 12)
                | (mouth << 17)
                | (outfit << 21)
                | ((hideJobHat ? 1 : 0) << 27)
                | ((jobHatOverOutfit ? 1 : 0) << 28);
    }

    public static Look unpack(int bits) {
        // Masks each field out with the widths pack uses. A value the mask allows but the list
        // does not, such as a mouth field of 12 with ten mouths, reaches the constructor and
        // becomes 0.
        return new Look(bits & 0xF, (bits >> 4) & 0xF, (bits >> 8) & 0xF, (bits >> 12) & 0x1F, (bits >> 17) & 0xF,
                (bits >> 21) & 0x3F, ((bits >> 27) & 1) != 0, ((bits >> 28) & 1) != 0);
    }

    public static Look random(RandomSource source) {
        // Draws each part uniformly from its list. The outfit stays at 0 and both flags stay
        // false, as with the five-argument constructor.
        return new Look(source.nextInt(SHELLS.size()), source.nextInt(CLOTHS.size()), source.nextInt(GLOWS.size()),
                source.nextInt(EYES.size()), source.nextInt(MOUTHS.size()));
    }

    // ---- "change one field, keep the rest" helpers ----

    public Look withShell(int value) {
        // Shell, cloth and glow are not wrapped like eyes and mouth: an out-of-range value resets
        // to 0 through the constructor.
        return new Look(value, cloth, glow, eyes, mouth, outfit, hideJobHat, jobHatOverOutfit);
    }

    public Look withCloth(int value) {
        return new Look(shell, value, glow, eyes, mouth, outfit, hideJobHat, jobHatOverOutfit);
    }

    public Look withGlow(int value) {
        return new Look(shell, cloth, value, eyes, mouth, outfit, hideJobHat, jobHatOverOutfit);
    }

    /** Wraps at the eye-list bounds (see {@link #wrap}) so cycling past the last eye returns to
     *  the first. */
    public Look withEyes(int value) {
        return new Look(shell, cloth, glow, wrap(value, EYES.size()), mouth, outfit, hideJobHat, jobHatOverOutfit);
    }

    /** Wraps at the mouth-list bounds (see {@link #wrap}) so cycling past the last mouth returns
     *  to the first. */
    public Look withMouth(int value) {
        return new Look(shell, cloth, glow, eyes, wrap(value, MOUTHS.size()), outfit, hideJobHat, jobHatOverOutfit);
    }

    /** Sets the {@link #outfit} by index, keeping both job hat flags. */
    public Look withOutfit(int value) {
        return new Look(shell, cloth, glow, eyes, mouth, value, hideJobHat, jobHatOverOutfit);
    }

    /** Shows/hides the job hat. */
    public Look withJobHat(boolean show) {
        // Stores the inverse of show because the field records hiding. Only this flag changes;
        // jobHatOverOutfit keeps its value.
        return new Look(shell, cloth, glow, eyes, mouth, outfit, !show, jobHatOverOutfit);
    }

    /** Sets whether a job hat is shown over the outfit. */
    public Look withJobHatOverOutfit(boolean over) {
        return new Look(shell, cloth, glow, eyes, mouth, outfit, hideJobHat, over);
    }

    /** Whether the job hat is shown — without an outfit it follows {@link #hideJobHat}; with an
     *  outfit it follows {@link #jobHatOverOutfit}. */
    public boolean showsJobHat() {
        // Example: with no outfit and hideJobHat false, this returns true. After switching to
        // SANTA, the answer comes from jobHatOverOutfit instead, which is false by default.
        return outfitType() == Outfit.NONE ? !hideJobHat : jobHatOverOutfit;
    }

    /** Sets whether the job hat is shown, using the flag matching the current outfit
     *  ({@code hideJobHat} without an outfit, {@code jobHatOverOutfit} with one). */
    public Look withShowsJobHat(boolean show) {
        // Changes only the flag that showsJobHat currently reads. The other flag keeps its value,
        // so switching between no outfit and an outfit brings back the choice last made for that
        // case.
        return outfitType() == Outfit.NONE ? withJobHat(show) : withJobHatOverOutfit(show);
    }

    public Look withOutfit(Outfit outfit) {
        // Relies on the ordinal equalling the index that outfitType resolves through
        // Outfit.byIndex. Reordering Outfit constants therefore changes what packed values mean,
        // while saved tags, which use ids, are unaffected.
        return withOutfit(outfit.ordinal());
    }

    /** Persists under the part ids (id-based, survives reordering of the lists). */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // The constructor has already clamped every index, so these get calls cannot throw.
        tag.putString("Shell", SHELLS.get(shell).id());
        tag.putString("Cloth", CLOTHS.get(cloth).id());
        tag.putString("Glow", GLOWS.get(glow).id());
        tag.putString("Eyes", EYES.get(eyes));
        tag.putString("Mouth", MOUTHS.get(mouth));
        tag.putString("Outfit", Outfit.byIndex(outfit).id());
        // Flags are written only when true. load reads an absent flag as false, so both states
        // round-trip.
        if (hideJobHat) tag.putBoolean("HideJobHat", true);
        if (jobHatOverOutfit) tag.putBoolean("JobHatOverOutfit", true);
        return tag;
    }

    public static Look load(CompoundTag tag) {
        // Resolves each part by id. An unknown shell, cloth or glow id maps to 0 in indexOf. An
        // unknown eye or mouth gives -1 from List.indexOf, which the constructor turns into 0. An
        // unknown outfit resolves to NONE, which is index 0.
        return new Look(indexOf(SHELLS, tag.getStringOr("Shell", "")),
                indexOf(CLOTHS, tag.getStringOr("Cloth", "")),
                indexOf(GLOWS, tag.getStringOr("Glow", "")),
                EYES.indexOf(tag.getStringOr("Eyes", "")),
                MOUTHS.indexOf(tag.getStringOr("Mouth", "")),
                Outfit.byId(tag.getStringOr("Outfit", "")).ordinal(),
                tag.getBooleanOr("HideJobHat", false),
                tag.getBooleanOr("JobHatOverOutfit", false));
    }

    /**
     * Linear search by id. When nothing matches it returns 0, the first entry, rather than -1.
     */
    private static int indexOf(List<Swatch> list, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(id)) return i;
        }
        return 0;
    }
}
