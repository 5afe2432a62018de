/*
 * Carries the values DorratraRenderer.extractRenderState copies from the entity each frame.
 * DorratraModel, DorratraOutfitModel and the face, tool and outfit layers then read these values without
 * touching the entity. Every field is overwritten on each extraction, and the defaults only cover
 * a state that has not been extracted yet.
 */
package com.dorratra.client;

import com.dorratra.entity.Face;
import com.dorratra.entity.Gesture;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Look;
import com.dorratra.entity.Mode;

import javax.annotation.Nullable;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.phys.Vec3;

/** Per-frame Dorratra state extracted from the entity for the renderer. */
public class DorratraRenderState extends ArmedEntityRenderState {
    public Look look = Look.DEFAULT;
    public Face face = Face.IDLE;
    public Mode mode = Mode.FOLLOW;
    /** The employment type, for the dress-up overlay's job hat. */
    public JobType job = JobType.LUMBERJACK;
    /** Face texture drawn by FaceLayer when no CRT frame is showing; null draws nothing. */
    public @Nullable Identifier faceTexture;
    /**
     * Floating status or DJ text; null hides the balloon. DorratraRenderer.submit also skips the
     * balloon when balloonAttachment is null.
     */
    public @Nullable Component balloon;
    /** The resolved attachment point the name-tag API submits the balloon at. */
    public @Nullable Vec3 balloonAttachment;
    /** True when the right-hand item state shows the carried preview stack. */
    public boolean carriedInHand;
    /** One animation state per gesture, copied from the entity each frame. */
    public final AnimationState[] gestures = new AnimationState[Gesture.values().length];
    /**
     * Recomputed on every extraction as true when any entry of gestures has started.
     */
    public boolean gesturing;
    /** Ticks since death plus the partial tick while shutting down, otherwise -1. */
    public float shutdownTicks = -1;
    /** CRT screen frame: -2 = normal face, -1 = no face, 0 and up = CRT frame. */
    public int crt = -2;
    /** True when the outfit hats should be hidden. */
    public boolean bareHead;
    /** Head and torso poses of the body model for this frame; the outfit copies them when set. */
    public @Nullable PartPose headPose;
    public @Nullable PartPose torsoPose;

    /**
     * One AnimationState per slot, indexed by Gesture ordinal, so the per-frame copyFrom never
     * meets null.
     */
    public DorratraRenderState() {
        for (int i = 0; i < gestures.length; i++) gestures[i] = new AnimationState();
    }
}
