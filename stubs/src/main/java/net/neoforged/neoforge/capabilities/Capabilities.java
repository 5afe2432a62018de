// Stand-in for NeoForge's Capabilities: only what the Dorratra mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.Container;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ContainerWrapper;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class Capabilities {
    public static final class Item {
        /**
         * Any Container block entity that lacks a provider is wrapped here, while NeoForge answers
         * only for types that have a registered provider.
         */
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                new BlockCapability<>((be, side) -> be instanceof Container c ? new ContainerWrapper(c, side) : null);
    }

    public static final class Energy {
        public static final BlockCapability<EnergyHandler, Direction> BLOCK = new BlockCapability<>(null);
        public static final ItemCapability<EnergyHandler, ItemAccess> ITEM = new ItemCapability<>();
    }
}
