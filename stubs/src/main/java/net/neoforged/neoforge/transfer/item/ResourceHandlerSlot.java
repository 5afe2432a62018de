// Stand-in for NeoForge's ResourceHandlerSlot: only what the Dorratra mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;

/** A menu slot over one slot of a resource handler; writes go through the setter. */
public class ResourceHandlerSlot extends Slot {
    public interface Setter { void set(int slot, ItemResource resource, int amount); }

    private final ResourceHandler<ItemResource> handler;
    private final Setter setter;

    public ResourceHandlerSlot(ResourceHandler<ItemResource> handler, Setter setter, int index, int x, int y) {
        super(new SimpleContainer(0), index, x, y);
        this.handler = handler;
        this.setter = setter;
    }

    @Override
    public ItemStack getItem() { return ItemUtil.getStack(handler, getContainerSlot()); }

    @Override
    public void set(ItemStack stack) {
        setter.set(getContainerSlot(), ItemResource.of(stack), stack.getCount());
    }

    @Override
    public ItemStack remove(int amount) {
        ItemStack stack = getItem();
        ItemStack out = stack.split(amount);
        set(stack);
        return out;
    }

    @Override
    public boolean mayPlace(ItemStack stack) { return handler.isValid(getContainerSlot(), ItemResource.of(stack)); }

    @Override
    public int getMaxStackSize() { return (int) handler.getCapacityAsLong(getContainerSlot(), ItemResource.EMPTY); }
}
