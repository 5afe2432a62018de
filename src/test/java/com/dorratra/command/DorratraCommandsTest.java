/*
 * Runs /dorratra through the server's command dispatcher as a player and as the console: only an op
 * player gets the demo built, and its workers then work.
 */
package com.dorratra.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.mojang.authlib.GameProfile;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Test;

class DorratraCommandsTest {

    @Test
    void demoConfirmBuildsForAnOpPlayerOnly() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = ModLoader.startServer(true);
        ServerLevel level = server.overworld();
        // A 3x3 grass patch at y 63 under where both players are put, at 0.5, 64, 0.5.
        for (int x = -1; x <= 1; x++)
            for (int z = -1; z <= 1; z++) level.setBlockAndUpdate(new BlockPos(x, 63, z), Blocks.GRASS_BLOCK.defaultBlockState());
        // Both players write into one list, each line prefixed with the player's name, so the
        // order of messages across them is checked too.
        List<String> chat = new ArrayList<>();
        GameProfile opProfile = new GameProfile(UUID.randomUUID(), "Op");
        ServerPlayer op = player(level, opProfile, chat), guest = player(level, new GameProfile(UUID.randomUUID(), "Guest"), chat);
        // Only Op is made an operator; Guest keeps ordinary rights.
        server.getPlayerList().op(opProfile);
        Commands commands = server.getCommands();
        // The demo is 89 blocks wide, half of it 44.5, so this box reaching 50 blocks each way
        // around the origin holds every Dorratra it builds.
        AABB site = new AABB(-50, 40, -50, 50, 100, 50);

        commands.performPrefixedCommand(guest.createCommandSourceStack(), "/dorratra demo");
        commands.performPrefixedCommand(op.createCommandSourceStack(), "/dorratra demo");
        // The guest is told the command does not exist, while the op only gets the prompt; nothing
        // is built by the first run.
        assertEquals(List.of("Guest: Unknown or incomplete command: dorratra demo",
                "Op: This builds a 89-block-wide demo around you. Run /dorratra demo confirm to go ahead."), chat);

        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        // The console source writes its reply to standard output, so that stream is swapped for a
        // buffer and restored in the finally block even if the command throws.
        System.setOut(new PrintStream(console, true));
        try {
            commands.performPrefixedCommand(server.createCommandSourceStack(), "/dorratra demo confirm");
        } finally {
            System.setOut(out);
        }
        assertEquals("A player is required to run this command here", console.toString().trim());
        // The console run built nothing: no Dorratras in the site.
        assertEquals(List.of(), level.getEntitiesOfClass(DorratraEntity.class, site));

        commands.performPrefixedCommand(op.createCommandSourceStack(), "/dorratra demo confirm");
        assertEquals("Op: Demo built with 17 Dorratras.", chat.getLast());
        List<DorratraEntity> workers = level.getEntitiesOfClass(DorratraEntity.class, site);
        // The counts add up to the 17 in the chat message; the TreeMap sorts the jobs by name, so
        // the string comes out in a fixed order.
        assertEquals("{BUILDER=1, COLLECTOR=1, COURIER=2, DIGGER=1, DUMMY=1, FARMER=1, GUARD=1, LUMBERJACK=2, MINER=2, NONE=2, QUARRY=2, RANCHER=1}",
                workers.stream().collect(Collectors.groupingBy(d -> d.getJob().name(), TreeMap::new, Collectors.counting())).toString());

        // 1000 ticks are 50 seconds of game time at 20 ticks a second.
        for (int t = 0; t < 1000; t++) server.tick();
        // Wheat from the farm and logs from the forest reach the plaza's warehouse; the builder has placed its whole plan.
        Container warehouse = (Container) level.getBlockEntity(new BlockPos(0, 64, -2));
        assertTrue(holds(warehouse, Items.WHEAT) && holds(warehouse, Items.OAK_LOG) && holds(warehouse, Items.BIRCH_LOG));
        DorratraEntity builder = workers.stream().filter(d -> d.getJob() == JobType.BUILDER).findFirst().orElseThrow();
        // An empty plan means every block the builder had to place is in the world.
        assertEquals(List.of(), BlueprintCompat.plan(builder));
    }

    private static boolean holds(Container c, Item item) {
        // True if any slot of the container holds the item.
        return IntStream.range(0, c.getContainerSize()).anyMatch(i -> c.getItem(i).is(item));
    }

    private static ServerPlayer player(ServerLevel level, GameProfile profile, List<String> chat) {
        // The anonymous subclass records system messages in the shared list instead of sending
        // them over the network.
        ServerPlayer p = new ServerPlayer(level, profile) {
            @Override
            public void sendSystemMessage(Component message) { chat.add(profile.name() + ": " + message.getString()); }
        };
        p.snapTo(0.5, 64, 0.5, 0, 0);
        // Adds the player to the server's player list, so commands run as it find a real player.
        level.getServer().getPlayerList().placeNewPlayer(p);
        return p;
    }
}
