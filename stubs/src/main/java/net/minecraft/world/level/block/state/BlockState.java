// Stand-in for Minecraft's BlockState: a block with its property values (one shared object per combination).
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.StringJoiner;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = values;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean is(TagKey<Block> tag) { return tag.contains(block); }

    public boolean isAir() { return block.properties().isAir; }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        T value = (T) values.get(property);
        if (value == null) throw new IllegalArgumentException("No property " + property + " on " + this);
        return value;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> Optional<T> getOptionalValue(Property<T> property) {
        return Optional.ofNullable((T) values.get(property));
    }

    public Map<Property<?>, Comparable<?>> getValues() { return values; }

    /**
     * Minecraft throws when the state does not have the property, but this stub puts any property
     * into the copied map and asks the block for the state of that map.
     */
    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        return block.stateOf(next);
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) { return block.getCollisionShape(this, level, pos); }

    public boolean canBeReplaced() { return block.properties().replaceable; }

    public FluidState getFluidState() { return block.getFluidState(this); }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    public float getDestroySpeed(Level level, BlockPos pos) { return block.properties().destroyTime; }

    public boolean requiresCorrectToolForDrops() { return block.properties().requiresCorrectTool; }

    public float getDestroyProgress(Player player, Level level, BlockPos pos) {
        return block.getDestroyProgress(this, player, level, pos);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public boolean isFaceSturdy(Level level, BlockPos pos, Direction face) {
        return block.isFaceSturdy(this, level, pos, face);
    }

    public SoundType getSoundType(Level level, BlockPos pos, Entity entity) { return block.properties().soundType; }

    public ItemStack getCloneItemStack(Level level, BlockPos pos, boolean includeData) {
        return block.getCloneItemStack(level, pos, this, includeData);
    }

    public boolean canSurvive(Level level, BlockPos pos) { return block.canSurvive(this, level, pos); }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        block.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public int getLightEmission() { return block.properties().lightEmission.applyAsInt(this); }

    @Override
    public String toString() {
        StringJoiner props = new StringJoiner(",", "[", "]");
        values.forEach((p, v) -> props.add(p.getName() + "=" + v));
        return block + (values.isEmpty() ? "" : props.toString());
    }
}
