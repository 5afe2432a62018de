/*
 * The highlight key (ClientSetup.HIGHLIGHT, Alt + key 5, in game only) held with no screen open makes
 * the local player's own Dorratras glow in the frame; releasing it or opening a screen ends it.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EntitySpawnReason;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The release method lets go of both keys after each test, so a test that fails mid-way does not
 * leave them held for the next one.
 */
class HighlightKeyTest {
    /**
     * 342 is GLFW's code for the left Alt key.
     */
    private static final int LEFT_ALT = 342, KEY = 5;

    @AfterEach
    void release() {
        start().keyboardHandler.release(KEY);
        start().keyboardHandler.release(LEFT_ALT);
        closeScreen();
    }

    @Test
    void heldKeyMakesOwnDorratrasGlowUntilReleasedOrAScreenOpens() {
        Minecraft mc = start();
        DorratraEntity mine = ownDorratra(-20, 24);
        // A second Dorratra with a random owner is never the local player's, so it must not glow.
        DorratraEntity other = Dorratra.DORRATRA_ENTITY.get().create(level(), EntitySpawnReason.COMMAND);
        other.snapTo(-17.5, Main.FLOOR + 1, 24.5, 0, 0);
        other.setOwnerUUID(UUID.randomUUID());
        level().addFreshEntity(other);
        try {
            mc.keyboardHandler.press(KEY, 0);
            ticks(1);
            // Without Alt held, the key leaves highlightFor null.
            assertNull(DorratraEntity.highlightFor, "the key without its Alt modifier does nothing");
            mc.keyboardHandler.press(LEFT_ALT, 0);
            ticks(1);
            assertEquals(mc.player.getUUID(), DorratraEntity.highlightFor);
            // 0xFFF4BF69 is an opaque ARGB amber, and an outlineColor of 0 means no outline.
            assertEquals(0xFFF4BF69, drawnState(mine).outlineColor, "own Dorratra glows amber");
            assertEquals(0, drawnState(other).outlineColor, "someone else's does not");

            rightClick(mine); // opens its screen
            assertNotNull(screen());
            // While a screen is open the highlight is cleared even though both keys are still
            // held. It comes back one tick after the screen closes.
            assertNull(DorratraEntity.highlightFor);
            screen().onClose();
            ticks(1);
            assertEquals(mc.player.getUUID(), DorratraEntity.highlightFor);

            mc.keyboardHandler.release(KEY);
            ticks(1);
            assertNull(DorratraEntity.highlightFor);
            assertEquals(0, drawnState(mine).outlineColor);
        } finally {
            // The other Dorratra is discarded in finally, so it does not stay in the world the
            // tests share even when an assertion fails.
            other.discard();
        }
    }
}
