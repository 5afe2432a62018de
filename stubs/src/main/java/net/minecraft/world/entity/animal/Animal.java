// Stand-in for Minecraft's Animal: only what the Dorratra mod calls.
package net.minecraft.world.entity.animal;

import java.util.Comparator;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A farm animal: negative age is a baby growing up, positive age an adult's breeding cooldown. Two of a kind
 * in love walk together and make a baby.
 */
public abstract class Animal extends PathfinderMob {
    private int age, inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) { super(type, level); }

    public abstract boolean isFood(ItemStack stack);

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    @Override public boolean isBaby() { return age < 0; }
    public boolean canFallInLove() { return inLove <= 0; }
    public boolean isInLove() { return inLove > 0; }
    public void setInLoveTime(int ticks) { inLove = ticks; }

    @Override
    public void aiStep() {
        super.aiStep();
        if (!(level() instanceof ServerLevel level) || !isAlive()) return;
        if (age != 0) age += age < 0 ? 1 : -1;
        if (inLove <= 0) return;
        inLove--;
        // Minecraft pairs mates through a breeding goal; this stub does it in aiStep instead,
        // finding the nearest loving mate of the same class within eight blocks, walking towards
        // it, and breeding once they are within three blocks.
        Animal partner = level.getEntitiesOfClass(getClass(), getBoundingBox().inflate(8), a -> a != this && a.isInLove() && a.isAlive())
                .stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
        if (partner == null) return;
        if (distanceToSqr(partner) > 9) {
            if (!isNoAi() && tickCount % 20 == 0) getNavigation().moveTo(partner, 1.0);
            return;
        }
        if (getType().create(level, EntitySpawnReason.NATURAL) instanceof Animal baby) {
            baby.setAge(-24000);
            baby.snapTo(getX(), getY(), getZ(), getYRot(), 0);
            level.addFreshEntity(baby);
        }
        for (Animal parent : new Animal[] {this, partner}) {
            parent.inLove = 0;
            parent.age = 6000;
        }
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putInt("Age", age);
        out.putInt("InLove", inLove);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        age = in.getIntOr("Age", 0);
        inLove = in.getIntOr("InLove", 0);
    }
}
