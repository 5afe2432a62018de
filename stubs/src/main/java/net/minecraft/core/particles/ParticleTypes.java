// Stand-in for Minecraft's ParticleTypes: only what the Dorratra mod calls.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /**
     * Unregistered here; Minecraft registers each type under its id.
     */
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType NOTE = new SimpleParticleType("note");
    public static final SimpleParticleType SMOKE = new SimpleParticleType("smoke");
    public static final SimpleParticleType PORTAL = new SimpleParticleType("portal");
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>("block");

    private ParticleTypes() {
    }
}
