/*
 * The Dorratra station block. It holds a StationBlockEntity, whose server ticker charges the
 * Bubies and burns fuel; nothing else ticks the station. A click without an item opens the
 * station's menu, sending the block position as the menu's extra data (StationMenu.fromNetwork
 * reads it). Placing it makes it home of the nearby un-homed Bubies the placer may command, and
 * removing it releases the station's chunk tickets.
 */
package com.dorratra.block;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

public class StationBlock extends Block implements EntityBlock {

    /** How far a station reaches for Bubies to link on placement, and a Dorratra for its station. */
    private static final int REACH = 16;

    public StationBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StationBlockEntity(pos, state);
    }

    @Nullable
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server charges; the client copy of the station does nothing.
        if (level.isClientSide() || type != Dorratra.STATION_BE.get()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<StationBlockEntity>) StationBlockEntity::serverTick;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof StationBlockEntity be) {
            player.openMenu(be, buf -> buf.writeBlockPos(pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        if (level.isClientSide() || !(placer instanceof Player player)) return;
        // Linked right here, not on a later tick, so the tracker lists them at once.
        for (DorratraEntity dorratra : level.getEntitiesOfClass(DorratraEntity.class, new AABB(pos).inflate(REACH))) {
            if (dorratra.getHome() == null && dorratra.canCommand(player)) dorratra.setHome(pos);
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        StationChunks.set(level, pos, false);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    /** The closest station within reach of pos, or null when there is none. */
    @Nullable
    public static BlockPos findNearest(Level level, BlockPos pos) {
        BlockPos best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(pos.offset(-REACH, -REACH, -REACH), pos.offset(REACH, REACH, REACH))) {
            if (!level.getBlockState(p).is(Dorratra.STATION.get())) continue;
            double d = p.distSqr(pos);
            if (d < bestDist) {
                bestDist = d;
                best = p.immutable();
            }
        }
        return best;
    }
}
