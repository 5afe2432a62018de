/*
 * Plays one positional, non-looping sound for one Dorratra's current track, moving it to the Dorratra
 * and refreshing its volume on every sound tick. DjClient creates and registers it; it stops
 * itself once the Dorratra is removed or holds a different track from the one it was built with.
 */
package com.dorratra.client.dj;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Dj;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * One disc playing at one DJ Dorratra. Follows its entity's position every tick; stops when
 * the Dorratra is removed or the disc changes.
 */
public final class DjSound extends AbstractTickableSoundInstance {

    private final DorratraEntity dorratra;
    private final Dj.Track track;

    DjSound(DorratraEntity dorratra, Dj.Track track) {
        // Each track is its own sound in the records category; the booth's volume setting
        // scales the volume.
        super(SoundEvent.createVariableRangeEvent(Identifier.parse(track.ref())),
                SoundSource.RECORDS, SoundInstance.createUnseededRandom());
        this.dorratra = dorratra;
        this.track = track;
        this.attenuation = Attenuation.LINEAR;
        this.looping = false;
        follow();
    }

    Dj.Track track() {
        return track;
    }

    private void follow() {
        this.x = dorratra.getX();
        this.y = dorratra.getY() + 0.8; // slightly raised above the Dorratra's feet
        this.z = dorratra.getZ();
        // Booth volume 0 to 100 maps to 0 to 2: 50 gives 1.0, 100 gives 2.0, and 0 is held at
        // 0.002 so the volume never reaches zero.
        this.volume = Math.max(0.001F, dorratra.getDjVolume() / 100.0F) * 2.0F;
    }

    @Override
    public void tick() {
        if (dorratra.isRemoved() || !dorratra.getDjTrack().equals(track)) {
            stop();
            return;
        }
        follow();
    }
}
