// Stand-in for Minecraft's Sheep: only what the Dorratra mod calls.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A white sheep; shearing drops one to three wool and leaves it bare. */
public class Sheep extends Animal {
    private boolean sheared;

    public Sheep(EntityType<? extends Sheep> type, Level level) { super(type, level); }

    @Override public boolean isFood(ItemStack stack) { return stack.is(Items.WHEAT); }
    public boolean readyForShearing() { return isAlive() && !sheared && !isBaby(); }

    /**
     * Unlike Minecraft, the source and tool are ignored and no shear sound plays, and the wool is
     * always white.
     */
    public void shear(ServerLevel level, SoundSource source, ItemStack tool) {
        sheared = true;
        spawnAtLocation(level, new ItemStack(Items.WOOL.white(), 1 + random.nextInt(3)), 1.0F);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("Sheared", sheared);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        sheared = in.getBooleanOr("Sheared", false);
    }
}
