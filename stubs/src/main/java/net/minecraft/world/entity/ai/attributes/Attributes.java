// Stand-in for Minecraft's Attributes: only what the Dorratra mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = make("max_health", 20, 1, 1024);
    /**
     * Minecraft's movement speed attribute defaults to 0.7, not 0.25.
     */
    public static final Holder<Attribute> MOVEMENT_SPEED = make("movement_speed", 0.25, 0, 1024);
    public static final Holder<Attribute> FOLLOW_RANGE = make("follow_range", 32, 0, 2048);
    public static final Holder<Attribute> STEP_HEIGHT = make("step_height", 0.6, 0, 10);
    public static final Holder<Attribute> ATTACK_DAMAGE = make("attack_damage", 2, 0, 2048);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = make("attack_knockback", 0, 0, 5);

    private Attributes() {}

    private static Holder<Attribute> make(String name, double def, double min, double max) { return Holder.direct(new Attribute(name, def, min, max)); }
}
