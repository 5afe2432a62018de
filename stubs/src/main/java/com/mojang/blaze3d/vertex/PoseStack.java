// Stand-in for Mojang's PoseStack: only what the Dorratra mod calls.
package com.mojang.blaze3d.vertex;

import com.mojang.math.Axis;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Matrix4f> stack = new ArrayDeque<>(List.of(new Matrix4f()));

    /**
     * Gives a bare matrix; Minecraft's last() gives a Pose also holding a normal matrix, absent
     * here.
     */
    public Matrix4f last() {
        return stack.peekLast();
    }

    public void pushPose() {
        stack.addLast(new Matrix4f(last()));
    }

    public void popPose() {
        if (stack.size() > 1) stack.removeLast();
    }

    public void translate(double x, double y, double z) {
        last().translate((float) x, (float) y, (float) z);
    }

    public void translate(float x, float y, float z) {
        last().translate(x, y, z);
    }

    public void scale(float x, float y, float z) {
        last().scale(x, y, z);
    }

    public void mulPose(Quaternionf rotation) {
        last().rotate(rotation);
    }

    public void rotateDegrees(Axis axis, float degrees) {
        mulPose(axis.rotationDegrees(degrees));
    }
}
