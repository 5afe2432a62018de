/*
 * Builds and animates an overlay of outfit pieces that hang from two empty pivots, a head and a
 * torso, so the pieces can follow the body. createLayer defines the mesh once, and the constructor
 * looks the parts up by the same child names. setupAnim runs every frame. It picks which outfit
 * groups show from the state's look and bareHead flag. It then poses head and torso, either by
 * loading poses captured from the body model or by recomputing them through poseHead, and finally
 * swings the dangling pompom, bell or frills.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Outfit;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/** The dress-up overlay (torso rig): santa hat, elf hat + collar, maid headband. */
public class DorratraOutfitModel extends EntityModel<DorratraRenderState> {

    /**
     * Key that DorratraRenderer passes to bakeLayer to get the root part this model is built from.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Dorratra.id("dorratra_outfit"), "main");

    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart santaHat;
    private final ModelPart santaPompom;
    private final ModelPart elfHat;
    private final ModelPart elfBell;
    private final ModelPart elfCollar;
    private final ModelPart maidBand;
    private final ModelPart maidFrillLeft;
    private final ModelPart maidFrillRight;

    /**
     * Each lookup follows the exact path createLayer builds; for example the pompom is head, then
     * santa_hat, then tip, then pompom. Renaming a child in createLayer without changing it here
     * makes getChild fail at construction.
     */
    public DorratraOutfitModel(ModelPart root) {
        super(root);
        this.head = root.getChild("head");
        this.torso = root.getChild("torso");
        this.santaHat = head.getChild("santa_hat");
        this.santaPompom = santaHat.getChild("tip").getChild("pompom");
        this.elfHat = head.getChild("elf_hat");
        this.elfBell = elfHat.getChild("tip").getChild("bell");
        this.elfCollar = torso.getChild("elf_collar");
        this.maidBand = head.getChild("maid_band");
        this.maidFrillLeft = maidBand.getChild("frill_left");
        this.maidFrillRight = maidBand.getChild("frill_right");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Head and torso pivots the outfit parts hang from.
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create(), PartPose.offset(0, 16, 0));
        // The torso pivot sits 5 units below the head pivot (21 against 16). The collar box at y
        // -4.5 is relative to it, so its top lands at 16.5.
        PartDefinition torso = root.addOrReplaceChild("torso", CubeListBuilder.create(), PartPose.offset(0, 21, 0));

        // Santa hat: brim, base, tilted middle and tip with a pompom.
        PartDefinition santa = head.addOrReplaceChild("santa_hat", CubeListBuilder.create(), PartPose.ZERO);
        // Box coordinates are relative to the head pivot, so the brim spans y -9.5 to -7.5 and the
        // base stacks directly on it from -11.5 to -9.5, where the middle's pivot starts.
        santa.addOrReplaceChild("brim", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-6.5f, -9.5f, -4.5f, 13, 2, 9), PartPose.ZERO);
        santa.addOrReplaceChild("base", CubeListBuilder.create().texOffs(0, 12)
                .addBox(-4.5f, -11.5f, -3.5f, 9, 2, 7), PartPose.ZERO);
        santa.addOrReplaceChild("middle", CubeListBuilder.create().texOffs(0, 22)
                .addBox(-3.0f, -2.0f, -2.5f, 6, 2, 5), PartPose.offsetAndRotation(0, -11.5f, 0, 0, 0, 0.18f));
        // The tip is a child of the hat group, not of the middle, so its 0.55 rad roll does not
        // add to the middle's 0.18. The pompom inherits the tip's rotation and sits 3 units along
        // the tip's local x.
        PartDefinition santaTip = santa.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(0, 30)
                .addBox(-2.0f, -2.0f, -2.0f, 4, 2, 4), PartPose.offsetAndRotation(1, -13.0f, 0, 0, 0, 0.55f));
        santaTip.addOrReplaceChild("pompom", CubeListBuilder.create().texOffs(0, 37)
                .addBox(-1.5f, -1.5f, -1.5f, 3, 3, 3), PartPose.offset(3, -2, 0));

        // Elf hat: same brim and base, tilted middle and tip topped with a bell.
        PartDefinition elf = head.addOrReplaceChild("elf_hat", CubeListBuilder.create(), PartPose.ZERO);
        elf.addOrReplaceChild("brim", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-6.5f, -9.5f, -4.5f, 13, 2, 9), PartPose.ZERO);
        elf.addOrReplaceChild("base", CubeListBuilder.create().texOffs(0, 12)
                .addBox(-4.5f, -11.5f, -3.5f, 9, 2, 7), PartPose.ZERO);
        elf.addOrReplaceChild("middle", CubeListBuilder.create().texOffs(0, 22)
                .addBox(-3.0f, -3.0f, -2.5f, 6, 3, 5), PartPose.offsetAndRotation(0, -11.5f, 0, 0, 0, -0.12f));
        // The tip box spans y -3 to 0 from its pivot, so the bell, centred 3 units up, sits on the
        // tip's top face and inherits both the -0.12 pitch and -0.3 roll.
        PartDefinition elfTip = elf.addOrReplaceChild("tip", CubeListBuilder.create().texOffs(0, 31)
                .addBox(-1.5f, -3.0f, -1.5f, 3, 3, 3), PartPose.offsetAndRotation(0, -14.5f, -0.5f, -0.12f, 0, -0.3f));
        elfTip.addOrReplaceChild("bell", CubeListBuilder.create().texOffs(0, 38)
                .addBox(-1.0f, -1.0f, -1.0f, 2, 2, 2), PartPose.offset(0, -3, 0));

        // Maid band: a band around the head with two frills.
        PartDefinition maid = head.addOrReplaceChild("maid_band", CubeListBuilder.create(), PartPose.ZERO);
        // The band repeats the brim's box. The frills sit at x -6 to -3 and 3 to 6 and z 1 to 4,
        // toward the back of the head.
        maid.addOrReplaceChild("band", CubeListBuilder.create().texOffs(0, 0)
                .addBox(-6.5f, -9.5f, -4.5f, 13, 2, 9), PartPose.ZERO);
        maid.addOrReplaceChild("frill_left", CubeListBuilder.create().texOffs(0, 12)
                .addBox(-6f, -11.5f, 1f, 3, 2, 3), PartPose.ZERO);
        maid.addOrReplaceChild("frill_right", CubeListBuilder.create().texOffs(20, 12)
                .addBox(3f, -11.5f, 1f, 3, 2, 3), PartPose.ZERO);

        // Elf collar around the torso.
        torso.addOrReplaceChild("elf_collar", CubeListBuilder.create().texOffs(0, 44)
                .addBox(-3.5f, -4.5f, -2.5f, 7, 1, 5), PartPose.ZERO);

        // Every texOffs above, down to the collar at (0, 44), must fit inside this 64 by 64
        // texture.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(DorratraRenderState state) {
        // Called first so each part starts from its baked pose; this keeps the += offsets below
        // from piling up frame after frame.
        super.setupAnim(state);
        Outfit outfit = state.look.outfitType();
        // Hats are hidden while bareHead is set; the collar is not.
        santaHat.visible = outfit == Outfit.SANTA && !state.bareHead;
        elfHat.visible = outfit == Outfit.ELF && !state.bareHead;
        // The collar ignores bareHead, so a bare-headed elf still wears it.
        elfCollar.visible = outfit == Outfit.ELF;
        maidBand.visible = outfit == Outfit.MAID && !state.bareHead;

        // Copy the body's captured pose when there is one, otherwise pose the parts the same way here.
        if (state.headPose != null && state.torsoPose != null) {
            // This path runs only when both poses are set. loadPose takes the body's offsets and
            // rotations as they are, so none of the fallback motions below are added on top.
            head.loadPose(state.headPose);
            torso.loadPose(state.torsoPose);
        } else {
            poseHead(head, state);
            // The 3-unit drop matches the STAY drop in poseHead, keeping head and torso the same
            // distance apart while sitting.
            if (state.mode == Mode.STAY) torso.y += 3f;
            // Uses the same phase as the head roll in poseHead, ageInTicks·π/10, which gives a
            // 20-tick cycle, but with a smaller amplitude of 0.05 against 0.12.
            if (state.face == Face.MUSIC) torso.zRot = Mth.sin(state.ageInTicks * Mth.PI / 5f * 0.5f) * 0.05f;
            // Punch swing twists the torso.
            if (state.swingAnimation > 0) torso.yRot = Mth.sin(state.swingAnimation * Mth.PI) * 0.15f;
        }

        // Idle sway plus a walk-scaled wobble for the pompom, bell and frills.
        float walk = Math.min(1f, state.walkAnimationSpeed * 1.4f);
        // walk reaches its cap of 1 once walkAnimationSpeed is about 0.714; for example, a speed
        // of 0.5 gives 0.7. sway therefore never exceeds 0.07 + 0.05 = 0.12 rad.
        float sway = Mth.sin(state.ageInTicks * 0.12f) * 0.07f
                + Mth.cos(state.ageInTicks * 0.4f) * 0.05f * walk;
        // Only the active outfit's dangling piece is rotated; the pieces of other outfits are
        // hidden anyway.
        if (outfit == Outfit.SANTA) {
            santaPompom.zRot = sway * 1.4f;
            santaPompom.xRot = sway * 0.8f;
        } else if (outfit == Outfit.ELF) {
            // The bell swings opposite to the pompom in z, and the two frills mirror each other.
            elfBell.zRot = -sway;
            elfBell.xRot = sway * 0.6f;
        } else if (outfit == Outfit.MAID) {
            maidFrillLeft.zRot = sway;
            maidFrillRight.zRot = -sway;
        }
    }

    /** Head look, idle bob, sitting drop and the sleep/music head motions. */
    static void poseHead(ModelPart head, DorratraRenderState state) {
        // The state's angles are in degrees. The pitch is halved, so the head nods only half as
        // far as the look direction.
        head.yRot = state.yRot * Mth.DEG_TO_RAD;
        head.xRot = state.xRot * Mth.DEG_TO_RAD * 0.5f;
        // Idle bob of ±0.25 units with a period of 2π/0.08, about 78.5 ticks.
        head.y += Mth.sin(state.ageInTicks * 0.08f) * 0.25f;
        if (state.mode == Mode.STAY) head.y += 3f;
        if (state.face == Face.SLEEP) {
            // Sleep overrides the look pitch set above with a fixed 0.3 rad tilt.
            head.xRot = 0.3f;
            head.y += 0.4f;
        } else if (state.face == Face.MUSIC) {
            float beat = state.ageInTicks * Mth.PI / 5f;
            head.zRot = Mth.sin(beat * 0.5f) * 0.12f;
            // sin(beat) has a 10-tick period, so its absolute value bounces every 5 ticks. The
            // negative factor lifts the head up to 0.6 units, because model y grows downward.
            head.y += Math.abs(Mth.sin(beat)) * -0.6f;
        }
    }
}
