/*
 * Registers the op-only /dorratra command tree: /dorratra demo only reports how wide the build would be,
 * and /dorratra demo confirm passes the calling player to DemoScene.build and echoes its result.
 */
package com.dorratra.command;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * /dorratra demo — builds the showcase playground next to the player. Op-only: it rebuilds
 * the terrain, summons a flock of Bubies and teleports the player.
 */
@EventBusSubscriber(modid = "dorratra")
public final class DorratraCommands {

    private DorratraCommands() {
    }

    @SubscribeEvent
    static void register(RegisterCommandsEvent event) {
        var dispatcher = event.getDispatcher();
        // The permission check sits on the root literal, so both demo and confirm need gamemaster
        // level.
        dispatcher.register(Commands.literal("dorratra")
                .requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                // The confirmation shows the size of the build before anyone commits to it.
                .then(Commands.literal("demo")
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(() -> Component.translatable(
                                    "dorratra.demo.confirm", DemoScene.RADIUS * 2 + 1), false);
                            return 1;
                        })
                        .then(Commands.literal("confirm")
                                .executes(ctx -> {
                                    // Throws when the source is not a player, such as the server
                                    // console, and Brigadier then reports a command failure
                                    // instead of building.
                                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                                    Component result = DemoScene.build(player);
                                    ctx.getSource().sendSuccess(() -> result, false);
                                    return 1;
                                }))));
    }
}
