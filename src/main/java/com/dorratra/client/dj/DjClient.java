/*
 * Plays DJ tracks on the client by keeping one DjSound per nearby Dorratra, keyed by entity id. Each
 * client tick first prunes entries whose Dorratra is gone, has switched track or has drifted too far,
 * stopping their sounds. It then starts a sound for each Dorratra in pickup range that has a track
 * and no entry yet. The map is the only shared state.
 */
package com.dorratra.client.dj;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Dj;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client side of Dorratra's DJ booth.
 *
 * Playback is purely local: every client tick, sounds are started for DJ Bubies near the
 * player and stopped for those that left, were removed or changed their track.
 */
@EventBusSubscriber(modid = "dorratra", value = Dist.CLIENT)
public final class DjClient {

    /** Pickup range in blocks. */
    private static final double HEAR = 48.0;

    /**
     * A sound that ends on its own stays in this map, so the same disc is not restarted while its
     * Dorratra keeps that track and stays in range.
     */
    private static final Map<Integer, DjSound> PLAYING = new HashMap<>();

    private DjClient() {
    }

    @SubscribeEvent
    static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // With no level or player, every sound is stopped and forgotten, so nothing keeps
            // playing after leaving a world.
            PLAYING.values().forEach(s -> mc.getSoundManager().stop(s));
            PLAYING.clear();
            return;
        }
        // Drop the ones that walked out of range or lost their disc.
        PLAYING.entrySet().removeIf(entry -> {
            DjSound sound = entry.getValue();
            Entity e = mc.level.getEntity(entry.getKey());
            // Dropped only well past the pickup range (squared distance 3456 = 1.5 * 48 * 48).
            if (e instanceof DorratraEntity dorratra
                    && !dorratra.isRemoved()
                    && dorratra.getDjTrack().equals(sound.track())
                    && !(dorratra.distanceToSqr(mc.player) > 3456.0)) {
                return false;
            }
            mc.getSoundManager().stop(sound);
            return true;
        });
        // Pick up the ones that walked in, or started playing.
        for (DorratraEntity dorratra : mc.level.getEntitiesOfClass(DorratraEntity.class,
                mc.player.getBoundingBox().inflate(HEAR))) {
            Dj.Track track = dorratra.getDjTrack();
            if (track.isNone() || PLAYING.containsKey(dorratra.getId())
                    || dorratra.distanceToSqr(mc.player) > HEAR * HEAR) continue;
            DjSound sound = new DjSound(dorratra, track);
            PLAYING.put(dorratra.getId(), sound);
            mc.getSoundManager().play(sound);
        }
    }
}
