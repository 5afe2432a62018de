// Stand-in for NeoForge's DamageContainer: only what the Dorratra mod calls.
package net.neoforged.neoforge.common.damagesource;

import net.minecraft.world.damagesource.DamageSource;

/** One hurt in progress and the damage it deals; the stand-in applies no reductions. */
public class DamageContainer {
    private final float newDamage;

    public DamageContainer(DamageSource source, float damage) { newDamage = damage; }

    public float getNewDamage() { return newDamage; }
}
