// Stand-in for Minecraft's SimpleParticleType: only what the Dorratra mod calls.
package net.minecraft.core.particles;

/** A particle type without data, itself its options. */
public class SimpleParticleType extends ParticleType<SimpleParticleType> implements ParticleOptions {
    public SimpleParticleType(String name) { super(name); }

    @Override
    public SimpleParticleType getType() { return this; }
}
