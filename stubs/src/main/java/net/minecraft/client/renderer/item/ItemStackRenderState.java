// Stand-in for Minecraft's ItemStackRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private @Nullable ItemDisplayContext context;
    private @Nullable SpecialModelRenderer<?> special;
    private @Nullable Object argument;

    public void clear() {
        set(ItemStack.EMPTY, null, null, null);
    }

    void set(ItemStack stack, @Nullable ItemDisplayContext context, @Nullable SpecialModelRenderer<?> special, @Nullable Object argument) {
        this.stack = stack;
        this.context = context;
        this.special = special;
        this.argument = argument;
    }

    public ItemStack stack() {
        return stack;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    /** A special model submits through its renderer with the argument taken from the stack; others submit the item. */
    @SuppressWarnings("unchecked")
    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (isEmpty()) return;
        // Special models always get false for the foil flag here, whereas Minecraft passes each
        // item layer's own foil setting.
        if (special == null) collector.submitItem(pose, stack, context, light, overlay, outlineColor);
        else ((SpecialModelRenderer<Object>) special).submit(argument, pose, collector, light, overlay, false, outlineColor);
    }
}
