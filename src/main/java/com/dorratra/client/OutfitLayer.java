/*
 * Draws the Dorratra's overlays in each submit: it first copies the parent model's head and torso
 * poses into the render state, which the overlay models then use. Next it submits the outfit model
 * if the outfit has a 3D texture, then the job hat when the look and the job both allow one. A
 * miner also gets a lamp, which goes in a later order than the hat.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Outfit;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Draws the Dorratra's outfit, job hat and miner's lamp over the body. The head and torso poses of
 * {@link DorratraModel} are stored in the render state so the overlays follow the body's animation.
 */
public class OutfitLayer extends RenderLayer<DorratraRenderState, DorratraModel> {
  private static final Identifier JOB_HATS = Dorratra.id("textures/entity/outfit/job_hats.png");

  private final DorratraOutfitModel model;
  private final DorratraJobHatModel hats;
  private final DorratraJobHatModel lamp;

  public OutfitLayer(RenderLayerParent<DorratraRenderState, DorratraModel> parent,
      DorratraOutfitModel model, DorratraJobHatModel hats, DorratraJobHatModel lamp) {
    super(parent);
    this.model = model;
    this.hats = hats;
    this.lamp = lamp;
  }

  @Override
  public void submit(PoseStack pose, SubmitNodeCollector collector, int light,
      DorratraRenderState state, float yRot, float xRot) {
    // Invisible Bubies draw no overlays, and their poses are not copied.
    if (state.isInvisible) return;

    // Copy the body's head and torso poses so the overlays move with it.
    state.headPose = getParentModel().head().storePose();
    state.torsoPose = getParentModel().torso().storePose();

    Outfit outfit = state.look.outfitType();
    // The job hat shows when the look allows it and the job has one; the head is then bare.
    boolean jobHat = state.look.showsJobHat() && DorratraJobHatModel.hasHat(state.job);
    state.bareHead = jobHat;

    // An outfit with no 3D texture draws nothing here.
    if (outfit != Outfit.NONE && outfit.texture3d() != null) {
      collector.order(1).submitModel(model, state, pose, model.renderType(outfit.texture3d()),
          light, OverlayTexture.NO_OVERLAY, state.outlineColor);
    }

    if (!jobHat) return;
    // The hat and lamp take the body's overlay coordinates, while the outfit is drawn with no
    // overlay.
    int overlay = LivingEntityRenderer.getOverlayCoords(state, 0f);
    collector.order(1).submitModel(hats, state, pose, hats.renderType(JOB_HATS), light, overlay,
        state.outlineColor);
    if (state.job == JobType.MINER) {
      // The lamp is drawn at full brightness.
      collector.order(2).submitModel(lamp, state, pose, lamp.renderType(JOB_HATS), 15728880,
          overlay, state.outlineColor);
    }
  }
}
