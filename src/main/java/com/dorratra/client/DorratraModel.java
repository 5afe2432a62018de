/*
 * Defines Dorratra's body rig and builds its pose each frame from a DorratraRenderState. setupAnim
 * applies the pose in a fixed order: head look and bob, walk gait, STAY sitting, emotion
 * overrides, then the job swing or held-item raise, the shutdown fold, and finally the baked
 * gesture animations. Each later step overwrites or adds to the values the earlier steps set.
 * createLayer supplies the geometry, and the constructor bakes one keyframe animation per Gesture
 * against the same root. head() and torso() expose those two posed parts to other classes in the
 * package.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.Face;
import com.dorratra.entity.Gesture;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Dorratra's rig: head (with a tube on the back), torso (with a hood), two arms
 * and two legs.
 *
 * Animation:
 *
 *  - <b>Idle</b>: head follows the look, with a breathing bob.
 *  - <b>Walk</b> (vanilla limb swing): alternating legs + counter-swung arms.
 *  - <b>STAY</b>: sits down, legs forward, arms slightly raised.
 *  - <b>Emotions</b> (only while no gesture plays): sleep droops the head,
 *    happy waves the left arm, music dances.
 *  - <b>Job action</b>: the job's own swing motion.
 *  - <b>Shutdown</b>: folds forward and lets the arms hang.
 *  - <b>Gestures</b>: keyframe animations from {@link DorratraAnimations}.
 */
public class DorratraModel extends EntityModel<DorratraRenderState> implements ArmedModel<DorratraRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Dorratra.id("dorratra"), "main");

    private final ModelPart head;
    private final ModelPart torso;
    private final ModelPart hood;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /** The {@link Gesture} keyframe animations, baked once against this
     *  model's parts. Indexed by {@code Gesture.ordinal()}. */
    private final KeyframeAnimation[] gestures = new KeyframeAnimation[Gesture.values().length];

    public DorratraModel(ModelPart root) {
        super(root);
        // Baking needs only the root, so it can run before the part lookups. DorratraAnimations.of
        // must yield an animation for every Gesture, because setupAnim applies all of them on
        // every frame.
        for (Gesture gesture : Gesture.values())
            gestures[gesture.ordinal()] = DorratraAnimations.of(gesture).bake(root);
        this.head = root.getChild("head");
        this.torso = root.getChild("torso");
        this.hood = torso.getChild("hood");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // Pivots are in absolute model units. The head box reaches from y=16 up to 8. The torso
        // pivot at 21 with a 5-tall box spans 16 to 21, meeting the bottom of the head. The arms
        // pivot at 17 beside the torso, and the legs hang from 21 to 24.
        PartDefinition parts = mesh.getRoot();

        // Head: 12w x 8h x 8d.
        PartDefinition head = parts.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, -8.0F, -4.0F, 12.0F, 8.0F, 8.0F),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        // The tube on the back of the head.
        head.addOrReplaceChild("tube",
                CubeListBuilder.create().texOffs(0, 16).addBox(-4.0F, -7.0F, 4.0F, 8.0F, 6.0F, 3.0F),
                PartPose.ZERO);

        // Torso: 6w x 5h x 4d, under the head.
        PartDefinition torso = parts.addOrReplaceChild("torso",
                CubeListBuilder.create().texOffs(0, 26).addBox(-3.0F, -5.0F, -2.0F, 6.0F, 5.0F, 4.0F),
                PartPose.offset(0.0F, 21.0F, 0.0F));
        // The hood on the back of the torso.
        torso.addOrReplaceChild("hood",
                CubeListBuilder.create().texOffs(24, 26).addBox(-2.5F, -5.0F, 2.0F, 5.0F, 2.0F, 2.0F),
                PartPose.ZERO);

        // Arms: hanging from the shoulders.
        parts.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(42, 0).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(-4.0F, 17.0F, 0.0F));
        // left_arm mirrors right_arm in x. Both boxes span y -1 to 4 around the pivot, so each
        // hangs 4 units below its shoulder.
        parts.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(42, 8).addBox(-1.0F, -1.0F, -1.0F, 2.0F, 5.0F, 2.0F),
                PartPose.offset(4.0F, 17.0F, 0.0F));

        // Legs: short stubs hanging from the hips.
        parts.addOrReplaceChild("right_leg",
                CubeListBuilder.create().texOffs(52, 0).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(-1.5F, 21.0F, 0.0F));
        parts.addOrReplaceChild("left_leg",
                CubeListBuilder.create().texOffs(52, 6).addBox(-1.0F, 0.0F, -1.0F, 2.0F, 3.0F, 2.0F),
                PartPose.offset(1.5F, 21.0F, 0.0F));

        // The texOffs values above must fit this 64x64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void setupAnim(DorratraRenderState state) {
        super.setupAnim(state);
        // Some outfits hide the hood.
        hood.visible = !state.look.outfitType().hidesHood();

        Face emotion = state.face;
        float t = state.walkAnimationPos; // distance walked, drives the gait
        float speed = state.walkAnimationSpeed; // walk blend
        float age = state.ageInTicks;
        float yaw = state.yRot; // head turn (deg)
        float pitch = state.xRot; // head pitch (deg)
        float swing = state.swingAnimation; // attack progress

        // -- Head: follow the look, plus a little idle bobble.
        head.yRot = yaw * Mth.DEG_TO_RAD;
        // Pitch is halved. For example, looking 40 degrees down gives about 0.35 rad of head tilt.
        head.xRot = pitch * Mth.DEG_TO_RAD * 0.5F;
        // The bob adds 0 to 0.3 units and repeats about every 78 ticks (2π/0.08).
        head.y += (Mth.sin(age * 0.08F) + 1.0F) * 0.15F; // breathing bob

        // -- Legs: alternating swing, scaled by how fast he's moving.
        float walk = t * 0.9F;
        // stride reaches full strength at a speed of about 0.71 (1/1.4) and is capped at 1, so the
        // legs swing at most ±1.2 rad.
        float stride = Math.min(1.0F, speed * 1.4F);
        rightLeg.xRot = Mth.cos(walk) * 1.2F * stride;
        // The extra PI puts the legs half a cycle apart. The arms reuse the same two phases
        // crossed over, so each arm swings with the opposite leg.
        leftLeg.xRot = Mth.cos(walk + Mth.PI) * 1.2F * stride;
        // -- Arms: counter-swing with the legs, slightly splayed outward.
        rightArm.xRot = Mth.cos(walk + Mth.PI) * 0.9F * stride;
        leftArm.xRot = Mth.cos(walk) * 0.9F * stride;
        rightArm.zRot = 0.08F;
        leftArm.zRot = -0.08F;

        // -- STAY: sit down with the legs stretched forward.
        if (state.mode == Mode.STAY) {
            // All six parts drop 3 units together, so the seated body keeps its shape. The tube
            // and hood are children, so they ride along with head and torso.
            for (ModelPart part : new ModelPart[]{head, torso, rightArm, leftArm, rightLeg, leftLeg})
                part.y += 3.0F; // lower the whole body
            // -1.5707964 is -π/2, which points both legs straight forward. These values replace
            // the gait, so no walking motion shows while in STAY.
            rightLeg.xRot = -1.5707964F;
            leftLeg.xRot = -1.5707964F;
            rightLeg.yRot = 0.15F;
            leftLeg.yRot = -0.15F;
            rightArm.xRot = -0.35F;
            leftArm.xRot = -0.35F;
        }

        // -- Emotion overrides (only while no gesture plays).
        if (!state.gesturing) {
            // All emotion overrides are skipped while state.gesturing is set. Sleep replaces the
            // look pitch outright and sinks the head a further 0.4.
            if (emotion == Face.SLEEP) { // droop into a nap
                head.xRot = 0.3F;
                head.y += 0.4F;
            } else if (emotion == Face.HAPPY) { // little celebratory wave
                // -2.5 rad lifts the left arm sideways overhead, rocking ±0.35 rad about every
                // 10.5 ticks (2π/0.6). xRot is zeroed so the gait does not tilt the wave.
                leftArm.zRot = -2.5F + Mth.sin(age * 0.6F) * 0.35F;
                leftArm.xRot = 0.0F;
            } else if (emotion == Face.MUSIC) { // dancing
                // beat advances π every 5 ticks. So |sin(beat)| bounces the head every 5 ticks,
                // while the half-rate head tilt and torso sway take 20 ticks per cycle.
                float beat = age * Mth.PI / 5.0F;
                head.zRot = Mth.sin(beat * 0.5F) * 0.12F; // head bobble
                head.y += Math.abs(Mth.sin(beat)) * 0.6F; // bounce with each beat
                torso.zRot = Mth.sin(beat * 0.5F) * 0.05F; // body sway
                // Arms dance only while standing still and not swinging.
                if (speed < 0.1F && swing <= 0.0F) {
                    // The arms swing as mirrors of each other, each 0.5±0.35 rad out from the
                    // body, replacing the gait and the splay.
                    rightArm.zRot = 0.5F + Mth.sin(beat) * 0.35F;
                    leftArm.zRot = -0.5F - Mth.sin(beat) * 0.35F;
                    rightArm.xRot = -0.4F;
                    leftArm.xRot = -0.4F;
                }
            }
        }

        // -- Job action overlay; otherwise a held item raises the right arm a bit.
        if (swing > 0.0F) {
            // Any swing progress above zero selects the job motion, which overwrites the arm
            // values set by the gait and emotions.
            jobSwing(state.job, swing);
        } else if (!state.rightHandItemStack.isEmpty() && speed < 0.1F && state.mode != Mode.STAY) {
            rightArm.xRot = -0.35F;
        }

        // -- Shutdown: he folds forward and the arms hang slack.
        if (state.shutdownTicks >= 0.0F) {
            // fold runs from 0 to 1 over 14 ticks and then holds; a negative shutdownTicks skips
            // the fold entirely. For example, at 3.5 ticks fold is 0.25, and the smoothstep turns
            // it into about 0.156.
            float fold = Math.min(1.0F, state.shutdownTicks / 14.0F);
            fold = fold * fold * (3 - 2 * fold); // smoothstep
            head.xRot += 0.22F * fold;
            head.y += 1.8F * fold;
            torso.y += 0.6F * fold;
            for (ModelPart arm : new ModelPart[]{rightArm, leftArm}) {
                // Each arm blends from whatever earlier steps gave it toward a slight 0.25 rad
                // forward hang, and its splay or wave shrinks to zero. A fold started mid-swing or
                // mid-wave therefore settles without a jump.
                arm.xRot = Mth.lerp(fold, arm.xRot, 0.25F);
                arm.zRot *= 1 - fold;
                arm.y += 0.6F * fold;
            }
        }

        // -- Gestures: the keyframe animations, applied last so they win.
        for (Gesture gesture : Gesture.values())
            gestures[gesture.ordinal()].apply(state.gestures[gesture.ordinal()], age);
    }

    /** The per-job swing motion over progress {@code p} in 0..1. */
    private void jobSwing(JobType job, float p) {
        // Runs only when swing is above zero. Each case writes the parts its tool uses from curve
        // keyframes. Head angles are added on top of the look rather than replacing it.
        switch (job) {
            case LUMBERJACK -> {
                // Two-handed axe chop: wind up, strike, recover.
                float wind = curve(p, 0.0F, 0.0F, 0.35F, -2.6F, 0.55F, -0.5F, 1.0F, -0.2F);
                float lat = curve(p, 0.0F, 0.0F, 0.35F, 0.75F, 0.55F, -0.3F, 1.0F, 0.0F);
                rightArm.xRot = wind;
                leftArm.xRot = wind;
                rightArm.zRot = lat;
                // The left arm follows the lateral swing at 60% and sits 0.2 rad further out.
                leftArm.zRot = lat * 0.6F + 0.2F;
                // The torso twists with the swing; the head follows half as far.
                float lean = curve(p, 0.0F, 0.0F, 0.35F, -0.35F, 0.55F, 0.25F, 1.0F, 0.0F);
                torso.yRot = lean;
                head.yRot += lean * 0.5F;
                torso.xRot = curve(p, 0.0F, 0.0F, 0.35F, -0.12F, 0.55F, 0.28F, 1.0F, 0.0F);
                head.xRot += curve(p, 0.0F, 0.0F, 0.35F, -0.15F, 0.55F, 0.25F, 1.0F, 0.0F);
            }
            case MINER, QUARRY -> {
                // Pickaxe arc with the right arm.
                float plunge = curve(p, 0.0F, -0.35F, 0.3F, -2.0F, 0.5F, -0.8F, 1.0F, -0.35F);
                rightArm.xRot = plunge;
                rightArm.zRot = curve(p, 0.0F, 0.08F, 0.3F, 1.0F, 0.5F, 0.15F, 1.0F, 0.08F);
                rightArm.yRot = -0.15F;
                torso.yRot = curve(p, 0.0F, 0.0F, 0.3F, -0.25F, 0.5F, 0.15F, 1.0F, 0.0F);
                head.yRot += curve(p, 0.0F, 0.0F, 0.3F, -0.12F, 0.5F, 0.08F, 1.0F, 0.0F);
                // This curve has only three keys, so the torso tips forward to 0.15 rad at
                // mid-swing and back.
                torso.xRot = curve(p, 0.0F, 0.0F, 0.5F, 0.15F, 1.0F, 0.0F);
            }
            case DIGGER -> {
                // Shovel: push down into the ground, then heave up.
                float dig = curve(p, 0.0F, 0.0F, 0.4F, -0.5F, 0.7F, -1.8F, 1.0F, 0.0F);
                rightArm.xRot = dig;
                leftArm.xRot = dig * 0.8F;
                rightArm.zRot = curve(p, 0.0F, 0.08F, 0.4F, 0.0F, 0.7F, 0.6F, 1.0F, 0.08F);
                float lean = curve(p, 0.0F, 0.0F, 0.4F, 0.2F, 0.7F, -0.3F, 1.0F, 0.0F);
                torso.yRot = lean;
                head.yRot += lean * 0.5F;
                torso.xRot = curve(p, 0.0F, 0.0F, 0.4F, 0.4F, 0.7F, -0.15F, 1.0F, 0.0F);
                head.xRot += curve(p, 0.0F, 0.0F, 0.4F, 0.3F, 0.7F, -0.2F, 1.0F, 0.0F);
            }
            case FARMER -> {
                // Crouch down to the crop, reach, and stand back up.
                float down = curve(p, 0.0F, 0.0F, 0.35F, 1.0F, 0.7F, 1.0F, 1.0F, 0.0F);
                for (ModelPart part : new ModelPart[]{head, torso, rightArm, leftArm})
                    part.y += 1.6F * down;
                torso.xRot = 0.45F * down;
                head.xRot += 0.35F * down;
                // The extra reach is zero at 0.5, dips to -0.5 at 0.6 and is zero again at 0.7, so
                // it acts only during the held crouch. After 0.7 curve returns its last value, 0.
                rightArm.xRot = -1.0F * down + curve(p, 0.0F, 0.0F, 0.5F, 0.0F, 0.6F, -0.5F, 0.7F, 0.0F);
                leftArm.xRot = -1.0F * down;
            }
            case RANCHER -> {
                // Lean forward and whirl the right arm.
                float raise = curve(p, 0.0F, 0.0F, 0.25F, 1.0F, 0.8F, 1.0F, 1.0F, 0.0F);
                torso.xRot = 0.3F * raise;
                head.xRot += 0.2F * raise;
                rightArm.xRot = -1.25F * raise;
                // The yaw makes two full sine cycles over the swing, a ±0.5 rad whirl scaled by
                // raise so it fades in and out.
                rightArm.yRot = Mth.sin(p * Mth.TWO_PI * 2) * 0.5F * raise;
                leftArm.xRot = -0.8F * raise;
            }
            default -> {
                // Generic one-armed swing.
                float t = Mth.sin(Mth.sqrt(p) * Mth.PI);
                rightArm.xRot = -1.9F + t * 1.2F;
                rightArm.yRot = -0.2F;
                torso.yRot = Mth.sin(p * Mth.PI) * 0.15F;
            }
        }
    }

    /**
     * Piecewise-smoothstep through (progress, value) keyframes.
     * {@code points} is flattened (p, value, p, value...).
     */
    private static float curve(float p, float... points) {
        // Keys must be in ascending order of progress, because the scan returns at the first key
        // at or past p.
        if (p <= points[0]) return points[1];
        for (int i = 2; i < points.length; i += 2) {
            if (p <= points[i]) {
                // Earlier keys already failed p <= key, so u falls in 0 to 1 within this segment.
                // It is then eased by smoothstep.
                float u = (p - points[i - 2]) / Math.max(1.0E-4F, points[i] - points[i - 2]);
                u = u * u * (3.0F - 2.0F * u);
                return Mth.lerp(u, points[i - 1], points[i + 1]);
            }
        }
        // Past the last key, the last value holds.
        return points[points.length - 1];
    }

    /**
     * Package-private, so other client classes can read the posed head and torso.
     */
    ModelPart head() { return head; }

    ModelPart torso() { return torso; }

    /**
     * Applies the chosen arm's pivot and rotation to the pose stack, so a held item follows the
     * arm's pose from setupAnim.
     */
    @Override
    public void translateToHand(DorratraRenderState state, HumanoidArm arm, PoseStack pose) {
        (arm == HumanoidArm.RIGHT ? rightArm : leftArm).translateAndRotate(pose);
    }
}
