// Stand-in for Minecraft's Commands: only what the Dorratra mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permission;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LeavesBlock;

/** The server's command dispatcher, holding the vanilla commands the stand-in has: /time set and /place feature (oak, birch). */
public class Commands {
    public static final Permission LEVEL_GAMEMASTERS = Permissions.COMMANDS_GAMEMASTER;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        LiteralArgumentBuilder<CommandSourceStack> set = literal("set")
                .then(RequiredArgumentBuilder.<CommandSourceStack, Integer>argument("time", IntegerArgumentType.integer(0))
                        .executes(ctx -> setTime(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "time"))));
        String[] names = {"day", "noon", "night", "midnight"};
        int[] times = {1000, 6000, 13000, 18000};
        for (int i = 0; i < names.length; i++) {
            int time = times[i];
            set.then(literal(names[i]).executes(ctx -> setTime(ctx.getSource(), time)));
        }
        dispatcher.register(literal("time").requires(hasPermission(LEVEL_GAMEMASTERS)).then(set));
        dispatcher.register(literal("place").requires(hasPermission(LEVEL_GAMEMASTERS)).then(literal("feature")
                .then(tree("minecraft:oak", Blocks.OAK_LOG, Blocks.OAK_LEAVES))
                .then(tree("minecraft:birch", Blocks.BIRCH_LOG, Blocks.BIRCH_LEAVES))));
    }

    /** A tree at x y z: five logs up, a crown of natural leaves (each its distance from the trunk) wherever air was. */
    private static LiteralArgumentBuilder<CommandSourceStack> tree(String name, Block log, Block leaves) {
        // This stub draws one fixed five-log tree from plain integer coordinates, while Minecraft
        // runs the named configured feature with its own shape, can fail to place it, and accepts
        // relative ~ coordinates.
        return literal(name).then(coordinate("x").then(coordinate("y").then(coordinate("z").executes(ctx -> {
            BlockPos base = new BlockPos(IntegerArgumentType.getInteger(ctx, "x"), IntegerArgumentType.getInteger(ctx, "y"),
                    IntegerArgumentType.getInteger(ctx, "z"));
            ServerLevel level = ctx.getSource().getLevel();
            for (int dy = 0; dy < 5; dy++) level.setBlock(base.above(dy), log.defaultBlockState(), 2);
            for (int dy = 3; dy <= 6; dy++) {
                int r = dy < 5 ? 2 : 1;
                for (int dx = -r; dx <= r; dx++)
                    for (int dz = -r; dz <= r; dz++) {
                        BlockPos p = base.offset(dx, dy, dz);
                        if (Math.abs(dx) == r && Math.abs(dz) == r || !level.getBlockState(p).isAir()) continue;
                        int distance = Math.min(7, Math.abs(dx) + Math.abs(dz) + Math.max(0, dy - 4));
                        level.setBlock(p, leaves.defaultBlockState().setValue(LeavesBlock.DISTANCE, distance), 2);
                    }
            }
            ctx.getSource().sendSuccess(() -> Component.literal("Placed feature " + name + " at " + base.toShortString()), true);
            return 1;
        }))));
    }

    private static RequiredArgumentBuilder<CommandSourceStack, Integer> coordinate(String name) {
        return RequiredArgumentBuilder.argument(name, IntegerArgumentType.integer(Integer.MIN_VALUE));
    }

    /**
     * This stub sets the time only in the source's level and returns it unreduced, while Minecraft
     * sets every level and returns the day time modulo 24000.
     */
    private static int setTime(CommandSourceStack source, int time) {
        source.getLevel().setDayTime(time);
        source.sendSuccess(() -> Component.literal("Set the time to " + time), true);
        return time;
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static Predicate<CommandSourceStack> hasPermission(Permission permission) {
        return source -> source.permissions().hasPermission(permission);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs the command line (a leading slash is dropped); a failure is reported to the source. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }
}
