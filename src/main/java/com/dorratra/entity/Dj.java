/*
 * start reads the song from the entity's disc slot, sets an end time and publishes a Track with a
 * fresh serial; stop clears the published track. tick runs only while playing. It emits note
 * particles, restarts when the disc no longer matches the published track, and replays once the
 * song ends. The track travels as a string through encode and decode, and only the volume is
 * saved.
 */
package com.dorratra.entity;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.JukeboxSong;

/**
 * Dorratra's DJ: plays the jukebox song of the disc in its disc slot and publishes the current
 * track through {@link DorratraEntity#setDjTrack}.
 */
public final class Dj {
    private final DorratraEntity dorratra;

    /** A track the client should render: reference + title from the song, serial for edges. */
    public record Track(int serial, String ref, String title) {
        public static final Track NONE = new Track(0, "", "");

        public boolean isNone() {
            return ref.isEmpty();
        }

        public String encode() {
            // Fields are joined by newlines; NONE encodes to the empty string.
            return isNone() ? "" : serial + "\n" + ref + "\n" + title;
        }

        public static Track decode(String s) {
            if (s == null || s.isEmpty()) {
                return NONE;
            }
            // The limit of 3 keeps any newlines in the title inside the third part.
            String[] p = s.split("\n", 3);
            if (p.length < 3) {
                return NONE;
            }
            try {
                // A non-numeric serial yields NONE rather than an exception.
                return new Track(Integer.parseInt(p[0]), p[1], p[2]);
            } catch (NumberFormatException ignored) {
                return NONE;
            }
        }
    }

    private boolean playing;
    /**
     * Rises on every start, so replaying the same song still produces a different Track.
     */
    private int serial;
    /**
     * Game time at which tick replays the song.
     */
    private long endsAt;

    Dj(DorratraEntity dorratra) {
        this.dorratra = dorratra;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void toggle() {
        if (playing) {
            stop();
        } else {
            start();
        }
    }

    public void stop() {
        playing = false;
        dorratra.setDjTrack(Track.NONE);
    }

    private void start() {
        Optional<Holder<JukeboxSong>> disc = discSong();
        // No disc, or no song on it: stop, which also clears the published track.
        if (disc.isEmpty()) {
            stop();
            return;
        }
        JukeboxSong song = disc.get().value();
        serial++;
        playing = true;
        // At least 20 ticks of play plus 20 ticks of slack; a 2400-tick song ends 2420 ticks after
        // start.
        endsAt = dorratra.level().getGameTime() + Math.max(20, song.lengthInTicks()) + 20L;
        dorratra.setDjTrack(new Track(serial, song.soundEvent().value().location().toString(), song.description().getString()));
    }

    /** Per-tick DJ upkeep: note particles, following disc changes, restarting finished songs. */
    void tick() {
        if (!playing) {
            return;
        }
        // Every 12 ticks, only on the server.
        if (dorratra.tickCount % 12 == 0 && dorratra.level() instanceof ServerLevel level) {
            // note colour is taken from the x velocity, cycling through 24 steps
            double colour = (dorratra.tickCount / 12 % 24) / 24.0;
            // Example: tickCount 300 gives 300 / 12 = 25, 25 % 24 = 1, so colour 1/24.
            level.sendParticles(ParticleTypes.NOTE, dorratra.getX(), dorratra.getY() + 1.3, dorratra.getZ(), 0, colour, 0.0, 0.0, 1.0);
        }
        Track track = dorratra.getDjTrack();
        // disc swapped or removed: restart, which stops when the slot is empty
        if (dorratra.tickCount % 5 == 0 && !track.isNone() && !discSong().map(s -> s.value().soundEvent().value().location().toString().equals(track.ref())).orElse(false)) {
            // Checked every 5 ticks by comparing the disc song's sound location with the track's
            // ref; start then plays the new disc's song or stops if there is none.
            start();
            return;
        }
        // end of song: play it again
        if (dorratra.level().getGameTime() >= endsAt) {
            // Replays the same song under a new serial.
            start();
        }
    }

    private Optional<Holder<JukeboxSong>> discSong() {
        ItemStack stack = dorratra.disc().getItem(0);
        // fromStack yields empty for items without a jukebox song.
        return stack.isEmpty() ? Optional.empty() : JukeboxSong.fromStack(stack);
    }

    /** Only the volume is saved; playback always starts stopped after loading. */
    void save(CompoundTag tag) {
        CompoundTag dj = new CompoundTag();
        // The volume is stored as one byte.
        dj.putByte("Volume", (byte) dorratra.getDjVolume());
        tag.put("Dj", dj);
    }

    void load(CompoundTag tag) {
        // Loading always leaves playback stopped.
        playing = false;
        if (!tag.contains("Dj")) {
            return;
        }
        CompoundTag dj = tag.getCompoundOrEmpty("Dj");
        if (dj.contains("Volume")) {
            // A Dj tag without Volume leaves the current volume unchanged.
            dorratra.setDjVolume(dj.getByteOr("Volume", (byte) 0));
        }
    }
}
