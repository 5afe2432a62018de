/*
 * Runs a client-only camera as one set of static state that every method shares: start() frames a
 * box around the Dorratra, the player and the Dorratra's work area, chest and home, then makes a
 * zero-sized marker the camera entity. onFrame moves that marker each render frame through OUT,
 * ORBIT and IN, and place() writes the result into it. rotate(), zoom() and pick() take input only
 * in certain phases. onTick and onLogout end the view when the world changes under it, and stop()
 * restores the saved camera settings. start() refuses to run while any phase other than OFF is
 * active.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import javax.annotation.Nullable;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Marker;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * A client-side camera that flies out from the player and circles the focused Dorratra and its
 * work area, then flies back. It rides an invisible {@link Marker} as its camera entity.
 */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class OrbitCamera {
  /**
   * The phases run OFF, OUT, ORBIT, IN, then OFF again, and stop() can jump straight to OFF from
   * any of them.
   */
  public enum Phase {
    OFF, OUT, ORBIT, IN
  }

  /**
   * Used both for the rendered FOV in onFov and for the ray maths in pick, so the picked block
   * matches the pixel under the cursor only while the two agree.
   */
  static final float FOV = 70f;

  /**
   * Flight lengths in seconds; onFrame divides the elapsed time by them to get the flight's
   * progress t.
   */
  private static final double OUT_SECONDS = 1.2, IN_SECONDS = 0.9;
  private static final float ORBIT_DEGREES_PER_SECOND = 6f;
  /**
   * rotate() clamps pitch to MIN_PITCH..MAX_PITCH, and start() always begins at START_PITCH.
   */
  private static final float MIN_PITCH = 10f, MAX_PITCH = 80f, START_PITCH = 35f;
  /** Closer than this to the player's eyes, the local player's model is not drawn. */
  private static final double HIDE_PLAYER_WITHIN = 1.10;

  /**
   * The eye as an entity: zero-sized, with the eye height of the player it started from.
   */
  private static final class Eye extends Marker {
    /**
     * Copied from the player so that place() can subtract the same height and put this entity's
     * eye exactly at pos.
     */
    private final float eyeHeight;

    Eye(Level level, float eyeHeight) {
      super(EntityTypes.MARKER, level);
      this.eyeHeight = eyeHeight;
      // Recomputes the dimensions now that eyeHeight is set, because anything computed during the
      // super constructor saw the field as 0.
      refreshDimensions();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
      return EntityDimensions.fixed(0f, 0f).withEyeHeight(eyeHeight);
    }
  }

  private static Phase phase = Phase.OFF;
  private static @Nullable Eye eye;
  private static @Nullable DorratraEntity dorratra;

  /**
   * The centre of the framed box, lifted out of any blocks; the orbit circles this point.
   */
  private static Vec3 focus = Vec3.ZERO;
  /**
   * The orbit's look angles; the resting eye sits at focus minus the look direction times radius,
   * so it always faces the focus.
   */
  private static float yaw, pitch;
  /** Distance from the focus to the eye, as zoomed. */
  private static float radius, maxRadius;
  /** The user took control; the orbit stops turning on its own. */
  private static boolean userMoved;
  /**
   * Nanosecond timestamps: phaseStart measures progress through the current flight, and lastFrame
   * gives each frame's dt.
   */
  private static long phaseStart, lastFrame;

  /** Where the eye is: rides the orbit, glides during the flights. */
  private static Vec3 pos = Vec3.ZERO;
  /**
   * The angles actually given to the eye: they equal yaw and pitch in ORBIT and are blended during
   * flights.
   */
  private static float viewYaw, viewPitch;
  /** The origin of the current flight. */
  private static Vec3 fromPos = Vec3.ZERO;
  private static float fromYaw, fromPitch;

  /**
   * Saved by start() and put back by stop().
   */
  private static boolean wasGuiHidden;
  private static @Nullable CameraType wasCameraType;
  /**
   * onTick resets this to the current health every tick, so any drop between two ticks ends the
   * view.
   */
  private static float startHealth;

  /** The block under the cursor, and what sort of thing it is. */
  private static @Nullable BlockPos hovered;
  /**
   * -1 means nothing, 0 a container, 1 a station.
   */
  private static int hoveredKind = -1;

  private OrbitCamera() {}

  public static boolean isActive() {
    return phase != Phase.OFF;
  }

  public static Phase phase() {
    return phase;
  }

  /** The Dorratra on camera. */
  public static @Nullable DorratraEntity dorratra() {
    return dorratra;
  }

  public static @Nullable BlockPos hovered() {
    return hovered;
  }

  public static int hoveredKind() {
    return hoveredKind;
  }

  public static boolean inReach() {
    Minecraft mc = Minecraft.getInstance();
    // Compares squared distances, so the limit is 12 blocks with no square root taken.
    return dorratra != null && mc.player != null && dorratra.distanceToSqr(mc.player) <= 12 * 12;
  }

  /** Glide out to look at a Dorratra. */
  public static void start(DorratraEntity target) {
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    // Refuses to start without a player and level, or while a view is already running.
    if (player == null || mc.level == null || isActive()) return;

    DorratraCam.stop();
    dorratra = target;

    // Look at the place, not the animal: the whole run is framed.
    AABB subject = target.getBoundingBox().minmax(player.getBoundingBox());
    WorkArea area = target.getWorkArea();
    if (area != null) subject = subject.minmax(area.box());
    if (target.getChest() != null) subject = subject.minmax(new AABB(target.getChest()));
    if (target.getHome() != null) subject = subject.minmax(new AABB(target.getHome()));
    focus = clearOfBlocks(mc.level, subject.getCenter());

    // The render distance in chunks times 16 blocks, times 0.6, and at least 10; for example 12
    // chunks gives 115.2.
    maxRadius = (float) Math.max(10, mc.options.getEffectiveRenderDistance() * 16 * 0.6);
    // The box's diagonal; for a 10 x 4 x 10 box, span is about 14.7, so radius is about 13.2
    // within the range 8..maxRadius.
    double span = Math.sqrt(
        subject.getXsize() * subject.getXsize()
            + subject.getYsize() * subject.getYsize()
            + subject.getZsize() * subject.getZsize());
    radius = (float) Mth.clamp(span * 0.9, 8, maxRadius);
    yaw = player.getYRot();
    pitch = START_PITCH;
    userMoved = false;

    // The flight starts at the player's own eyes and angles, so the first frame does not jump.
    fromPos = player.getEyePosition();
    fromYaw = player.getYRot();
    fromPitch = player.getXRot();
    pos = fromPos;
    viewYaw = fromYaw;
    viewPitch = fromPitch;

    eye = new Eye(mc.level, player.getEyeHeight());
    // The eye is placed before it becomes the camera entity, so the first rendered frame is taken
    // from the player's eyes.
    place();

    wasGuiHidden = mc.gui.hud.isHidden();
    DorratraUi.hideHud(mc, true);
    wasCameraType = mc.options.getCameraType();
    mc.options.setCameraType(CameraType.FIRST_PERSON);
    mc.setCameraEntity(eye);
    startHealth = player.getHealth();

    // Keep the Dorratra in preview for as long as the camera is out.
    target.previewUntil = Long.MAX_VALUE;
    hovered = null;
    hoveredKind = -1;

    phase = Phase.OUT;
    // Both timestamps start together, so the first frame's dt and elapsed time are near zero.
    phaseStart = lastFrame = System.nanoTime();
  }

  /** Start gliding back to the player, or stop at once if not out or orbiting. */
  public static void leave() {
    if (phase != Phase.OUT && phase != Phase.ORBIT) {
      stop();
      return;
    }
    // The return flight starts wherever the eye is now, even partway through OUT.
    fromPos = pos;
    fromYaw = viewYaw;
    fromPitch = viewPitch;
    hovered = null;
    hoveredKind = -1;
    phase = Phase.IN;
    phaseStart = System.nanoTime();
  }

  /** Snap back to the player and be done. */
  public static void stop() {
    // Does nothing when already OFF, so the several places that call it can overlap without harm.
    if (phase == Phase.OFF) return;
    phase = Phase.OFF;
    Minecraft mc = Minecraft.getInstance();
    DorratraUi.hideHud(mc, wasGuiHidden);
    if (wasCameraType != null) mc.options.setCameraType(wasCameraType);
    wasCameraType = null;
    if (mc.player != null) mc.setCameraEntity(mc.player);
    // Linger a moment before going about its business.
    if (dorratra != null && mc.level != null) {
      // 60 game ticks, which is three seconds at 20 ticks per second.
      dorratra.previewUntil = mc.level.getGameTime() + 60;
    }
    dorratra = null;
    eye = null;
    hovered = null;
    hoveredKind = -1;
  }

  public static void rotate(double dx, double dy) {
    if (phase != Phase.ORBIT && phase != Phase.OUT) return;
    // Mouse motion turns yaw by 0.4 degrees per unit and pitch by 0.3, and any input turns off the
    // automatic turning.
    yaw += (float) dx * 0.4f;
    pitch = Mth.clamp(pitch + (float) dy * 0.3f, MIN_PITCH, MAX_PITCH);
    userMoved = true;
  }

  /** Stops the orbit from turning on its own. */
  public static void hold() {
    userMoved = true;
  }

  public static void zoom(double scroll) {
    if (phase != Phase.ORBIT && phase != Phase.OUT) return;
    // Each scroll unit changes radius by 10%: one unit up multiplies it by 0.9. The lower bound
    // here is 4, below the 8 that start() uses.
    radius = (float) Mth.clamp(radius * (1.0 - scroll * 0.1), 4, maxRadius);
    userMoved = true;
  }

  /**
   * Casts a ray from the eye through the cursor and records the block hit and its kind: 1 for a
   * station, 0 for a container, -1 otherwise.
   */
  public static void pick(double mx, double my, int w, int h) {
    // Cleared first, so every early return leaves no stale hover behind.
    hovered = null;
    hoveredKind = -1;
    Minecraft mc = Minecraft.getInstance();
    if (phase != Phase.ORBIT || mc.level == null || eye == null || w <= 0 || h <= 0) return;

    // Maps the cursor to -1..1 on each axis, with y flipped because screen y grows downward.
    double ndcX = 2.0 * mx / w - 1.0;
    double ndcY = 1.0 - 2.0 * my / h;
    // The tangent of half the vertical FOV (tan 35° ≈ 0.70); the horizontal offset is also scaled
    // by the aspect ratio.
    double tan = Math.tan(Math.toRadians(FOV) / 2.0);
    double aspect = (double) w / h;

    Vec3 forward = Vec3.directionFromRotation(viewPitch, viewYaw);
    // right is level (pitch 0) at yaw + 90; the cross product then gives an up vector that is
    // perpendicular to both.
    Vec3 right = Vec3.directionFromRotation(0f, viewYaw + 90f);
    Vec3 up = right.cross(forward).normalize();

    Vec3 dir =
        forward
            .add(right.scale(ndcX * tan * aspect))
            .add(up.scale(ndcY * tan))
            .normalize();
    // The ray reaches at least 32 blocks, or three times the radius, so blocks beyond the focus
    // can still be hit.
    Vec3 end = pos.add(dir.scale(Math.max(32, radius * 3.0)));

    // OUTLINE tests the blocks' outline shapes, so blocks the player can walk through can still be
    // hovered.
    BlockHitResult eyeHit = mc.level.clip(
        new ClipContext(pos, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, eye));
    if (eyeHit.getType() != HitResult.Type.BLOCK) return;
    BlockPos at = eyeHit.getBlockPos();
    hovered = at;
    // The station test comes first, so a station counts as kind 1 even if it also holds items.
    if (mc.level.getBlockState(at).is(Dorratra.STATION.get())) {
      hoveredKind = 1;
    } else if (Inv.at(mc.level, at, null) != null
        || mc.level.getBlockEntity(at) instanceof Container) {
      hoveredKind = 0;
    }
  }

  // --- The frame -----------------------------------------------------------------------------

  @SubscribeEvent
  static void onFrame(RenderFrameEvent.Pre event) {
    if (phase == Phase.OFF || eye == null) return;
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    if (player == null || mc.level == null) {
      stop();
      return;
    }

    long now = System.nanoTime();
    // dt is capped at 0.1 s, so after a stall the orbit turns at most 0.6 degrees in one frame.
    double dt = Math.min(0.1, (now - lastFrame) / 1e9);
    lastFrame = now;
    double elapsed = (now - phaseStart) / 1e9;

    switch (phase) {
      case OUT -> {
        double t = Math.min(1.0, elapsed / OUT_SECONDS);
        // orbitPos() is worked out again every frame, so rotating or zooming during OUT moves
        // where the flight lands.
        fly(fromPos, fromYaw, fromPitch, orbitPos(), yaw, pitch, t);
        if (t >= 1.0) phase = Phase.ORBIT;
      }
      case ORBIT -> {
        if (!userMoved) yaw += (float) (ORBIT_DEGREES_PER_SECOND * dt);
        pos = orbitPos();
        viewYaw = yaw;
        viewPitch = pitch;
      }
      case IN -> {
        // The flight ends at the player's interpolated eye position for this frame, which is where
        // the player is drawn.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(true);
        double t = Math.min(1.0, elapsed / IN_SECONDS);
        fly(fromPos, fromYaw, fromPitch, player.getEyePosition(partial), player.getYRot(),
            player.getXRot(), t);
        if (t >= 1.0) {
          // Returns before place(), because stop() has already made the player the camera entity
          // again.
          stop();
          return;
        }
      }
      default -> {}
    }
    place();
  }

  /** Eye to eye with a cubic ease in and out, plus a little arc: a glide, never a cut. */
  private static void fly(Vec3 from, float fromY, float fromP, Vec3 to, float toY, float toP,
      double t) {
    // A cubic ease in and out: t = 0.25 gives 0.0625, and t = 0.75 gives 0.9375.
    double e = t < 0.5 ? 4 * t * t * t : 1 - Math.pow(-2 * t + 2, 3) / 2;
    // The rise peaks halfway through, at 20% of the flight's length and at least 1.5 blocks; a
    // 20-block flight rises 4 blocks.
    double lift = Math.sin(Math.PI * e) * Math.max(1.5, from.distanceTo(to) * 0.2);
    pos = from.lerp(to, e).add(0, lift, 0);
    // wrapDegrees takes the short way round: going from 170 to -170 gives wrapDegrees(-340) = 20,
    // a 20-degree turn.
    viewYaw = fromY + Mth.wrapDegrees(toY - fromY) * (float) e;
    viewPitch = Mth.lerp((float) e, fromP, toP);
  }

  /** The resting eye: behind the focus by the radius, pulled in by any wall between them. */
  private static Vec3 orbitPos() {
    Vec3 want =
        focus.subtract(Vec3.directionFromRotation(pitch, yaw).scale(radius));
    Minecraft mc = Minecraft.getInstance();
    if (mc.level == null || eye == null) return want;
    // COLLIDER counts only collision shapes, so only solid obstacles pull the eye in.
    BlockHitResult hit = mc.level.clip(
        new ClipContext(focus, want, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, eye));
    if (hit.getType() != HitResult.Type.BLOCK) return want;
    Vec3 back = hit.getLocation().subtract(focus);
    double length = back.length();
    // The eye stops half a block short of the wall toward the focus; if the wall is less than a
    // block away, it sits on the focus.
    return length < 1 ? focus : focus.add(back.scale((length - 0.5) / length));
  }

  /** A focus inside blocks would put the eye in the rock: rise, up to 48 blocks, to open space. */
  private static Vec3 clearOfBlocks(net.minecraft.world.level.Level level, Vec3 at) {
    // Steps up one block at a time; if none of the 48 cells is clear, it returns the point 48
    // blocks above the start.
    Vec3 p = at;
    for (int i = 0; i < 48; i++) {
      BlockPos cell = BlockPos.containing(p);
      if (level.getBlockState(cell).getCollisionShape(level, cell).isEmpty()) return p;
      p = p.add(0, 1, 0);
    }
    return p;
  }

  private static void place() {
    if (eye == null) return;
    // setPos sets the feet, so the eye height is subtracted to keep this entity's eye position at
    // pos.
    double y = pos.y - eye.getEyeHeight();
    eye.setPos(pos.x, y, pos.z);
    // Setting the previous positions and angles equal to the current ones leaves render
    // interpolation nothing to blend, so the view matches this frame's values exactly.
    eye.xo = eye.xOld = pos.x;
    eye.yo = eye.yOld = y;
    eye.zo = eye.zOld = pos.z;
    eye.setYRot(viewYaw);
    eye.setXRot(viewPitch);
    eye.yRotO = viewYaw;
    eye.xRotO = viewPitch;
  }

  // --- The eye's view of the world -----------------------------------------------------------

  @SubscribeEvent
  static void onFov(ViewportEvent.ComputeFov event) {
    if (phase != Phase.OFF) event.setFOV(FOV);
  }

  /** Hides the local player's model while the camera is close to its eyes. */
  @SubscribeEvent
  static void onRenderPlayer(RenderPlayerEvent.Pre event) {
    if (phase == Phase.OFF) return;
    Minecraft mc = Minecraft.getInstance();
    if (mc.player == null) return;
    if (!(event.getRenderState() instanceof AvatarRenderState state)) return;
    // Acts only on the local player's own render state, matched by entity id.
    if (state.id != mc.player.getId()) return;
    if (pos.distanceToSqr(mc.player.getEyePosition()) < HIDE_PLAYER_WITHIN * HIDE_PLAYER_WITHIN) {
      event.setCanceled(true);
    }
  }

  /** Ends the view when the player, level or Dorratra goes away, or when the player is hurt. */
  @SubscribeEvent
  static void onTick(ClientTickEvent.Post event) {
    if (phase == Phase.OFF) return;
    Minecraft mc = Minecraft.getInstance();
    LocalPlayer player = mc.player;
    DorratraEntity b = dorratra;
    // The level check on the eye catches a change of level or dimension, where the eye would be
    // left in the old one.
    if (player == null || mc.level == null || eye == null || eye.level() != mc.level
        || b == null || b.isRemoved() || b.level() != mc.level
        || player.getHealth() < startHealth) {
      stop();
      return;
    }
    startHealth = player.getHealth();
    // Renews the endless preview each tick while the view stays open.
    b.previewUntil = Long.MAX_VALUE;
  }

  @SubscribeEvent
  static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
    stop();
  }
}
