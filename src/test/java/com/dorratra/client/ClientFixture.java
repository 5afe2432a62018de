/*
 * The client for client tests: Main.start once a JVM (mod on the client dist, integrated server, flat
 * world, one local player), then plays it as a player would: right-clicks through the game mode, the
 * mouse and keyboard handlers, and reads what the last frame drew.
 */
package com.dorratra.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.fail;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor.Drawn;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class ClientFixture {
    private static Minecraft mc;
    private static final List<Entity> spawned = new ArrayList<>();

    private ClientFixture() {}

    public static synchronized Minecraft start() {
        if (mc == null) {
            try {
                mc = Main.start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return mc;
    }

    public static ServerLevel level() { return start().getSingleplayerServer().overworld(); }

    /** The local player's server player. */
    public static ServerPlayer self() { return start().getSingleplayerServer().getPlayerList().getPlayer(mc.player.getUUID()); }

    /** Client ticks (each runs a server tick first), each followed by a frame. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            start().tick();
            mc.render();
        }
    }

    /** Ticks (about 100 a second, real time, for what runs on the clock) until the check holds, at most max ticks. */
    public static void until(BooleanSupplier check, int max, String what) {
        for (int i = 0; i < max && !check.getAsBoolean(); i++) {
            ticks(1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (!check.getAsBoolean()) fail("after " + max + " ticks still not: " + what);
    }

    /** The client copy of a server entity. */
    @SuppressWarnings("unchecked")
    public static <T extends Entity> T copyOf(T serverEntity) { return (T) start().level.getEntity(serverEntity.getId()); }

    /** A Dorratra of the local player's, standing on the floor at x, z (server side), once its client copy exists. */
    public static DorratraEntity ownDorratra(int x, int z) {
        ServerLevel level = level();
        DorratraEntity d = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.COMMAND);
        d.snapTo(x + 0.5, Main.FLOOR + 1, z + 0.5, 0, 0);
        d.setOwnerUUID(self().getUUID());
        level.addFreshEntity(d);
        spawned.add(d);
        ticks(1);
        return d;
    }

    /** Puts the local player at x, z on the floor. */
    public static void standAt(double x, double z) {
        start().player.setPos(x, Main.FLOOR + 1, z);
        ticks(1);
    }

    /** Right-clicks the entity's client copy with the main hand; the server acts on its next tick. */
    public static void rightClick(Entity serverEntity) {
        Entity copy = copyOf(serverEntity);
        assertNotNull(copy, "no client copy of " + serverEntity);
        mc.gameMode.interact(mc.player, copy, InteractionHand.MAIN_HAND);
        ticks(2);
    }

    /** Right-clicks the top of the block with the main hand. */
    public static void rightClick(BlockPos pos) {
        start().gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        ticks(2);
    }

    /** Uses the item in the main hand (right-click into the air). */
    public static void use() {
        start().gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        ticks(2);
    }

    public static Screen screen() { return start().gui.screen(); }

    /** Draws a frame and returns what it drew. */
    public static List<Drawn> frame() { return start().render().drawn; }

    /** The first text drawn this frame that equals s (or, failing that, contains it). */
    public static Drawn text(String s) {
        List<Drawn> texts = frame().stream().filter(d -> d.kind().equals("text")).toList();
        return texts.stream().filter(d -> d.text().equals(s)).findFirst()
                .or(() -> texts.stream().filter(d -> d.text().contains(s)).findFirst())
                .orElseGet(() -> fail("no text '" + s + "' drawn; drawn: " + texts.stream().map(Drawn::text).toList()));
    }

    /** Draws a frame and returns the render state the level drew for the entity's client copy (null if not drawn). */
    public static EntityRenderState drawnState(Entity serverEntity) {
        frame();
        Entity copy = copyOf(serverEntity);
        return mc.gameRenderer.drawn.stream().filter(s -> Math.abs(s.x - copy.getX()) < 0.5 && Math.abs(s.z - copy.getZ()) < 0.5)
                .findFirst().orElse(null);
    }

    public static boolean drawn(String s) { return frame().stream().anyMatch(d -> d.kind().equals("text") && d.text().contains(s)); }

    /** Left click (press and release) at GUI coordinates, then a tick. */
    public static void click(double x, double y) { click(x, y, 0); }

    /** The pointer moves there, a frame is drawn (hover follows it), then the button goes down and up. */
    public static void click(double x, double y, int modifiers) {
        start().mouseHandler.move(x, y);
        mc.render();
        mc.mouseHandler.press(x, y, 0, modifiers);
        mc.mouseHandler.release(0);
        ticks(1);
    }

    /** Clicks the middle of the drawn text. */
    public static void clickText(String s) {
        Drawn d = text(s);
        click((d.x0() + d.x1()) / 2.0, (d.y0() + d.y1()) / 2.0);
    }

    /** Clicks the middle of the first drawn stack of the item. */
    public static void clickItem(Item item) {
        Drawn d = frame().stream().filter(x -> x.what() instanceof ItemStack stack && stack.is(item)).findFirst()
                .orElseGet(() -> fail("no " + item + " drawn"));
        click((d.x0() + d.x1()) / 2.0, (d.y0() + d.y1()) / 2.0);
    }

    /** Left-button drag from one point to another in steps, holding the modifiers (e.g. InputConstants.MOD_SHIFT). */
    public static void drag(double x0, double y0, double x1, double y1, int modifiers) {
        start().mouseHandler.move(x0, y0);
        mc.render();
        mc.mouseHandler.press(x0, y0, 0, modifiers);
        for (int i = 1; i <= 8; i++) {
            mc.mouseHandler.move(x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
            mc.render();
        }
        mc.mouseHandler.release(0);
        ticks(1);
    }

    /** Where a point of the world shows on the open screen, seen from the camera entity with a vertical field of view in degrees. */
    public static double[] onScreen(Vec3 p, float fov) {
        Entity cam = start().getCameraEntity();
        Vec3 d = p.subtract(cam.getEyePosition());
        Vec3 f = Vec3.directionFromRotation(cam.getXRot(), cam.getYRot()), r = Vec3.directionFromRotation(0, cam.getYRot() + 90);
        Vec3 u = r.cross(f).normalize();
        int w = screen().width, h = screen().height;
        double z = dot(d, f), tan = Math.tan(Math.toRadians(fov) / 2);
        return new double[]{(dot(d, r) / (z * tan * w / h) + 1) / 2 * w, (1 - dot(d, u) / (z * tan)) / 2 * h};
    }

    private static double dot(Vec3 a, Vec3 b) { return a.x * b.x + a.y * b.y + a.z * b.z; }

    public static void type(String text) { start().keyboardHandler.type(text); }

    public static void press(int key) {
        start().keyboardHandler.press(key, 0);
        mc.keyboardHandler.release(key);
    }

    /** After a test: closes any screen (as Escape does), removes what ownDorratra spawned, puts the player back at the spawn and lets both sides catch up. */
    public static void closeScreen() {
        if (screen() != null) screen().onClose();
        if (screen() != null) start().gui.setScreen(null);
        spawned.forEach(Entity::discard);
        spawned.clear();
        mc.player.setPos(0.5, Main.FLOOR + 1, 0.5);
        ticks(2);
    }
}
