// Stand-in for Minecraft's GameTestHelper: only what the Dorratra mod calls.
package net.minecraft.gametest.framework;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayer;

/** A test's view of its plot: positions relative to the plot's corner, assertions and timing. */
public class GameTestHelper {
    private final GameTestInfo info;

    GameTestHelper(GameTestInfo info) { this.info = info; }

    public ServerLevel getLevel() { return info.level; }

    /**
     * Only the plot's origin is added here, while Minecraft's absolutePos also turns the offset by
     * the test's rotation; relativePos below likewise skips the reverse turn, so TestData's
     * rotation has no effect in this stub.
     */
    public BlockPos absolutePos(BlockPos rel) { return info.origin.offset(rel.getX(), rel.getY(), rel.getZ()); }

    public BlockPos relativePos(BlockPos abs) {
        return abs.offset(-info.origin.getX(), -info.origin.getY(), -info.origin.getZ());
    }

    public void setBlock(BlockPos rel, Block block) { setBlock(rel, block.defaultBlockState()); }

    public void setBlock(BlockPos rel, BlockState state) { getLevel().setBlock(absolutePos(rel), state, Block.UPDATE_ALL); }

    public BlockState getBlockState(BlockPos rel) { return getLevel().getBlockState(absolutePos(rel)); }

    public <T extends BlockEntity> T getBlockEntity(BlockPos rel, Class<T> type) {
        BlockEntity be = getLevel().getBlockEntity(absolutePos(rel));
        if (!type.isInstance(be)) throw new GameTestAssertException("Expected a " + type.getSimpleName() + " at " + rel + ", found " + be);
        return type.cast(be);
    }

    /** Spawns the entity standing in the middle of the block. */
    public <E extends Entity> E spawn(EntityType<E> type, BlockPos rel) {
        E entity = type.create(getLevel(), EntitySpawnReason.COMMAND);
        if (entity == null) throw new GameTestAssertException("Could not spawn " + type);
        BlockPos at = absolutePos(rel);
        // Mobs spawned here are not marked as persistent and face yaw and pitch 0, whereas
        // Minecraft's spawn marks a Mob persistent and keeps the entity's own rotation.
        entity.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, 0, 0);
        getLevel().addFreshEntity(entity);
        return entity;
    }

    /** A player of the given game mode that stands in the level without joining it. */
    public Player makeMockPlayer(GameType type) {
        FakePlayer player = new FakePlayer(getLevel(), new GameProfile(UUID.randomUUID(), "test-mock-player"));
        player.gameMode.changeGameModeForPlayer(type);
        return player;
    }

    public void assertTrue(boolean condition, String message) {
        if (!condition) throw new GameTestAssertException(message);
    }

    public void assertBlockPresent(Block block, BlockPos rel) {
        BlockState state = getBlockState(rel);
        if (!state.is(block)) throw new GameTestAssertException("Expected " + block + " at " + rel + ", found " + state);
    }

    public void assertBlockNotPresent(Block block, BlockPos rel) {
        if (getBlockState(rel).is(block)) throw new GameTestAssertException("Did not expect " + block + " at " + rel);
    }

    public void succeed() { info.succeed(); }

    public void fail(String message) { throw new GameTestAssertException(message); }

    /** Passes on the first tick the check runs without a failed assertion. */
    public void succeedWhen(Runnable check) { info.succeedWhen(check); }

    public void runAfterDelay(long ticks, Runnable action) { info.runAfter(ticks, action); }

    public void onEachTick(Runnable action) { info.onEachTick(action); }

    public GameTestSequence startSequence() {
        GameTestSequence sequence = new GameTestSequence(info);
        info.sequences.add(sequence);
        return sequence;
    }
}
