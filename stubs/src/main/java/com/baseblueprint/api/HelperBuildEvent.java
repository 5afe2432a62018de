// Stand-in for Base Blueprint's HelperBuildEvent: only what the Dorratra mod calls.
package com.baseblueprint.api;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

/** A player asks for a helper to build the blueprint at origin; the first helper to accept takes it. */
public class HelperBuildEvent extends Event {
    private final ServerPlayer player;
    private final ItemStack blueprint;
    private final BlockPos origin;
    private Component message;

    public HelperBuildEvent(ServerPlayer player, ItemStack blueprint, BlockPos origin) {
        this.player = player;
        this.blueprint = blueprint;
        this.origin = origin;
    }

    public ServerPlayer getPlayer() { return player; }

    public ItemStack getBlueprint() { return blueprint; }

    public BlockPos getOrigin() { return origin; }

    public boolean isAccepted() { return message != null; }

    public void accept(Component message) { this.message = message; }

    public Component message() { return message; }
}
