/*
 * Defines a job that offers no block work: isTarget is false for every position and next always
 * answers JobRunner.NOTHING, so the runner never gets a block from it.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Collector: a job without block targets of its own.
 */
public class CollectJob extends Job {
    public CollectJob(DorratraEntity dorratra, WorkArea area) {
        super(dorratra, area);
    }

    @Override
    public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {
        return false;
    }

    @Override
    public BlockPos next(JobRunner runner) {
        return JobRunner.NOTHING;
    }
}
