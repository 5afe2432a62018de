/*
 * Turns a DorratraEntity into a drawn frame. extractRenderState copies entity data into a reused
 * DorratraRenderState, and submit then draws the body, with its texture picked by LookTextures, plus
 * its layers. The outfit layer is added first, then the face layer and the tool layer. The face
 * choice, blink timing, CRT frame, gesture states and balloon text are all settled during
 * extraction. submit and the layers only read those results.
 */
package com.dorratra.client;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Dj;
import com.dorratra.entity.Face;
import com.dorratra.entity.Gesture;
import com.dorratra.entity.Status;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityAttachment;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class DorratraRenderer extends MobRenderer<DorratraEntity, DorratraRenderState, DorratraModel> {

    public DorratraRenderer(EntityRendererProvider.Context context) {
        // The body model is baked from its own layer, and 0.35 is the shadow radius passed to
        // MobRenderer.
        super(context, new DorratraModel(context.bakeLayer(DorratraModel.LAYER)), 0.35f);
        // The two DorratraJobHatModel instances are baked from the same layer and differ only in
        // their boolean argument.
        addLayer(new OutfitLayer(this,
                new DorratraOutfitModel(context.bakeLayer(DorratraOutfitModel.LAYER)),
                new DorratraJobHatModel(context.bakeLayer(DorratraJobHatModel.LAYER), false),
                new DorratraJobHatModel(context.bakeLayer(DorratraJobHatModel.LAYER), true)));
        addLayer(new FaceLayer(this));
        addLayer(new ToolLayer(this));
    }

    @Override
    public Identifier getTextureLocation(DorratraRenderState state) {
        return LookTextures.body(state.look);
    }

    @Override
    public DorratraRenderState createRenderState() {
        return new DorratraRenderState();
    }

    @Override
    public void extractRenderState(DorratraEntity dorratra, DorratraRenderState state, float partialTick) {
        super.extractRenderState(dorratra, state, partialTick);
        // Vanilla extraction fills rightHandItemState first; the carried-preview check below
        // depends on it having run.
        ArmedEntityRenderState.extractArmedEntityRenderState(dorratra, state, itemModelResolver, partialTick);
        // With nothing in the right hand, show the carried preview stack there instead.
        state.carriedInHand = false;
        // carriedInHand is cleared first because the state object is reused across frames. It
        // becomes true only when the hand is empty and the preview stack is not, which tells
        // ToolLayer to shrink the item.
        if (state.rightHandItemState.isEmpty()) {
            ItemStack carried = dorratra.getCarriedPreview();
            if (!carried.isEmpty()) {
                itemModelResolver.updateForLiving(state.rightHandItemState, carried,
                        ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, dorratra);
                state.carriedInHand = true;
            }
        }
        state.look = dorratra.getLook();
        state.mode = dorratra.getMode();
        state.job = dorratra.getJob();
        state.face = dorratra.getFace();
        // The preview editor pins the face to idle; lid-blink only on the real face.
        boolean editing = dorratra.previewLook != null;
        Face face = editing ? Face.IDLE : state.face;
        // The blink lasts 3 ticks out of every 90, and the id term staggers entities. For id 2 the
        // offset is 14, so the blink falls on tickCount % 90 of 76, 77 or 78. Music frames advance
        // once every 3 ticks.
        boolean blink = !editing && face == Face.IDLE && (dorratra.tickCount + dorratra.getId() * 7) % 90 < 3;
        // Music shows an animated face instead of a still.
        state.faceTexture = face == Face.MUSIC
                ? LookTextures.music(state.look, (dorratra.tickCount + dorratra.getId()) / 3)
                : LookTextures.face(state.look, face, blink);
        // deathTime is 0 while alive, which maps to -1. After death, the partial tick smooths the
        // count between ticks.
        state.shutdownTicks = dorratra.deathTime > 0 ? dorratra.deathTime + partialTick : -1f;
        // While shutting down, suppress the vanilla death tilt and red flash.
        if (dorratra.deathTime > 0) {
            // This must follow super.extractRenderState, which is what fills these two fields.
            state.deathTime = 0;
            state.hasRedOverlay = false;
        }
        // The preview editor shows the plain face, never a CRT frame.
        state.crt = editing ? -2 : dorratra.crtFrame(partialTick);
        // Reset before the loop because the flag is only ever OR'd to true inside it.
        state.gesturing = false;
        for (Gesture g : Gesture.values()) {
            // Indexing by ordinal matches the array, which is sized to Gesture.values().length.
            state.gestures[g.ordinal()].copyFrom(dorratra.gestureState(g));
            state.gesturing |= state.gestures[g.ordinal()].isStarted();
        }

        // Floating balloon: a problem status within 24 blocks, otherwise the DJ track within 16.
        state.balloon = null;
        Status status = dorratra.getStatus();
        // Distances are squared: 576 is 24² and 256 is 16². A problem status wins over the DJ
        // track even within 16 blocks. Between 16 and 24 blocks, only a problem shows.
        if (status.problem && state.distanceToCameraSq < 576) {
            state.balloon = Component.literal("\u26a0 ").append(dorratra.statusText())
                    .withStyle(ChatFormatting.GOLD);
        } else if (state.distanceToCameraSq < 256) {
            Dj.Track dj = dorratra.getDjTrack();
            if (!dj.isNone()) {
                state.balloon = Component
                        .literal("\u266a " + dj.title())
                        .withStyle(ChatFormatting.AQUA);
            }
        }
        // Resolved only when there is a balloon. A null result from getNullable makes submit skip
        // the balloon.
        state.balloonAttachment = state.balloon == null ? null
                : dorratra.getAttachments().getNullable(
                        EntityAttachment.NAME_TAG, 0, dorratra.getYRot(partialTick));
    }

    /**
     * Draws the floating status balloon as a name tag at the name-tag attachment point.
     */
    @Override
    public void submit(DorratraRenderState state, PoseStack pose,
            SubmitNodeCollector collector, CameraRenderState camera) {
        // The body and its layers are submitted first, so the balloon never blocks them.
        super.submit(state, pose, collector, camera);
        if (state.balloon == null || state.balloonAttachment == null) return;
        // Push and pop keep the 0.28 lift from leaking into later submissions.
        pose.pushPose();
        // Lift the balloon above the name tag when there is one.
        if (state.nameTag != null) pose.translate(0.0, 0.28, 0.0);
        collector.submitNameTag(pose, state.balloonAttachment, 0, state.balloon,
                !state.isDiscrete, state.lightCoords, camera);
        pose.popPose();
    }

    /** Draws the face texture, or the current CRT frame, as an emissive pass over the
     *  body model, submitted after the body (order 1). */
    static class FaceLayer extends RenderLayer<DorratraRenderState, DorratraModel> {

        FaceLayer(RenderLayerParent<DorratraRenderState, DorratraModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                           DorratraRenderState state, float yRot, float xRot) {
            // An invisible Dorratra gets no face pass at all.
            if (state.isInvisible) return;
            if (state.crt == -1) return; // no face at all
            // A CRT frame of 0 or more takes precedence over faceTexture. The value -2 falls
            // through to faceTexture, which may still be null.
            Identifier texture = state.crt >= 0
                    ? LookTextures.crt(state.look, state.crt) : state.faceTexture;
            if (texture == null) return;
            collector.order(1).submitModel(getParentModel(), state, pose,
                    RenderTypes.eyes(texture),
                    15728640, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
    }

    /**
     * Draws the right-hand item at Dorratra's hand, a little smaller when it is the
     * carried preview stack.
     */
    static class ToolLayer extends RenderLayer<DorratraRenderState, DorratraModel> {

        ToolLayer(RenderLayerParent<DorratraRenderState, DorratraModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
                           DorratraRenderState state, float yRot, float xRot) {
            // This one check covers both tools and carried stacks, since the carried preview is
            // loaded into rightHandItemState during extraction.
            if (state.rightHandItemState.isEmpty()) return;
            pose.pushPose();
            // The order matters: hand transform, lift, rotations, then scale. The final nudge
            // comes after the scale, so it is in scaled units; for a carried stack, -0.0625 × 0.5
            // = -0.03125.
            getParentModel().translateToHand(state, HumanoidArm.RIGHT, pose);
            pose.translate(0f, 0.2f, 0f);
            pose.rotateDegrees(Axis.XP, -90f);
            pose.rotateDegrees(Axis.YP, 180f);
            // Carried stacks are drawn smaller than tools, then nudged into the hand.
            float scale = state.carriedInHand ? 0.5f : 0.62f;
            pose.scale(scale, scale, scale);
            pose.translate(-0.0625f, 0.05f, -0.12f);
            state.rightHandItemState.submit(pose, collector, light,
                    OverlayTexture.NO_OVERLAY, state.outlineColor);
            pose.popPose();
        }
    }
}
