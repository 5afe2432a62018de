// Stand-in for Minecraft's CommandSourceStack: only what the Dorratra mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;

/** Who runs a command: where its messages go, its level, its rights and its entity (null for the server). */
public class CommandSourceStack {
    private final Consumer<Component> output;
    private final ServerLevel level;
    private final PermissionSet permissions;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(Consumer<Component> output, ServerLevel level, PermissionSet permissions, Entity entity) {
        this(output, level, permissions, entity, false);
    }

    private CommandSourceStack(Consumer<Component> output, ServerLevel level, PermissionSet permissions, Entity entity, boolean silent) {
        this.output = output;
        this.level = level;
        this.permissions = permissions;
        this.entity = entity;
        this.silent = silent;
    }

    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(output, level, permissions, entity, silent); }

    public CommandSourceStack withPermission(PermissionSet permissions) { return new CommandSourceStack(output, level, permissions, entity, silent); }

    public CommandSourceStack withSuppressedOutput() { return new CommandSourceStack(output, level, permissions, entity, true); }

    public ServerLevel getLevel() { return level; }

    public PermissionSet permissions() { return permissions; }

    public Entity getEntity() { return entity; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /**
     * broadcastToOps is ignored in this stub, which only hands the message to the output; in
     * Minecraft a true value also relays it to other operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        if (!silent) output.accept(message.get());
    }

    public void sendFailure(Component message) {
        if (!silent) output.accept(message);
    }
}
