// Stand-in for Minecraft's JukeboxPlayable: only what the Dorratra mod calls.
package net.minecraft.world.item;

import net.minecraft.core.Holder;

public record JukeboxPlayable(Holder<JukeboxSong> song) {
}
