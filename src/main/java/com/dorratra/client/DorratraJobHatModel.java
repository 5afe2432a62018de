/*
 * Builds a second layer of cubes at the same head pivot as the body rig and picks, each frame,
 * which of them show. createLayer adds every hat piece as its own child of one empty job_hat part
 * on a 128x128 sheet. The constructor looks up head and job_hat in the baked root. setupAnim poses
 * the head, hides every piece, then reveals the pieces HATS lists for the state's job. A lampOnly
 * instance reveals at most the miner lamp, so one layer definition serves both uses.
 */
package com.dorratra.client;

import com.dorratra.Dorratra;
import com.dorratra.entity.JobType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * The job hat as its own model over the same head pivot as
 * {@link DorratraModel}, so the hat moves with the head underneath. Every hat
 * piece is built once; which pieces are shown is chosen per render state
 * against {@link #HATS}.
 */
public class DorratraJobHatModel extends EntityModel<DorratraRenderState> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(Dorratra.id("dorratra_job_hat"), "main");

    /** Which named hat pieces each hat-wearing job puts on. Builder and quarry
     *  share the hard hat, digger and collector the bandana. */
    private static final Map<JobType, List<String>> HATS = new EnumMap<>(JobType.class);

    static {
        HATS.put(JobType.FARMER, List.of("straw_brim", "straw_crown"));
        HATS.put(JobType.RANCHER, List.of("cowboy_brim", "cowboy_curl_r", "cowboy_curl_l", "cowboy_crown"));
        HATS.put(JobType.MINER, List.of("miner_shell", "miner_top", "miner_brim", "miner_lamp"));
        // Jobs given the same list share one immutable instance and so show identical pieces.
        // Every name listed here must match a child added in createLayer, or the getChild lookup
        // in setupAnim fails.
        List<String> hardHat = List.of("hard_shell", "hard_top", "hard_ridge", "hard_brim");
        HATS.put(JobType.BUILDER, hardHat);
        HATS.put(JobType.QUARRY, hardHat);
        HATS.put(JobType.LUMBERJACK, List.of("beanie_fold", "beanie_cap", "beanie_pom"));
        HATS.put(JobType.COURIER, List.of("cap_crown", "cap_button", "cap_visor"));
        HATS.put(JobType.GUARD, List.of("helm_shell", "helm_top", "helm_plume"));
        List<String> bandana = List.of("bandana_band", "bandana_knot", "bandana_tail");
        HATS.put(JobType.DIGGER, bandana);
        HATS.put(JobType.COLLECTOR, bandana);
    }

    /** True for jobs that wear a hat. */
    public static boolean hasHat(JobType job) {
        // Jobs absent from HATS give false, and so does a null job, since EnumMap.containsKey does
        // not throw on null.
        return HATS.containsKey(job);
    }

    private final ModelPart head;
    private final ModelPart hat;
    /** When set, this model only ever shows the miner's lamp. */
    private final boolean lampOnly;

    /**
     * root must carry head and job_hat under those names, as the mesh from createLayer does.
     * lampOnly is fixed for the life of the model.
     */
    public DorratraJobHatModel(ModelPart root, boolean lampOnly) {
        super(root);
        this.head = root.getChild("head");
        this.hat = head.getChild("job_hat");
        this.lampOnly = lampOnly;
    }

    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        // The head pivot at y=16 is the same as DorratraModel's head offset, so a head pose loaded
        // here lines the hat up with the body's head cubes. This head has no cubes of its own.
        PartDefinition head = mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create(),
                PartPose.offset(0.0F, 16.0F, 0.0F));
        // job_hat has a zero pose inside head, so every box below is in head-local units. For
        // example, a brim at y=-8.5 with height 1 spans -8.5 to -7.5, straddling the head top at
        // -8.
        PartDefinition hat = head.addOrReplaceChild("job_hat", CubeListBuilder.create(), PartPose.ZERO);

        // Straw hat: a wide brim under the crown.
        box(hat, "straw_brim", 0, 0, -9.0F, -8.5F, -7.0F, 18, 1, 14);
        // The crown spans -11.5 to -8.5, so it sits exactly on the brim's top face.
        box(hat, "straw_crown", 64, 0, -5.0F, -11.5F, -4.0F, 10, 3, 8);

        // Cowboy hat: a brim with both sides curled up, under a high crown.
        box(hat, "cowboy_brim", 0, 15, -8.0F, -8.5F, -6.0F, 16, 1, 12);
        box(hat, "cowboy_curl_r", 56, 15, -9.0F, -9.5F, -6.0F, 1, 1, 12);
        // The curls span x -9 to -8 and 8 to 9, just outside the brim's -8 to 8, and sit one unit
        // higher.
        box(hat, "cowboy_curl_l", 82, 15, 8.0F, -9.5F, -6.0F, 1, 1, 12);
        box(hat, "cowboy_crown", 0, 28, -4.5F, -12.5F, -3.5F, 9, 4, 7);

        // Miner hat: a dome over a brim, the head-lamp up front.
        box(hat, "miner_shell", 32, 28, -6.5F, -10.5F, -4.5F, 13, 3, 9);
        box(hat, "miner_top", 76, 28, -5.0F, -11.5F, -3.5F, 10, 1, 7);
        box(hat, "miner_brim", 0, 40, -6.5F, -8.5F, -6.5F, 13, 1, 2);
        // The lamp spans z -5.5 to -4.5, so it sits flush against the front of the shell, which
        // starts at -4.5.
        box(hat, "miner_lamp", 30, 40, -1.5F, -10.5F, -5.5F, 3, 2, 1);

        // Hard hat: a shell with a raised ridge and a little front brim.
        box(hat, "hard_shell", 38, 40, -6.5F, -10.5F, -4.5F, 13, 3, 9);
        box(hat, "hard_top", 82, 40, -5.0F, -11.5F, -3.5F, 10, 1, 7);
        box(hat, "hard_ridge", 0, 52, -0.5F, -12.5F, -3.5F, 1, 1, 7);
        box(hat, "hard_brim", 16, 52, -6.5F, -8.5F, -6.5F, 13, 1, 2);

        // Knit beanie: a folded rim, the cap and a pompom on top.
        box(hat, "beanie_fold", 46, 52, -7.0F, -8.5F, -5.0F, 14, 1, 10);
        box(hat, "beanie_cap", 0, 63, -6.5F, -11.5F, -4.5F, 13, 3, 9);
        box(hat, "beanie_pom", 44, 63, -1.5F, -13.5F, -1.5F, 3, 2, 3);

        // Baseball cap: a round cap with a visor jutting forward.
        box(hat, "cap_crown", 56, 63, -6.5F, -10.5F, -4.5F, 13, 3, 9);
        box(hat, "cap_button", 100, 63, -1.0F, -11.5F, -1.0F, 2, 1, 2);
        box(hat, "cap_visor", 0, 75, -5.0F, -8.5F, -7.5F, 10, 1, 3);

        // Guard helm with a plume down the back.
        box(hat, "helm_shell", 26, 75, -6.5F, -10.5F, -4.5F, 13, 3, 9);
        box(hat, "helm_top", 70, 75, -5.0F, -11.5F, -3.5F, 10, 1, 7);
        box(hat, "helm_plume", 104, 75, -0.5F, -13.5F, -3.0F, 1, 2, 7);

        // Bandana: a band around the head with a knot and tail at the back.
        box(hat, "bandana_band", 0, 87, -6.5F, -9.5F, -4.5F, 13, 2, 9);
        // The knot and tail start at z=4.5, the back face of the band, so they hang off the back
        // of the head.
        box(hat, "bandana_knot", 44, 87, -1.0F, -9.5F, 4.5F, 2, 2, 1);
        box(hat, "bandana_tail", 50, 87, -1.5F, -7.5F, 4.5F, 3, 2, 1);

        // The texOffs values above assume this 128x128 size, so the texture must match it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    /** One named hat piece on the shared 128x128 sheet; texOffs is the
     *  top-left corner of its texture rect. */
    private static void box(PartDefinition hat, String name, int u, int v,
                            float x, float y, float z, int w, int h, int d) {
        // Each piece is a separate child with a zero pose, so setupAnim can switch it on or off by
        // name without moving anything.
        hat.addOrReplaceChild(name, CubeListBuilder.create().texOffs(u, v).addBox(x, y, z, w, h, d), PartPose.ZERO);
    }

    @Override
    public void setupAnim(DorratraRenderState state) {
        super.setupAnim(state);
        // Copies a head pose carried in the state when one is present; otherwise it poses the head
        // through DorratraOutfitModel.poseHead from the same state. The hat has no pose of its own
        // beyond this.
        if (state.headPose != null) head.loadPose(state.headPose);
        else DorratraOutfitModel.poseHead(head, state);
        // Reveal only the current job's hat pieces.
        hat.getAllParts().forEach(part -> part.visible = false);
        // getAllParts includes job_hat itself, so the container has to be switched back on after
        // the blanket hide, or none of its pieces would draw.
        hat.visible = true;
        if (lampOnly) {
            // A lampOnly model shows the lamp for miners and nothing for every other job,
            // including the other hat wearers.
            hat.getChild("miner_lamp").visible = state.job == JobType.MINER;
            return;
        }
        // Jobs without an entry, and a null job, get the empty list and stay hatless.
        for (String name : HATS.getOrDefault(state.job, List.of()))
            hat.getChild(name).visible = true;
    }
}
