// Stand-in for Minecraft's SoundManager: only what the Dorratra mod calls.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

public class SoundManager {
    private final List<SoundInstance> playing = new ArrayList<>();
    /** Every sound started, in order, so a run can read what was heard. */
    public final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        playing.add(sound);
        played.add(sound);
    }

    public void stop(SoundInstance sound) {
        playing.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return playing.contains(sound);
    }


    /** Ticks the tickable sounds, drops the stopped ones and the one-shots. */
    public void tick() {
        playing.removeIf(s -> {
            if (!(s instanceof TickableSoundInstance t)) return true;
            if (!t.isStopped()) t.tick();
            return t.isStopped();
        });
    }
}
