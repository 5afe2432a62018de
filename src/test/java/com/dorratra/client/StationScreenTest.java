/*
 * Builds a station with Dorratras homed on it, opens its screen by right-clicking the block, and
 * drives the screen by clicking its list rows. An info click opens an info screen and waits for
 * the server's answer in DorratraInfoPayload.latest. A cam click puts the camera on the client
 * copy. A Dorratra removed as unloaded stays listed, but its cam click only shows a no-signal
 * message. homed sets up the scene, and the constants fix where the first row's buttons are.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Mode;
import com.dorratra.menu.StationMenu;
import com.dorratra.network.DorratraInfoPayload;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class StationScreenTest {
    /** On the 427x240 GUI the 350x204 station screen sits at 38,18; its first list row's info and cam buttons. */
    static final int INFO_X = 359, CAM_X = 373, ROW0_Y = 67;

    @AfterEach
    void close() { closeScreen(); }

    /** A station at x, z with the local player beside it and a staying Dorratra of the player's homed there for each name. */
    static DorratraEntity[] homed(int x, int z, String... names) {
        // The station sits one block above the floor, and the player stands two blocks south of
        // it.
        BlockPos station = new BlockPos(x, Main.FLOOR + 1, z);
        level().setBlock(station, Dorratra.STATION.get().defaultBlockState(), 3);
        standAt(x + 0.5, z + 2.5);
        DorratraEntity[] out = new DorratraEntity[names.length];
        for (int i = 0; i < names.length; i++) {
            // Dorratras are placed 3 blocks apart along x, starting 2 blocks west of the station
            // and 1 block north; with two names they go to x - 2 and x + 1.
            out[i] = ownDorratra(x - 2 + 3 * i, z - 1);
            out[i].setCustomName(Component.literal(names[i]));
            out[i].setMode(Mode.STAY);
            out[i].setHome(station);
        }
        return out;
    }

    @Test
    void listsItsDorratrasAndOpensInfoAndCam() {
        DorratraEntity[] d = homed(-20, -20, "Ada", "Bo");
        BlockPos station = new BlockPos(-20, Main.FLOOR + 1, -20);
        rightClick(station);
        StationScreen screen = assertInstanceOf(StationScreen.class, screen());
        assertInstanceOf(StationMenu.class, self().containerMenu, "the server opened the station's menu");
        // The rows appear only once the station's list has arrived, so the test polls instead of
        // checking at once.
        until(() -> drawn("Ada") && drawn("Bo"), 40, "both Dorratras listed");

        click(INFO_X, ROW0_Y);
        assertInstanceOf(DorratraInfoScreen.class, screen());
        // latest is static and holds the last answer received, so the UUID check confirms the
        // answer is for Ada.
        until(() -> DorratraInfoPayload.latest != null, 5, "the server answered the info request");
        assertEquals(d[0].getUUID(), DorratraInfoPayload.latest.uuid());
        assertTrue(DorratraInfoPayload.latest.online());
        // Health is shown rounded; for example 19.6 out of 20 shows as "20 / 20".
        text(Math.round(d[0].getHealth()) + " / " + Math.round(d[0].getMaxHealth()));
        clickText("\u2190");
        assertNull(screen(), "back from info opened from a station closes");

        rightClick(station);
        screen = assertInstanceOf(StationScreen.class, screen());
        until(() -> drawn("Ada"), 40, "listed again");
        click(CAM_X, ROW0_Y);
        assertInstanceOf(DorratraCamScreen.class, screen());
        assertSame(copyOf(d[0]), start().getCameraEntity(), "the camera is Ada's client copy");

        // Bo leaves the loaded world but stays homed here: no signal, the station screen stays.
        press(InputConstants.KEY_ESCAPE);
        // Escape leaves the camera view and returns to the same station screen object.
        assertSame(screen, screen());
        d[1].remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        ticks(2);
        assertTrue(drawn("Bo"), "an unloaded Dorratra is still listed");
        // Bo is in the second row, so its cam button is clicked 46 pixels below the first row's.
        click(CAM_X, ROW0_Y + 46);
        assertSame(screen, screen(), "no camera for an unloaded Dorratra");
        assertFalse(DorratraCam.isActive());
        assertEquals("No signal from Bo", start().gui.overlayMessage().getString());
        // Ada is discarded so it does not stay homed at this station in the shared world.
        d[0].discard();
    }
}
