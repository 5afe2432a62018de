// Stand-in for Minecraft's DamageSource: only what the Dorratra mod calls.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A kind of damage with who caused it (the attacker) and what hit (the direct entity, e.g. an arrow). */
public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity causing, direct;

    public DamageSource(DamageType type, @Nullable Entity direct, @Nullable Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public DamageType type() { return type; }
    public String getMsgId() { return type.msgId(); }
    public boolean is(TagKey<DamageType> tag) { return tag.contains(type); }
    @Nullable public Entity getEntity() { return causing; }
    @Nullable public Entity getDirectEntity() { return direct; }

    /** The item the attacker held, when a living entity struck directly. */
    @Nullable
    public ItemStack getWeaponItem() { return direct instanceof LivingEntity l ? l.getMainHandItem() : null; }
}
