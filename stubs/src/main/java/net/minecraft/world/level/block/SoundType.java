// Stand-in for Minecraft's SoundType: the sounds a block makes, named after its material.
package net.minecraft.world.level.block;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1f, 1f);
    public static final SoundType WOOD = new SoundType("wood", 1f, 1f);
    public static final SoundType GRAVEL = new SoundType("gravel", 1f, 0.9f);
    public static final SoundType GRASS = new SoundType("grass", 1f, 1f);
    public static final SoundType SAND = new SoundType("sand", 1f, 1f);
    public static final SoundType GLASS = new SoundType("glass", 1f, 1.2f);
    public static final SoundType CROP = new SoundType("crop", 1f, 1f);
    public static final SoundType COPPER = new SoundType("copper", 1f, 1f);

    private final String material;
    private final float volume, pitch;

    public SoundType(String material, float volume, float pitch) {
        this.material = material;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() { return volume; }

    public float getPitch() { return pitch; }

    private SoundEvent sound(String what) {
        // Each call builds a new event from the material name, whereas Minecraft's sound type
        // holds fixed registered events.
        return new SoundEvent(Identifier.withDefaultNamespace("block." + material + "." + what));
    }

    public SoundEvent getHitSound() { return sound("hit"); }

    public SoundEvent getPlaceSound() { return sound("place"); }

    public SoundEvent getBreakSound() { return sound("break"); }
}
