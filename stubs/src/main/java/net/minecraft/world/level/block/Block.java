// Stand-in for Minecraft's Block: only what the Dorratra mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;

/**
 * Caches one state per property-value map, so equal maps share a state. Drops come from the fixed
 * table in Blocks or the block's own item, where Minecraft rolls loot tables.
 */
public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;

    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    public Block(Properties properties) {
        super(properties);
        defaultState = stateOf(new LinkedHashMap<>());
    }

    /** The one shared state for these property values. */
    public BlockState stateOf(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(values, v -> new BlockState(this, v));
    }

    protected final void registerDefaultState(BlockState state) { defaultState = state; }

    /** No stand-in block's state depends on its neighbours' shapes, so the state comes back as is. */
    public static BlockState updateFromNeighbourShapes(BlockState state, Level level, BlockPos pos) { return state; }

    public final BlockState defaultBlockState() { return defaultState; }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        var id = properties.id != null ? properties.id.identifier() : BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath();
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public MapColor defaultMapColor() { return properties.mapColor; }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}

    public FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    public boolean isFaceSturdy(BlockState state, Level level, BlockPos pos, Direction face) {
        return properties.hasCollision;
    }

    public ItemStack getCloneItemStack(Level level, BlockPos pos, BlockState state, boolean includeData) {
        return new ItemStack(asItem());
    }

    /** What breaking the state with the tool gives: the drop Blocks declares, else the block's own item. */
    protected List<ItemStack> drops(BlockState state, ItemStack tool) {
        List<ItemStack> out = new ArrayList<>();
        ItemStack own = Blocks.dropOf(this);
        if (own == null) own = new ItemStack(asItem());
        if (!own.isEmpty()) out.add(own);
        return out;
    }

    /**
     * Ignores level, position, block entity, breaker and tool, unlike Minecraft, which rolls the
     * block's loot table with them.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity be,
                                           @Nullable Entity breaker, ItemStack tool) {
        return state.getBlock().drops(state, tool);
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
