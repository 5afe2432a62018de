// Stand-in for Minecraft's DamageSources: only what the Dorratra mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Plain records, unlike Minecraft, where types come from the damage type registry with fields
     * such as exhaustion.
     */
    private static final DamageType PLAYER = new DamageType("player"), MOB = new DamageType("mob"),
            ARROW = new DamageType("arrow"), MAGIC = new DamageType("magic"), GENERIC_KILL = new DamageType("genericKill");

    static { DamageTypeTags.BYPASSES_INVULNERABILITY.add(GENERIC_KILL); }

    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER, player, player); }
    public DamageSource mobAttack(LivingEntity mob) { return new DamageSource(MOB, mob, mob); }
    public DamageSource arrow(@Nullable Entity arrow, @Nullable Entity owner) { return new DamageSource(ARROW, arrow, owner); }
    public DamageSource magic() { return new DamageSource(MAGIC, null, null); }
    public DamageSource genericKill() { return new DamageSource(GENERIC_KILL, null, null); }
}
