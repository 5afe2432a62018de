/*
 * Builds the Dorratra's body and face textures at run time by recolouring and layering PNG resources,
 * then registers each result as a dynamic texture under a key that names every input it depends
 * on. The public builders body, face, crt and music look in CACHE first and only draw into a fresh
 * NativeImage on a miss. They share source() for decoded resources, stamp() and fill() for
 * drawing, and register() to hand each image to the texture manager. Pixels read with getPixel go
 * through ARGB.toABGR, and rgb() and abgr() convert between that layout and plain 0xRRGGBB.
 * clear() empties both caches and closes the decoded sources, so later calls decode and register
 * again.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.Face;
import com.dorratra.entity.Look;
import com.dorratra.entity.Outfit;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;

import org.slf4j.Logger;

/**
 * Composites the Dorratra's {@link Look} at runtime. The body is the base texture with its key colours
 * swapped for the chosen shell and cloth ramps, with the outfit drawn over it. The face is stamped from
 * eye and mouth part textures, whose key colours are swapped for the glow ramp. Results are registered
 * as dynamic textures and cached by key.
 */
public final class LookTextures {

    private static final Logger LOG = LogUtils.getLogger();

    /**
     * Base body texture, also returned as is when it cannot be decoded.
     */
    private static final Identifier BASE = Dorratra.id("textures/entity/dorratra.png");

    /** Base texture colours that take the shell ramp, tone by tone. */
    private static final int[] SHELL_KEYS = {0xFFF9EE, 0xF3E7D5, 0xDDCBB2, 0xBFA586};
    /** Limb colours that take the shell ramp's second and third tones. */
    private static final int[] LIMB_KEYS = {0xF7EEE1, 0xE2D2BC};

    /**
     * Base texture colours that take the cloth ramp, with key i taking tone i.
     */
    private static final int[] CLOTH_KEYS = {0x4C4547, 0x38333A, 0x29252B, 0x736B6C, 0x1B181E};

    /** Face part colours keyed to the glow ramp's first and third tones; any other colour takes the second. */
    private static final int[] GLOW_KEYS = {0xFFE6B0, 0xF4BF69, 0xC98F3A};

    /** Face textures are 3x a 64 px grid. */
    public static final int FACE_SCALE = 3;
    /**
     * Every face, CRT and music image is made at this size: 64 * 3 = 192 px square.
     */
    public static final int FACE_SIZE = 64 * FACE_SCALE;

    /**
     * The screen region on the face texture. Parts are read from their site region, which has the
     * screen's size and is offset from it.
     */
    public static final int SCREEN_X = 27;
    public static final int SCREEN_Y = 27;
    public static final int SCREEN_W = 30;
    public static final int SCREEN_H = 15;
    /**
     * The site origin is (33, 41), so stamp reads source columns 33..62 and rows 41..55, and
     * writes them to screen columns 27..56 and rows 27..41.
     */
    private static final int SITE_X = SCREEN_X + 6;
    private static final int SITE_Y = SCREEN_Y + 14;

    /**
     * Maps a key that encodes every input of a composite to its registered texture id, so each
     * combination is built and registered once until clear().
     */
    private static final Map<String, Identifier> CACHE = new HashMap<>();
    // Source images decoded once and kept until clear().
    private static final Map<String, NativeImage> SOURCES = new HashMap<>();

    private LookTextures() {
    }

    /** The base body with its key colours swapped for the look's ramps and its outfit drawn over, cached per look. */
    public static Identifier body(Look look) {
        // The key uses the shell, cloth and outfit values, the only look fields the body reads.
        var key = "body_" + look.shell() + "_" + look.cloth() + "_" + look.outfit();
        return CACHE.computeIfAbsent(key, k -> {
            var base = source(BASE);
            // If the base cannot be read, the plain base id is cached for this key and returned
            // until clear().
            if (base == null)
                return BASE;
            // Work on a copy, because the decoded base stays in SOURCES and is reused for every
            // other look.
            var img = new NativeImage(base.getWidth(), base.getHeight(), true);
            img.copyFrom(base);
            var shell = Look.SHELLS.get(look.shell()).ramp();
            var cloth = Look.CLOTHS.get(look.cloth()).ramp();
            var swap = new HashMap<Integer, Integer>();
            // Key i takes tone i, so the shell ramp needs at least four tones and the cloth ramp
            // five, or the array index throws.
            for (var i = 0; i < SHELL_KEYS.length; i++)
                swap.put(SHELL_KEYS[i], shell[i]);
            swap.put(LIMB_KEYS[0], shell[1]);
            swap.put(LIMB_KEYS[1], shell[2]);
            for (var i = 0; i < CLOTH_KEYS.length; i++)
                swap.put(CLOTH_KEYS[i], cloth[i]);
            for (var y = 0; y < img.getHeight(); y++)
                for (var x = 0; x < img.getWidth(); x++) {
                    var abgr = ARGB.toABGR(img.getPixel(x, y));
                    if (abgr >>> 24 == 0)
                        continue;
                    // The lookup matches colour only, because rgb() drops alpha.
                    var to = swap.get(rgb(abgr));
                    // Keys keep their alpha, only the colour changes.
                    if (to != null)
                        img.setPixelABGR(x, y, abgr(to, abgr >>> 24));
                }
            // The outfit is drawn after recolouring, so its own colours are never swapped.
            Outfit outfit = look.outfitType();
            if (outfit != Outfit.NONE)
                over(img, source(outfit.bodyTexture()));
            return register(k, img);
        });
    }

    /**
     * Draws src over dst with straight-alpha source-over, limited to the area both images cover; a
     * null src leaves dst unchanged.
     */
    private static void over(NativeImage dst, NativeImage src) {
        if (src == null)
            return;
        for (var y = 0; y < Math.min(dst.getHeight(), src.getHeight()); y++)
            for (var x = 0; x < Math.min(dst.getWidth(), src.getWidth()); x++) {
                var over = ARGB.toABGR(src.getPixel(x, y));
                var sa = over >>> 24;
                if (sa == 0)
                    continue;
                var under = ARGB.toABGR(dst.getPixel(x, y));
                var da = under >>> 24;
                if (sa == 255 || da == 0) {
                    dst.setPixelABGR(x, y, over);
                    continue; // opaque over, or nothing beneath
                }
                // Composite (straight alpha).
                var a = sa + da * (255 - sa) / 255;
                var rgb = (((rgb(over) >> 16 & 0xFF) * sa + (rgb(under) >> 16 & 0xFF) * da * (255 - sa) / 255) / a) << 16
                        | (((rgb(over) >> 8 & 0xFF) * sa + (rgb(under) >> 8 & 0xFF) * da * (255 - sa) / 255) / a) << 8
                        | (((rgb(over) & 0xFF) * sa + (rgb(under) & 0xFF) * da * (255 - sa) / 255) / a);
                dst.setPixelABGR(x, y, abgr(rgb, a));
            }
    }

    /** The 3x composite face texture: the mouth stamped over the eyes. */
    public static Identifier face(Look look, Face face, boolean blink) {
        // Parts are resolved first so the key names the actual eye and mouth textures. Faces or
        // looks that resolve to the same parts and glow share one texture.
        var parts = faceParts(look, face, blink);
        var key = "face_" + parts[0] + "_" + parts[1] + "_" + look.glow();
        return CACHE.computeIfAbsent(key, k -> {
            var img = new NativeImage(FACE_SIZE, FACE_SIZE, true);
            var glow = Look.GLOWS.get(look.glow()).ramp();
            // Eyes go first and the mouth second, so the mouth pixel wins where both parts are
            // opaque.
            stamp(img, Dorratra.id("textures/face_parts/eyes_" + parts[0] + ".png"), glow);
            stamp(img, Dorratra.id("textures/face_parts/mouth_" + parts[1] + ".png"), glow);
            return register(k, img);
        });
    }

    /** The eye and mouth part names for a face; blinking closes the idle eyes. */
    public static String[] faceParts(Look look, Face face, boolean blink) {
        // The look's eyes and mouth values index EYES and MOUTHS. Only IDLE uses them; every other
        // face has fixed part names.
        var eyes = Look.EYES.get(look.eyes());
        var mouth = Look.MOUTHS.get(look.mouth());
        return switch (face) {
            case IDLE -> new String[]{blink ? "closed" : eyes, mouth};
            case HAPPY, MUSIC -> new String[]{"happy", "smile"};
            case WORK -> new String[]{"angry", "neutral"};
            case ERROR -> new String[]{"404", "wavy"};
            case SLEEP -> new String[]{"closed", "dot"};
            case HURT -> new String[]{"xx", "open"};
            case LOST -> new String[]{"question", "none"};
        };
    }

    /** The CRT animation in seven frames, from a lit dot (frame 0) to the awake face (frame 6). */
    public static final int CRT_FRAMES = 7;

    /** Cached: the face's own colours plus the animation, baked into fixed pixels. */
    public static Identifier crt(Look look, int frame) {
        // Out-of-range frames are clamped, so -3 gives 0 and 9 gives 6.
        var f = Math.max(0, Math.min(CRT_FRAMES - 1, frame));
        // The CRT always reveals the idle open-eyed face, so the key needs only that face's parts,
        // the frame and the glow.
        var parts = faceParts(look, Face.IDLE, false);
        var key = "crt_" + f + "_" + parts[0] + "_" + parts[1] + "_" + look.glow();
        return CACHE.computeIfAbsent(key, k -> {
            var img = new NativeImage(FACE_SIZE, FACE_SIZE, true);
            var glow = Look.GLOWS.get(look.glow()).ramp();
            var white = 0xFFFFFF;
            var cx = SITE_X + 9; // the screen's centre column (42)
            var cy = SCREEN_Y + 7; // the screen's middle row (34)
            switch (f) {
                case 0 -> fill(img, cx - 1, cy, cx + 1, cy, white); // a lit dot
                case 1 -> { // a bright slit on the screen's middle row
                    fill(img, cx - 7, cy, cx + 6, cy, white);
                }
                case 2 -> { // the slit swells, the whole middle row
                    fill(img, SCREEN_X, cy, SCREEN_X + SCREEN_W - 1, cy, white);
                }
                case 3 -> { // the full row with a warm glow above and below
                    fill(img, SCREEN_X, cy - 1, SCREEN_X + SCREEN_W - 1, cy + 1, glow[0]);
                    fill(img, SCREEN_X, cy, SCREEN_X + SCREEN_W - 1, cy, white);
                }
                case 4 -> { // the face shown only within four rows of the middle, edged in white
                    stamp(img, Dorratra.id("textures/face_parts/eyes_" + parts[0] + ".png"), glow);
                    stamp(img, Dorratra.id("textures/face_parts/mouth_" + parts[1] + ".png"), glow);
                    // With cy 34 and half 4, rows 27..29 and 39..41 are cleared and rows 30 and 38
                    // turn white, which leaves the face visible on rows 31..37.
                    var half = 4;
                    for (var y = SCREEN_Y; y < SCREEN_Y + SCREEN_H; y++)
                        if (Math.abs(y - cy) > half)
                            fill(img, SCREEN_X, y, SCREEN_X + SCREEN_W - 1, y, 0);
                    fill(img, SCREEN_X, cy - half, SCREEN_X + SCREEN_W - 1, cy - half, white);
                    fill(img, SCREEN_X, cy + half, SCREEN_X + SCREEN_W - 1, cy + half, white);
                }
                case 5 -> { // a dim screen with the face in white
                    // The screen is filled with glow[1] scaled to 45% per channel.
                    fill(img, SCREEN_X, SCREEN_Y, SCREEN_X + SCREEN_W - 1,
                            SCREEN_Y + SCREEN_H - 1, dim(glow[1], 0.45f));
                    // A ramp of three whites turns every opaque part pixel white, whatever its
                    // key.
                    stamp(img, Dorratra.id("textures/face_parts/eyes_" + parts[0] + ".png"),
                            new int[]{white, white, white});
                    stamp(img, Dorratra.id("textures/face_parts/mouth_" + parts[1] + ".png"),
                            new int[]{white, white, white});
                }
                default -> { // f6: the face over every other line dimly lit
                    for (var y = SCREEN_Y; y < SCREEN_Y + SCREEN_H; y += 2)
                        fill(img, SCREEN_X, y, SCREEN_X + SCREEN_W - 1, y, dim(glow[2], 0.35f));
                    stamp(img, Dorratra.id("textures/face_parts/eyes_" + parts[0] + ".png"), glow);
                    stamp(img, Dorratra.id("textures/face_parts/mouth_" + parts[1] + ".png"), glow);
                }
            }
            return register(k, img);
        });
    }

    /**
     * Bounds are inclusive at both ends. An rgb of 0 writes fully transparent pixels rather than
     * black, which is how frame 4 clears rows. Any other colour is written opaque.
     */
    private static void fill(NativeImage img, int x0, int y0, int x1, int y1, int rgb) {
        for (var y = y0; y <= y1; y++)
            for (var x = x0; x <= x1; x++)
                img.setPixelABGR(x, y, rgb == 0 ? 0 : abgr(rgb, 255));
    }

    /**
     * Scales each channel of 0xRRGGBB by k and truncates the result. For example, a channel of 200
     * with k 0.45 becomes 90.
     */
    private static int dim(int rgb, float k) {
        return ((int) ((rgb >> 16 & 0xFF) * k)) << 16 | ((int) ((rgb >> 8 & 0xFF) * k)) << 8
                | (int) ((rgb & 0xFF) * k);
    }

    /** Frames of the equalizer bars drawn on the screen. */
    public static final int MUSIC_FRAMES = 8;
    /**
     * Each row is one frame, and each value in it is one of nine bar heights in pixels.
     */
    private static final int[][] EQ = {
            {2, 3, 4, 2, 1, 3, 4, 2, 1}, {3, 4, 2, 1, 2, 4, 3, 1, 2},
            {4, 2, 1, 3, 4, 2, 1, 3, 3}, {2, 1, 3, 4, 3, 1, 2, 4, 2},
            {1, 3, 4, 2, 2, 3, 4, 2, 1}, {3, 4, 2, 1, 4, 2, 1, 3, 4},
            {4, 2, 1, 3, 3, 4, 2, 1, 3}, {2, 3, 4, 4, 1, 2, 3, 4, 2}};

    /** Cached: the happy eyes plus one frame of bars, baked into fixed pixels. */
    public static Identifier music(Look look, int frame) {
        // floorMod keeps any frame in range, so -1 gives 7 and 9 gives 1.
        var f = Math.floorMod(frame, MUSIC_FRAMES);
        // The eyes are always the happy part, so only the frame and the glow change the result.
        var key = "music_" + f + "_" + look.glow();
        return CACHE.computeIfAbsent(key, k -> {
            var img = new NativeImage(FACE_SIZE, FACE_SIZE, true);
            var glow = Look.GLOWS.get(look.glow()).ramp();
            stamp(img, Dorratra.id("textures/face_parts/eyes_happy.png"), glow);
            for (var bar = 0; bar < EQ[f].length; bar++) {
                // The bars sit at columns 34, 36 and so on up to 50.
                var x = SITE_X + 1 + bar * 2; // one-pixel bars, one blank between
                for (var h = 0; h < EQ[f][bar]; h++) {
                    // Bars grow upward from row 40, one row above the screen's bottom row 41.
                    var y = SCREEN_Y + SCREEN_H - 2 - h;
                    // The top pixel of each bar takes glow[0] and the pixels below it take
                    // glow[1].
                    img.setPixelABGR(x, y, abgr(h == EQ[f][bar] - 1 ? glow[0] : glow[1], 255));
                }
            }
            return register(k, img);
        });
    }

    /** Copies a part's site region onto the screen, its colours swapped for the glow ramp. */
    private static void stamp(NativeImage img, Identifier part, int[] glow) {
        // If the part cannot be read, the target is left untouched.
        var src = source(part);
        if (src == null)
            return;
        for (var y = 0; y < SCREEN_H; y++)
            for (var x = 0; x < SCREEN_W; x++) {
                var abgr = ARGB.toABGR(src.getPixel(SITE_X + x, SITE_Y + y));
                if (abgr >>> 24 == 0)
                    continue;
                var c = rgb(abgr);
                // Only exact matches of the first and third keys pick those tones.
                var to = c == GLOW_KEYS[0] ? glow[0] : c == GLOW_KEYS[2] ? glow[2] : glow[1];
                // The pixel is written opaque, so any nonzero source alpha becomes 255 and
                // replaces what was there.
                img.setPixelABGR(SCREEN_X + x, SCREEN_Y + y, abgr(to, 255));
            }
    }

    private static NativeImage source(Identifier id) {
        // HashMap.computeIfAbsent stores nothing when the function returns null, so a failed read
        // is tried and logged again on the next request.
        return SOURCES.computeIfAbsent(id.toString(), k -> {
            try (var in = Minecraft.getInstance().getResourceManager().open(id)) {
                return NativeImage.read(in);
            } catch (Exception e) {
                LOG.warn("Dorratra: could not read {}", id, e);
                return null;
            }
        });
    }

    /**
     * The texture id and its label are both built from the cache key, so each cached composite has
     * its own id.
     */
    private static Identifier register(String key, NativeImage img) {
        var id = Dorratra.id("look/" + key);
        Minecraft.getInstance().getTextureManager()
                .register(id, new DynamicTexture(() -> "dorratra:" + key, img));
        return id;
    }

    /**
     * Reorders an ABGR int into 0xRRGGBB and drops the alpha, so 0x80332211 gives 0x112233.
     */
    private static int rgb(int abgr) {
        return (abgr & 0xFF) << 16 | ((abgr >> 8) & 0xFF) << 8 | ((abgr >> 16) & 0xFF);
    }

    /**
     * Reverses rgb() with the given alpha, so 0x112233 with alpha 255 gives 0xFF332211.
     */
    private static int abgr(int rgb, int alpha) {
        return alpha << 24 | (rgb & 0xFF) << 16 | ((rgb >> 8) & 0xFF) << 8 | ((rgb >> 16) & 0xFF);
    }

    /**
     * Source images are closed before SOURCES is emptied. After this, the next request decodes its
     * sources and registers its composites again.
     */
    public static void clear() {
        CACHE.clear();
        SOURCES.values().forEach(img -> {
            if (img != null)
                img.close();
        });
        SOURCES.clear();
    }
}
