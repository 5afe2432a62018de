// Stand-in for Minecraft's ArmedEntityRenderState: only what the Dorratra mod calls.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public float swingAnimation;
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();

    /**
     * Only the main-hand item is extracted, as the right hand; the real method also fills the left
     * hand.
     */
    public static void extractArmedEntityRenderState(LivingEntity entity, ArmedEntityRenderState state,
            ItemModelResolver resolver, float partialTick) {
        state.rightHandItemStack = entity.getMainHandItem().copy();
        resolver.updateForLiving(state.rightHandItemState, state.rightHandItemStack,
                ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, entity);
    }
}
