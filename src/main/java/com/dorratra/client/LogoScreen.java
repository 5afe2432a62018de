/*
 * Renders a Dorratra logo on a square canvas of SIZE_PX physical pixels, centred in the window with
 * black around it. init bakes a radial gradient background texture once. Each frame,
 * extractRenderState blits that texture, scissors to the square, and draws fresh render-only
 * Bubies: one large figure for MOD, or three figures standing on grass blocks for PACK. dorratra()
 * builds each figure with its own descending id. draw() turns it into a render state without
 * shadow or outline and hands it to the GUI entity draw in a box anchored at its feet.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Look;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws the Dorratra logos with the real mod renderer on a fixed-size square canvas.
 */
public class LogoScreen extends Screen {
    /**
     * Side length of both the baked texture and the on-screen canvas in physical pixels; every
     * layout position below is a fraction of it.
     */
    public static final int SIZE_PX = 1024;

    public enum Kind {
        MOD,
        PACK
    }

    private final Kind kind;
    /**
     * Null until the first init, then kept, so later init calls such as window resizes reuse the
     * baked texture.
     */
    private Identifier background;

    public LogoScreen(Kind kind) {
        super(Component.literal("logo"));
        this.kind = kind;
    }

    /** Ids for render-only Bubies, counting down so each one gets its own. */
    private static int nextId = -1_000_000;

    /** Creates an unattached Dorratra purely for rendering, never added to the world. */
    private static DorratraEntity dorratra(Look look, Face face, ItemStack held, int age) {
        DorratraEntity b =
                Dorratra.DORRATRA_ENTITY.get().create(Minecraft.getInstance().level, EntitySpawnReason.LOAD);
        // The pre-decrement makes the first id -1,000,001. The counter is static and shared by all
        // screens, and it falls by one or three every frame because each frame builds new figures.
        b.setId(--nextId);
        b.setLook(look);
        b.setDisplayFace(face);
        b.setItemSlot(EquipmentSlot.MAINHAND, held);
        // A fixed tickCount per figure means repeated frames always give that figure the same age.
        b.tickCount = age;
        return b;
    }

    // ------------------------------------------------------------------------------------------
    // Background gradients, baked once into a SIZE_PX square texture with a smoothstep falloff.
    // ------------------------------------------------------------------------------------------

    private Identifier gradient(int inner, int outer, float cx, float cy, float radius) {
        var img = new NativeImage(SIZE_PX, SIZE_PX, false);
        for (int y = 0; y < SIZE_PX; y++) {
            for (int x = 0; x < SIZE_PX; x++) {
                // d is the pixel's distance from the centre (cx, cy as canvas fractions) over the
                // radius, clamped to 0..1. For MOD, corner (0,0) is hypot(512, 460.8) ≈ 688.8 px
                // from a 768 px radius, so d ≈ 0.897.
                float d =
                        Mth.clamp(
                                (float) Math.hypot(x - cx * SIZE_PX, y - cy * SIZE_PX)
                                        / (radius * SIZE_PX),
                                0f,
                                1f);
                // Smoothstep 3d² − 2d³ has zero slope at d = 0 and d = 1, so no hard ring appears
                // at the centre or the rim. For example, d = 0.5 gives t = 0.5 and d = 0.897 gives
                // t ≈ 0.970.
                float t = d * d * (3 - 2 * d);
                int r = (int) Mth.lerp(t, (inner >> 16) & 0xff, (outer >> 16) & 0xff);
                int g = (int) Mth.lerp(t, (inner >> 8) & 0xff, (outer >> 8) & 0xff);
                int b = (int) Mth.lerp(t, inner & 0xff, outer & 0xff);
                // setPixelABGR takes alpha, blue, green, red from the high byte down, so the
                // 0xRRGGBB channels are repacked in reverse with full alpha.
                img.setPixelABGR(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
            }
        }
        // The id depends only on kind, so MOD and PACK register under different ids.
        Identifier id = Dorratra.id("logo/" + kind.name().toLowerCase());
        Minecraft.getInstance()
                .getTextureManager()
                .register(id, new DynamicTexture(() -> "dorratra logo", img));
        return id;
    }

    @Override
    protected void init() {
        if (background == null) {
            // MOD fades from a dark warm centre to near black. PACK fades from cream to beige,
            // with its centre a little above the middle.
            background =
                    kind == Kind.MOD
                            ? gradient(0x3A2A1C, 0x141116, 0.50f, 0.45f, 0.75f)
                            : gradient(0xFFF4DD, 0xEAD9BE, 0.50f, 0.40f, 0.80f);
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Anything outside the canvas square stays plain black.
        graphics.fill(0, 0, this.width, this.height, 0xFF000000);
    }

    @Override
    public void extractRenderState(
            GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // The canvas is exactly one physical texture pixel per screen pixel. Without this the
        // image is stretched to the window and its aspect ratio follows the window shape.
        double gui = minecraft.getWindow().getGuiScale();
        // c is the canvas side in GUI units. At GUI scale 2, c = 512 covers 1024 physical pixels.
        // At scale 3, c ≈ 341.33, which the casts truncate to 341.
        float c = (float) (SIZE_PX / gui);
        float ox = (width - c) / 2f;
        float oy = (height - c) / 2f;

        g.blit(
                RenderPipelines.GUI_TEXTURED,
                background,
                (int) ox,
                (int) oy,
                0,
                0,
                (int) c,
                (int) c,
                SIZE_PX,
                SIZE_PX,
                SIZE_PX,
                SIZE_PX);

        // Clips models and grass blocks to the canvas so oversized figures do not spill onto the
        // black border.
        g.enableScissor((int) ox, (int) oy, (int) (ox + c), (int) (oy + c));
        if (kind == Kind.MOD) {
            DorratraEntity hero = dorratra(Look.DEFAULT, Face.HAPPY, ItemStack.EMPTY, 7);
            // The feet sit at 92% of the way down, and the figure is 80% of the canvas tall.
            draw(g, hero, ox + c * 0.50f, oy + c * 0.92f, c * 0.80f, -28f, 8f);
        } else {
            // Two Bubies on grass blocks at the back, the default one in front in the middle.
            float big = c * 0.30f;
            // The front block is 0.44c wide, the back blocks 0.30c.
            float small = c * 0.44f;
            float groundY = oy + c * 0.40f;
            // The back figures' feet sit 0.095c below their blocks' top edge, and the front
            // figure's sit 0.135c below its block's top edge.
            float footY = oy + c * 0.495f;

            grass(g, ox + c * 0.25f, groundY, big);
            draw(g, dorratra(new Look(1, 3, 2, 6, 1), Face.IDLE, ItemStack.EMPTY, 30),
                    ox + c * 0.25f, footY, c * 0.25f, -12f, 6f);

            grass(g, ox + c * 0.75f, groundY, big);
            draw(g, dorratra(new Look(4, 10, 3, 7, 7), Face.IDLE, ItemStack.EMPTY, 52),
                    ox + c * 0.75f, footY, c * 0.25f, 12f, 6f);

            grass(g, ox + c * 0.50f, oy + c * 0.53f, small);
            draw(g, dorratra(Look.DEFAULT, Face.HAPPY, ItemStack.EMPTY, 7),
                    ox + c * 0.50f, oy + c * 0.665f, c * 0.36f, -16f, 6f);
        }
        g.disableScissor();
    }

    /** Draws a grass block {@code size} wide, centred on {@code cx} with its top at {@code topY}. */
    private static void grass(GuiGraphicsExtractor g, float cx, float topY, float size) {
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx - size / 2f, topY);
        // An item draws 16 GUI units wide, so scaling by size/16 makes it size wide. Translating
        // first makes the scale grow from the block's top-left corner.
        pose.scale(size / 16f, size / 16f);
        g.item(new ItemStack(Items.GRASS_BLOCK), 0, 0);
        pose.popMatrix();
    }

    private static void draw(
            GuiGraphicsExtractor g,
            DorratraEntity b,
            float cx,
            float baseY,
            float h,
            float yaw,
            float pitchDeg) {
        EntityRenderer<? super DorratraEntity, ?> renderer =
                Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(b);
        EntityRenderState state = renderer.createRenderState(b, 1f);
        // Shadow pieces and outline colour are cleared so the logo shows neither a ground shadow
        // nor an outline.
        state.shadowPieces.clear();
        state.outlineColor = 0;
        if (state instanceof LivingEntityRenderState l) {
            // The body turns 180° plus yaw. Head yRot and xRot are zeroed so only bodyRot and the
            // pitch below orient the model.
            l.bodyRot = 180f + yaw;
            l.yRot = 0;
            l.xRot = 0;
        }
        // Flip the model upright for GUI rendering, then tilt it and the camera by the pitch.
        var pose = new Quaternionf().rotateZ(Mth.PI).rotateX(-pitchDeg * Mth.DEG_TO_RAD);
        // The camera gets the same pitch as the model.
        var camera = new Quaternionf().rotateX(-pitchDeg * Mth.DEG_TO_RAD);
        // The box is 2·half square with its bottom edge on baseY. For example, h = 409.6 gives
        // half = 410, a box from cx − 410 to cx + 410 and from baseY − 820 to baseY, and a y
        // offset of 410/409.6 ≈ 1.001.
        int half = Math.round(h);
        g.entity(
                state,
                h,
                new Vector3f(0, half / h, 0),
                pose,
                camera,
                Math.round(cx) - half,
                Math.round(baseY) - 2 * half,
                Math.round(cx) + half,
                Math.round(baseY));
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while this screen is open.
        return false;
    }
}
