// Stand-in for Minecraft's SpecialModelRenderer: only what the Dorratra mod calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import java.util.function.Consumer;
import javax.annotation.Nullable;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3fc;

public interface SpecialModelRenderer<T> {
    void submit(@Nullable T data, PoseStack pose, SubmitNodeCollector collector, int light, int overlay, boolean hasFoil,
            int outlineColor);

    void getExtents(Consumer<Vector3fc> output);

    @Nullable
    T extractArgument(ItemStack stack);

    interface Unbaked<T> {
        SpecialModelRenderer<T> bake(BakingContext context);

        MapCodec<? extends Unbaked<T>> type();
    }

    /**
     * Empty here, whereas the real baking context carries the entity model set.
     */
    class BakingContext {
    }
}
