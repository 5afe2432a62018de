/*
 * DjClient and DjSound: a Dorratra the player starts DJing (the command payload from the client)
 * gets a positional record sound on the client that follows it, and the sound stops when the DJ stops.
 */
package com.dorratra.client.dj;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.client.DorratraRenderState;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Mode;
import com.dorratra.network.DorratraCommandPayload;
import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DjClientTest {
    @AfterEach
    void cleanUp() { closeScreen(); }

    @Test
    void djTogglePlaysAFollowingRecordSoundUntilStopped() {
        Minecraft mc = start();
        SoundManager sounds = mc.getSoundManager();
        // The player stands 1.5 blocks from where the Dorratra is placed, well within hearing.
        standAt(-22.5, 30.5);
        DorratraEntity d = ownDorratra(-24, 30);
        // Slot 0 of the Dorratra's disc inventory gets the record it is to play.
        d.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        // The count before the toggle, so index before in played is the first sound started after
        // it.
        int before = sounds.played.size();
        ClientPacketDistributor.sendToServer(new DorratraCommandPayload(d.getId(), DorratraCommandPayload.DJ_TOGGLE, 0));
        until(() -> sounds.played.size() > before, 5, "a sound started");
        DjSound sound = assertInstanceOf(DjSound.class, sounds.played.get(before));
        // The sound's location must match the track synced to the client copy of the Dorratra.
        assertEquals(copyOf(d).getDjTrack().ref(), sound.getLocation().toString());
        assertEquals(SoundSource.RECORDS, sound.getSource());
        assertTrue(sounds.isActive(sound));
        // The name tag balloon shows a note sign followed by the track's title.
        assertEquals("\u266a " + copyOf(d).getDjTrack().title(), ((DorratraRenderState) drawnState(d)).balloon.getString());

        // Two blocks along x, then two ticks for the client to follow; the sound's x must match
        // the entity's to within 1e-6.
        d.setPos(d.getX() + 2, d.getY(), d.getZ());
        ticks(2);
        assertEquals(d.getX(), sound.getX(), 1e-6, "the sound follows its Dorratra");
        // The count is still before plus one, so following moves the same sound rather than
        // starting a new one.
        assertEquals(sounds.played.size(), before + 1, "one sound for one track");

        // A second toggle of the same command turns DJing off.
        ClientPacketDistributor.sendToServer(new DorratraCommandPayload(d.getId(), DorratraCommandPayload.DJ_TOGGLE, 0));
        until(() -> !sounds.isActive(sound), 5, "the sound stopped");
        assertTrue(copyOf(d).getDjTrack().isNone());
    }

    @Test
    void aDjPastHearingRangeIsNotRestartedEveryTick() {
        Minecraft mc = start();
        SoundManager sounds = mc.getSoundManager();
        standAt(-22.5, 40.5);
        DorratraEntity d = ownDorratra(-24, 40);
        // STAY, unlike the FOLLOW mode a new Dorratra has, keeps it where it is moved below.
        d.setMode(Mode.STAY);
        d.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        int before = sounds.played.size();
        ClientPacketDistributor.sendToServer(new DorratraCommandPayload(d.getId(), DorratraCommandPayload.DJ_TOGGLE, 0));
        until(() -> sounds.played.size() > before, 5, "a sound started");

        // 45 blocks off on both axes: inside the 48-block box, past the distance that stops it.
        d.setPos(d.getX() + 45, d.getY(), d.getZ() + 45);
        // 45 on both axes is about 63.6 blocks in a straight line; five ticks give the client
        // several chances to start it again.
        ticks(5);
        assertEquals(before + 1, sounds.played.size(), "the far DJ's track is not started again");
        // Turns DJing off so no track keeps playing into later tests.
        ClientPacketDistributor.sendToServer(new DorratraCommandPayload(d.getId(), DorratraCommandPayload.DJ_TOGGLE, 0));
        ticks(2);
    }
}
