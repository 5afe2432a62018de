/*
 * The two showcase runs as their command lines start them: the client main with -Ddorratra.logos=true
 * or -Ddorratra.shots=true as its argument, each in a JVM of its own, since ShotDirector reads its flags
 * once. A listener on the logout the client posts once its loop ends counts the server's Dorratras.
 */
package com.dorratra.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.dorratra.entity.DorratraEntity;
import java.io.File;
import java.net.URI;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ShotDirectorTest {
    @TempDir
    Path dir;

    @Test
    void logosShowBothScreensWriteTheirShotsAndStop() throws Exception {
        String out = run("-Ddorratra.logos=true", 60);
        assertTrue(out.contains("stopped with 0 dorratras"), out);
        for (String name : new String[]{"logo_mod", "logo_pack"})
            assertTrue(Files.exists(dir.resolve("run/screenshots/dorratra_" + name + ".png")), name);
    }

    @Test
    void shotsStageTheShowcaseOnTheServerAndStop() throws Exception {
        String out = run("-Ddorratra.shots=true", 400);
        // The hero trio, three workers, the lineup of seven, the builder, the station's own and the Christmas pair.
        assertTrue(out.contains("stopped with 17 dorratras"), out);
        assertTrue(out.contains("Dorratra will build it"), out);
        assertTrue(Files.exists(dir.resolve("run/screenshots/dorratra_editor_pink.png")), "the last shot");
    }

    /** Runs the client main with the argument in its own JVM in dir and returns its output once it exited with 0. */
    private String run(String argument, int seconds) throws Exception {
        String cp = System.getProperty("java.class.path");
        if (getClass().getClassLoader() instanceof URLClassLoader loader)
            cp = Arrays.stream(loader.getURLs()).map(u -> Path.of(URI.create(u.toString())).toString())
                    .collect(Collectors.joining(File.pathSeparator, "", File.pathSeparator + cp));
        File log = dir.resolve("out.txt").toFile();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp", cp,
                Observed.class.getName(), argument).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
            p.destroyForcibly();
            fail("still running after " + seconds + " s: " + Files.readString(log.toPath()));
        }
        String out = Files.readString(log.toPath());
        assertEquals(0, p.exitValue(), out);
        return out;
    }

    /** The client main, watched: when the client logs out at its stop, prints how many Dorratras the server holds. */
    public static final class Observed {
        public static void main(String[] args) throws Exception {
            NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, e -> System.out.println("stopped with "
                    + Minecraft.getInstance().getSingleplayerServer().overworld().getEntitiesOfClass(DorratraEntity.class,
                    new AABB(-3e7, -64, -3e7, 3e7, 320, 3e7)).size() + " dorratras"));
            Main.main(args);
        }
    }
}
