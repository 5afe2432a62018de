// Stand-in for Minecraft's BlockBehaviour: a block's settings and its overridable behaviour.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() { return properties; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {}

    protected boolean canSurvive(BlockState state, Level level, BlockPos pos) { return true; }

    protected VoxelShape getCollisionShape(BlockState state, Level level, BlockPos pos) {
        // The default collision here is always a full cube, whereas Minecraft's default follows
        // the block's own shape.
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** Share of the block broken per tick: tool speed over hardness, 30 with the right tool, else 100. */
    protected float getDestroyProgress(BlockState state, Player player, Level level, BlockPos pos) {
        float hardness = state.getDestroySpeed(level, pos);
        if (hardness < 0) return 0;
        if (hardness == 0) return 1;
        boolean correct = !state.requiresCorrectToolForDrops() || player.getMainHandItem().isCorrectToolForDrops(state);
        // Only the held item's speed counts here, whereas Minecraft's player speed also weighs
        // enchantments, haste, fatigue, water and being off the ground.
        return player.getMainHandItem().getDestroySpeed(state) / hardness / (correct ? 30 : 100);
    }

    public static final class Properties {
        public MapColor mapColor = MapColor.NONE;
        public float destroyTime, explosionResistance;
        public boolean requiresCorrectTool, hasCollision = true, canOcclude = true, replaceable, isAir;
        public SoundType soundType = SoundType.STONE;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public ResourceKey<Block> id;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties mapColor(MapColor color) { mapColor = color; return this; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = explosionResistance;
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }

        public Properties requiresCorrectToolForDrops() { requiresCorrectTool = true; return this; }

        public Properties sound(SoundType sound) { soundType = sound; return this; }

        public Properties noOcclusion() { canOcclude = false; return this; }

        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }

        public Properties replaceable() { replaceable = true; return this; }

        public Properties air() { isAir = true; return noCollision().replaceable(); }

        public Properties lightLevel(ToIntFunction<BlockState> emission) { lightEmission = emission; return this; }
    }
}
