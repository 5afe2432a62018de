// Stand-in for Minecraft's JukeboxSong: only what the Dorratra mod calls.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;

public record JukeboxSong(Holder<SoundEvent> soundEvent, Component description, float lengthInSeconds) {
    public int lengthInTicks() {
        // Rounds to the nearest tick; Minecraft rounds up, so 2.01 s gives 40 ticks here but 41
        // there.
        return Math.round(lengthInSeconds * 20.0F);
    }

    public static Optional<Holder<JukeboxSong>> fromStack(ItemStack stack) {
        return Optional.ofNullable(stack.get(DataComponents.JUKEBOX_PLAYABLE)).map(JukeboxPlayable::song);
    }
}
