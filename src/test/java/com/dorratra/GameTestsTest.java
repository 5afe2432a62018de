/*
 * Loads the mod on the stand-in host as NeoForge would, starts the game-test server and runs every
 * game test the mod registers as a JUnit test of its own. A test that is known to fail yet is
 * reported as skipped with the reason; the list only shrinks.
 */
package com.dorratra;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestServer;
import net.minecraft.server.MinecraftServer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

class GameTestsTest {

    /** Game-test ids that fail on the stand-in yet, with the reason. */
    static final Map<String, String> KNOWN_TO_FAIL = Map.of();

    @TestFactory
    Stream<DynamicTest> gameTests() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        MinecraftServer server = ModLoader.startServer(true);
        assertTrue(!ModLoader.gameTests().isEmpty(), "the mod registers its game tests");
        return ModLoader.gameTests().entrySet().stream().map(e -> DynamicTest.dynamicTest(e.getKey().toString(), () -> {
            GameTestInfo info = GameTestServer.runOne(server, e.getKey(), e.getValue());
            String known = KNOWN_TO_FAIL.get(e.getKey().toString());
            if (known != null) Assumptions.abort("known to fail: " + known);
            assertTrue(info.succeeded(), () -> e.getKey() + ": " + info.failure());
        }));
    }
}
