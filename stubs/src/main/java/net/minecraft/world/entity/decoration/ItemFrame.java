// Stand-in for Minecraft's ItemFrame: only what the Dorratra mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A frame hung in a block cell, facing away from the block it hangs on, holding one item. */
public class ItemFrame extends Entity {
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemFrame.class, EntityDataSerializers.ITEM_STACK);
    private BlockPos pos = new BlockPos(0, 0, 0);
    private Direction direction = Direction.SOUTH;

    public ItemFrame(EntityType<? extends ItemFrame> type, Level level) {
        super(type, level);
        noPhysics = true;
    }

    public ItemFrame(Level level, BlockPos pos, Direction direction) {
        this(EntityTypes.ITEM_FRAME, level);
        this.pos = pos;
        this.direction = direction;
        setPos(pos.getX() + 0.5 - direction.getStepX() * 0.46875, pos.getY() + 0.5 - direction.getStepY() * 0.46875 - 0.25,
                pos.getZ() + 0.5 - direction.getStepZ() * 0.46875);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) { builder.define(DATA_ITEM, ItemStack.EMPTY); }

    public BlockPos getPos() { return pos; }
    @Override public Direction getDirection() { return direction; }
    public ItemStack getItem() { return entityData.get(DATA_ITEM); }
    /**
     * Like Minecraft's frame, this keeps one of the stack, but it updates no neighbouring blocks
     * for comparators and has no item rotation.
     */
    public void setItem(ItemStack stack) { entityData.set(DATA_ITEM, stack.copyWithCount(1)); }

    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        out.store("Item", ItemStack.CODEC, getItem());
        out.putLong("Pos", pos.asLong());
        out.putInt("Facing", direction.get3DDataValue());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        setItem(in.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
        pos = BlockPos.of(in.getLongOr("Pos", 0));
        direction = Direction.from3DDataValue(in.getIntOr("Facing", 3));
    }
}
