/*
 * Checks an owner's marks before applying them to a Dorratra. Both entry points first require command
 * rights, the owner within MARK_REACH blocks, and the same level. They then check that the marked
 * blocks are loaded and near enough before changing the Dorratra and playing a cheer. A Result
 * reports either the setting made or the first check that failed, and nothing changes on a
 * failure.
 */
package com.dorratra.job;

import com.dorratra.Dorratra;
import com.dorratra.data.Inv;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.level.Level;

/**
 * How the owner's marks in the world become settings on a Dorratra: the shared rules for picking a
 * container as the chest, a station as the home, or marking out a work area.
 */
public final class WorldTargets {
    /**
     * Kind codes passed to apply().
     */
    public static final int CHEST = 0;
    public static final int HOME = 1;
    /**
     * Floor for the mark distance, so a Dorratra with a small maximum area can still accept a nearby
     * mark.
     */
    private static final int MIN_REACH = 48;

    public enum Result {
        CHEST_SET,
        HOME_SET,
        AREA_SET,
        NOT_ALLOWED,
        OTHER_DIMENSION,
        TOO_FAR,
        TOO_BIG,
        NOT_CONTAINER,
        NOT_STATION
    }

    /** How close the owner must stand to the Dorratra to mark anything, in blocks. */
    private static final double MARK_REACH = 12.0;

    private WorldTargets() {}

    /** Sets {@code pos} as the chest or home of {@code dorratra}, on the owner's authority. */
    public static Result apply(ServerPlayer player, DorratraEntity dorratra, int kind, BlockPos pos) {
        // Both distances are compared squared, so this allows the owner to stand up to 12 blocks
        // away.
        if (!dorratra.canCommand(player) || dorratra.distanceToSqr(player) > MARK_REACH * MARK_REACH) {
            return Result.NOT_ALLOWED;
        }
        Level level = dorratra.level();
        if (player.level() != level) return Result.OTHER_DIMENSION;
        // the mark must be loaded and within reach of the Dorratra
        int reach = Math.max(MIN_REACH, dorratra.maxAreaSide());
        if (!level.isLoaded(pos) || pos.distToCenterSqr(dorratra.position()) > (double) reach * reach) {
            return Result.TOO_FAR;
        }
        Result result;
        if (kind == HOME) {
            if (!level.getBlockState(pos).is(Dorratra.STATION.get())) return Result.NOT_STATION;
            dorratra.setHome(pos);
            result = Result.HOME_SET;
        } else {
            // Any kind code other than HOME or CHEST is answered with NOT_CONTAINER.
            if (kind != CHEST) return Result.NOT_CONTAINER;
            // A position counts as a container only if Inv.at finds one there.
            if (Inv.at(level, pos, null) == null) return Result.NOT_CONTAINER;
            dorratra.setChest(pos);
            result = Result.CHEST_SET;
        }
        cheer(dorratra);
        return result;
    }

    /** Sets a marked work area on the owner's authority, switching a working agent to WORK. */
    public static Result applyArea(ServerPlayer player, DorratraEntity dorratra, BlockPos a, BlockPos b) {
        return applyArea(player, dorratra, a, b, null);
    }

    /**
     * Sets a marked work area on the owner's authority, together with the tunnel direction, if
     * any, and switches a working agent to WORK.
     */
    public static Result applyArea(ServerPlayer player, DorratraEntity dorratra,
                                   BlockPos a, BlockPos b, @Nullable Direction tunnel) {
        if (!dorratra.canCommand(player) || dorratra.distanceToSqr(player) > MARK_REACH * MARK_REACH) {
            return Result.NOT_ALLOWED;
        }
        Level level = dorratra.level();
        if (player.level() != level) return Result.OTHER_DIMENSION;
        WorkArea area = WorkArea.of(a, b);
        // Size is checked before distance, so an oversized area is reported TOO_BIG even when it
        // is also too far.
        if (area.largestSide() > dorratra.maxAreaSide()) return Result.TOO_BIG;
        // the area's center may lie one maximal area side beyond the usual reach
        int reach = Math.max(MIN_REACH, dorratra.maxAreaSide()) + dorratra.maxAreaSide();
        // Both corners must be loaded, not only the centre.
        if (!level.isLoaded(area.min()) || !level.isLoaded(area.max())
                || area.center().distToCenterSqr(dorratra.position()) > (double) reach * reach) {
            return Result.TOO_FAR;
        }
        dorratra.setArea(area);
        // The tunnel direction is passed on every call, null included, so the four-argument
        // overload always passes null.
        dorratra.setTunnelDir(tunnel);
        // Only a job that works switches the Dorratra to WORK; otherwise its mode stays as it was.
        if (dorratra.getJob().works()) dorratra.setMode(Mode.WORK);
        cheer(dorratra);
        return Result.AREA_SET;
    }

    private static void cheer(DorratraEntity dorratra) {
        dorratra.showMood(Face.HAPPY, 40);
        dorratra.playSound(SoundEvents.NOTE_BLOCK_BIT.value(), 0.8f, 1.8f);
    }
}
