// Stand-in for Minecraft's ServerPlayerGameMode: a server player's game mode and block breaking.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameMode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameMode) return false;
        // Only the field changes here, unlike Minecraft, which also updates the player's
        // abilities, such as flying and instant building, to suit the new mode.
        gameMode = mode;
        return true;
    }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    /**
     * Breaks the block as the player: it goes, its drops (only with the right tool, none in creative)
     * pass through BlockDropsEvent before they spawn, and the held tool wears by a block.
     */
    public boolean destroyBlock(BlockPos pos) {
        // No BreakEvent is posted before the block goes, unlike NeoForge, where cancelling that
        // event keeps the block in place.
        ServerLevel level = (ServerLevel) player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || !isCreative() && state.getDestroySpeed(level, pos) < 0) return false;
        BlockEntity be = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem();
        boolean drops = !isCreative() && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        List<ItemStack> stacks = drops ? Block.getDrops(state, level, pos, be, player, tool) : List.of();
        if (!level.removeBlock(pos, false)) return false;
        level.playSound(null, pos, state.getSoundType(level, pos, player).getBreakSound(), SoundSource.BLOCKS, 1f, 0.8f);
        if (isCreative()) return true;
        tool.mineBlock(level, state, pos, player);
        List<ItemEntity> items = new ArrayList<>();
        for (ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
            item.setDefaultPickUpDelay();
            items.add(item);
        }
        BlockDropsEvent event = new BlockDropsEvent(items, player);
        NeoForge.EVENT_BUS.post(event);
        for (ItemEntity item : event.getDrops()) level.addFreshEntity(item);
        return true;
    }
}
