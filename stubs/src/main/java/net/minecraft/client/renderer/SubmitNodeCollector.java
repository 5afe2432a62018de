// Stand-in for Minecraft's SubmitNodeCollector: only what the Dorratra mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.joml.Matrix4f;

public class SubmitNodeCollector {
    /** One recorded draw: its order, kind (model, item, name_tag), what was drawn and the pose matrix. */
    public record Submission(int order, String kind, Object what, Matrix4f pose, int light) {
    }

    private final List<Submission> submissions;
    private final int order;

    public SubmitNodeCollector() {
        this(new ArrayList<>(), 0);
    }

    private SubmitNodeCollector(List<Submission> submissions, int order) {
        this.submissions = submissions;
        this.order = order;
    }

    public List<Submission> submissions() {
        return submissions;
    }

    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(submissions, order);
    }

    private void add(String kind, Object what, PoseStack pose, int light) {
        submissions.add(new Submission(order, kind, what, new Matrix4f(pose.last()), light));
    }

    /**
     * Keeps only the render type, pose and light; the model, state, overlay and outline colour are
     * dropped, where the real collector keeps them to draw.
     */
    public <S extends EntityRenderState> void submitModel(EntityModel<? super S> model, S state, PoseStack pose, RenderType type,
            int light, int overlay, int outlineColor) {
        add("model", type, pose, light);
    }

    public void submitItem(PoseStack pose, ItemStack stack, @Nullable ItemDisplayContext context, int light,
            int overlay, int outlineColor) {
        add("item", stack, pose, light);
    }

    public void submitNameTag(PoseStack pose, @Nullable Vec3 attachment, int offset, Component text,
            boolean seeThrough, int light, CameraRenderState camera) {
        add("name_tag", text, pose, light);
    }
}
