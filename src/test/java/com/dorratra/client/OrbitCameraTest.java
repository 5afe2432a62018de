/*
 * OrbitCamera's hooks on the client: frames fly the eye out to the orbit, the FOV is its own while it
 * runs, the local player's model is hidden while the eye is at its eyes, and a hurt player (tick) or
 * leaving the world (logout) snaps the view back.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class OrbitCameraTest {
    @AfterEach
    void cleanUp() {
        OrbitCamera.stop();
        start().options.fov = 70;
        self().setHealth(self().getMaxHealth());
        closeScreen();
    }

    @Test
    void orbitFliesOutWithItsFovHidesThePlayerUpCloseAndEndsWhenHurtOrLoggingOut() throws InterruptedException {
        Minecraft mc = start();
        mc.options.fov = 90;
        DorratraEntity d = ownDorratra(-30, 0);
        standAt(-27.5, 0.5);
        OrbitCamera.start(copyOf(d));
        frame();
        assertEquals(OrbitCamera.Phase.OUT, OrbitCamera.phase());
        assertNotSame(mc.player, mc.getCameraEntity());
        assertEquals(OrbitCamera.FOV, mc.gameRenderer.fov);
        assertTrue(mc.gui.hud.isHidden());
        assertFalse(playerDrawn(mc), "the eye starts at the player's eyes");

        for (int i = 0; i < 60 && OrbitCamera.phase() != OrbitCamera.Phase.ORBIT; i++) {
            Thread.sleep(50); // the flight runs on the clock
            frame();
        }
        assertEquals(OrbitCamera.Phase.ORBIT, OrbitCamera.phase());
        assertTrue(mc.getCameraEntity().getEyePosition().distanceTo(mc.player.getEyePosition()) > 4);
        assertTrue(playerDrawn(mc), "seen from the orbit");

        self().setHealth(self().getHealth() - 2);
        ticks(1);
        assertFalse(OrbitCamera.isActive(), "hurt ends the view");
        assertSame(mc.player, mc.getCameraEntity());
        assertFalse(mc.gui.hud.isHidden());
        frame();
        assertEquals(90, mc.gameRenderer.fov);

        OrbitCamera.start(copyOf(d));
        assertTrue(OrbitCamera.isActive());
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(OrbitCamera.isActive(), "leaving the world ends the view");
    }

    private static boolean playerDrawn(Minecraft mc) {
        return mc.gameRenderer.drawn.stream().anyMatch(s -> s instanceof AvatarRenderState a && a.id == mc.player.getId());
    }
}
