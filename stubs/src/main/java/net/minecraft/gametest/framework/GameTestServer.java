// Stand-in for Minecraft's game-test server: loads the mod, runs its game tests one by one, reports.
package net.minecraft.gametest.framework;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

/**
 * Runs every registered game test, or those whose id contains one of the arguments. Each test gets its
 * own plot in its level, built from its template, and is ticked until it passes, fails or times out.
 * Prints a line a test and "N passed, N failed"; exits with 1 when a required test failed.
 */
public final class GameTestServer {
    /** The templates the stand-in knows, by id: the edge of an empty cube of air. */
    private static final Map<Identifier, Integer> TEMPLATES = Map.of(Identifier.fromNamespaceAndPath("dorratra", "field"), 16);

    /** Where the next test's plot starts along x. */
    private static int nextX;

    private GameTestServer() {}

    public static void main(String[] args) throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = ModLoader.startServer(true);
        List<Map.Entry<Identifier, GameTestInstance>> chosen = ModLoader.gameTests().entrySet().stream()
                .filter(e -> args.length == 0 || Arrays.stream(args).anyMatch(a -> e.getKey().toString().contains(a)))
                .toList();
        int passed = 0, failed = 0;
        boolean requiredFailed = false;
        for (Map.Entry<Identifier, GameTestInstance> e : chosen) {
            GameTestInfo info = runOne(server, e.getKey(), e.getValue());
            if (info.succeeded()) passed++;
            else {
                failed++;
                requiredFailed |= e.getValue().info().required();
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(requiredFailed ? 1 : 0);
    }

    /** Runs one test in the next free plot, prints its line, and returns it finished. */
    public static GameTestInfo runOne(MinecraftServer server, Identifier id, GameTestInstance test) {
        TestData<?> data = test.info();
        ServerLevel level = server.getLevel(data.dimension());
        BlockPos origin = new BlockPos(nextX, 0, 0);
        Integer size = TEMPLATES.get(data.structure());
        int plot = (size == null ? 16 : size) + 2 * data.padding();
        nextX += plot;
        GameTestInfo info = new GameTestInfo(id, test, level, origin);
        if (size == null) info.fail(new GameTestAssertException("No structure template " + data.structure()));
        else run(server, level, info, size, data);
        report(info, data.required());
        clear(level, origin, plot, data.padding());
        return info;
    }

    private static void run(MinecraftServer server, ServerLevel level, GameTestInfo info, int size, TestData<?> data) {
        for (BlockPos p : BlockPos.betweenClosed(info.origin, info.origin.offset(size - 1, size - 1, size - 1)))
            level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        level.setDayTime(1000);
        for (int i = 0; i < data.setupTicks(); i++) server.tick();
        info.start();
        while (!info.done()) {
            try {
                server.tick();
            } catch (Throwable t) {
                info.fail(t);
            }
            info.tick();
        }
    }

    private static void report(GameTestInfo info, boolean required) {
        if (info.succeeded()) {
            System.out.println("PASS " + info.id() + " (" + info.ticks() + " ticks)");
            return;
        }
        Throwable t = info.failure();
        System.out.println("FAIL " + info.id() + (required ? "" : " (optional)") + ": "
                + (t instanceof GameTestAssertException ? t.getMessage() : t));
        if (!(t instanceof GameTestAssertException)) t.printStackTrace(System.out);
    }

    /** Takes the test's entities (not players) out of the level, so finished tests stop working. */
    private static void clear(ServerLevel level, BlockPos origin, int plot, int padding) {
        AABB box = new AABB(origin.getX() - padding, level.getMinY(), origin.getZ() - padding,
                origin.getX() + plot - padding, level.getMaxY() + 1, origin.getZ() + plot - padding);
        for (Entity entity : level.getEntitiesOfClass(Entity.class, box, en -> !(en instanceof Player))) entity.discard();
    }
}
