/*
 * LookScreen from DorratraScreen's edit-look button: Save sends the look (command 7) and a changed
 * name to the server; Cancel leaves the server's Dorratra as it was.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test closes its screen afterwards, so a left-over editor cannot hold a preview that the
 * next test would see.
 */
class LookScreenTest {
    @AfterEach
    void after() { closeScreen(); }

    /** Opens the look editor from the Dorratra's screen and picks the next eyes. */
    private static LookScreen editLook(DorratraEntity d) {
        rightClick(d);
        clickText("Status");
        clickText("Edit look");
        LookScreen s = assertInstanceOf(LookScreen.class, screen());
        clickText("Appearance");
        // Stepping the eyes once makes the draft differ from the saved look. The tests compare
        // looks through their packed int.
        clickText("▶");
        return s;
    }

    @Test
    void saveSendsTheLookAndTheNewName() {
        DorratraEntity d = ownDorratra(4, 3);
        int before = d.getSavedLook().pack();
        LookScreen s = editLook(d);
        // The 324x212 editor is centred, and this point is 20 and 172 pixels into it. On a 427x240
        // GUI that is (71, 186).
        click((s.width - 324) / 2 + 20, (s.height - 212) / 2 + 172);
        type("Bolt");
        clickText("Save");
        ticks(1);
        assertNotEquals(before, d.getSavedLook().pack(), "the picked eyes reached the server");
        assertEquals("Bolt", d.getCustomName().getString());
        assertInstanceOf(DorratraScreen.class, screen(), "back to the Dorratra's screen");
    }

    @Test
    void cancelDiscards() {
        DorratraEntity d = ownDorratra(6, 3);
        int before = d.getSavedLook().pack();
        editLook(d);
        // Before anything is saved, the client copy already shows the draft while the server's
        // saved look is unchanged.
        assertNotEquals(before, copyOf(d).getLook().pack(), "the copy previews the draft");
        clickText("Cancel");
        ticks(2);
        assertEquals(before, d.getSavedLook().pack());
        assertEquals(before, copyOf(d).getLook().pack(), "the preview is gone");
        assertInstanceOf(DorratraScreen.class, screen());
    }

    @Test
    void aScreenTakingTheEditorsPlaceDropsThePreview() {
        DorratraEntity d = ownDorratra(8, 3);
        int before = d.getSavedLook().pack();
        editLook(d);
        // Clearing the screen directly, without pressing Cancel, must still drop the preview on
        // the copy.
        start().gui.setScreen(null);
        assertEquals(before, copyOf(d).getLook().pack(), "the preview is gone");
    }
}
