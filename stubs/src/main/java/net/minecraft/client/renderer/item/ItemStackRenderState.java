// Stand-in for Minecraft's ItemStackRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ItemStackRenderState {
    private ItemStack stack = ItemStack.EMPTY;
    private @Nullable ItemDisplayContext context;

    public void clear() {
        stack = ItemStack.EMPTY;
        context = null;
    }

    void set(ItemStack stack, ItemDisplayContext context) {
        this.stack = stack;
        this.context = context;
    }

    public ItemStack stack() {
        return stack;
    }

    public boolean isEmpty() {
        return stack.isEmpty();
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        if (!isEmpty()) collector.submitItem(pose, stack, context, light, overlay, outlineColor);
    }
}
