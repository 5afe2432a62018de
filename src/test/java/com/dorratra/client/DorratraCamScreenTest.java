/*
 * Tests that the station screen's cam button turns the camera to a Dorratra's client copy with the
 * HUD hidden, and that getting hurt, the stop button, Escape and the Dorratra's removal each end
 * the cam. Every round runs watch then backTo on the one station screen, which must be the very
 * screen the cam returns to. The rounds run in order, each starting from the screen the last one
 * left open.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static com.dorratra.client.StationScreenTest.CAM_X;
import static com.dorratra.client.StationScreenTest.ROW0_Y;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DorratraCamScreenTest {
    @AfterEach
    void close() {
        closeScreen();
        // The test hurts the player, so health is refilled after each run.
        self().setHealth(self().getMaxHealth());
    }

    /** Starts watching row 0 from the open station screen. */
    static void watch(DorratraEntity d) {
        click(CAM_X, ROW0_Y);
        assertInstanceOf(DorratraCamScreen.class, screen());
        assertSame(copyOf(d), start().getCameraEntity());
        assertTrue(start().gui.hud.isHidden());
    }

    /** The cam is over: back on the station screen, with the player's own camera and HUD. */
    static void backTo(StationScreen parent, String why) {
        until(() -> screen() == parent, 3, why);
        assertFalse(DorratraCam.isActive());
        assertSame(start().player, start().getCameraEntity());
        assertFalse(start().gui.hud.isHidden());
    }

    @Test
    void endsWhenHurtStoppedOrTheDorratraIsGone() {
        DorratraEntity[] d = StationScreenTest.homed(-20, -36, "Eve");
        // The station is clicked one block above the floor at the x, z given to homed.
        rightClick(new BlockPos(-20, Main.FLOOR + 1, -36));
        StationScreen station = assertInstanceOf(StationScreen.class, screen());
        // Up to 40 ticks are allowed for Eve to show in the list.
        until(() -> drawn("Eve"), 40, "Eve listed");

        watch(d[0]);
        // text fails the test unless Eve's name is drawn while she is watched.
        text("Eve");
        ticks(5);
        assertTrue(DorratraCam.isActive(), "watching goes on while nothing happens");
        // Three points of damage, set on the server player, must end the cam.
        self().setHealth(self().getHealth() - 3);
        backTo(station, "a hurt player stops watching");

        watch(d[0]);
        click(411, 20); // the stop button in the top-right corner
        backTo(station, "stop returns to the station");

        watch(d[0]);
        press(InputConstants.KEY_ESCAPE);
        backTo(station, "Escape returns to the station");

        watch(d[0]);
        // Removing the server entity must end the cam on its own.
        d[0].discard();
        backTo(station, "a Dorratra that is gone ends the cam");
    }
}
