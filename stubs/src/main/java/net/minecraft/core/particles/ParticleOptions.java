// Stand-in for Minecraft's ParticleOptions: only what the Dorratra mod calls.
package net.minecraft.core.particles;

/** One particle to show: its type plus any data. */
public interface ParticleOptions {
    ParticleType<?> getType();
}
