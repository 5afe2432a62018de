// Stand-in for Minecraft's GuiGraphicsExtractor: only what the Dorratra mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

public class GuiGraphicsExtractor {
    /** One recorded draw; x0,y0,x1,y1 are screen coordinates after the pose. */
    public record Drawn(String kind, int x0, int y0, int x1, int y1, int color, String text, @Nullable Object what) {
    }

    private final int width, height;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final Deque<int[]> scissors = new ArrayDeque<>();
    public final List<Drawn> drawn = new ArrayList<>();
    public List<String> tooltip = List.of();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public void enableScissor(int x0, int y0, int x1, int y1) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        // The area is pushed as given, without intersecting the enclosing scissor, unlike
        // Minecraft, where a nested scissor shrinks to the overlap.
        scissors.push(new int[]{(int) a.x, (int) a.y, (int) b.x, (int) b.y});
    }

    public void disableScissor() {
        scissors.poll();
    }

    private void add(String kind, int x0, int y0, int x1, int y1, int color, String text, @Nullable Object what) {
        Vector2f a = pose.transformPosition(x0, y0, new Vector2f()), b = pose.transformPosition(x1, y1, new Vector2f());
        int[] s = scissors.peek();
        // Only a draw lying wholly outside the innermost scissor is dropped; a partly covered one
        // is recorded whole, uncut.
        if (s != null && (b.x <= s[0] || a.x >= s[2] || b.y <= s[1] || a.y >= s[3])) return;
        drawn.add(new Drawn(kind, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color, text, what));
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        add("fill", Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), color, "", null);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text", x, y, x + font.width(text), y + font.lineHeight, color, text, null);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void item(ItemStack stack, int x, int y) {
        if (!stack.isEmpty()) add("item", x, y, x + 16, y + 16, 0, "", stack);
    }

    public void itemDecorations(Font font, ItemStack stack, int x, int y) {
        if (!stack.isEmpty() && stack.getCount() != 1) text(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, -1, true);
    }

    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
            @Nullable Quaternionf cameraRotation, int x0, int y0, int x1, int y1) {
        // Only the box is recorded; the scale, translation and rotations are ignored.
        add("entity", x0, y0, x1, y1, 0, "", state);
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        // Only the destination box is recorded; the UV region and texture size are ignored.
        add("blit", x, y, x + width, y + height, -1, texture.toString(), pipeline);
    }

    public void setTooltipForNextFrame(Font font, List<FormattedCharSequence> lines, int x, int y) {
        // The tooltip replaces the previous one at once, with no deferral to the next frame.
        tooltip = lines.stream().map(FormattedCharSequence::text).toList();
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltip = List.of(text.getString());
    }

    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        tooltip = List.of(stack.getHoverName().getString());
    }
}
