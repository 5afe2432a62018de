/*
 * Picks an enemy for the worker and works no blocks: isTarget never matches and next always
 * returns NOTHING. findEnemy queries living entities in the area box widened by MARGIN, filters
 * them through isEnemy, and keeps the nearest one that is visible or close by.
 */
package com.dorratra.job;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.block.state.BlockState;

/** Watches the area for visible monsters; creepers are ignored. Works no blocks. */
public class GuardJob extends Job {
/**
 * Blocks added on every side of the area box, both for the entity query and for the containment
 * test in isEnemy, so both use the same widened box.
 */
private static final double MARGIN = 4;

public GuardJob(DorratraEntity dorratra, WorkArea area) {
	super(dorratra, area);
}

@Override public boolean isTarget(ServerLevel level, BlockPos pos, BlockState state) {return false;}
@Override public BlockPos next(JobRunner runner) {return JobRunner.NOTHING;}
@Override public boolean plugsFluids() {return false;}

boolean isEnemy(LivingEntity e) {
	return e.isAlive() && e instanceof Enemy && !(e instanceof Creeper)
			&& !e.isInvisible() && area.box().inflate(MARGIN).contains(e.position());
}

/** The closest enemy that is in sight or within three blocks, or null. */
@Nullable
LivingEntity findEnemy() {
	LivingEntity best = null;
	double bestDist = Double.MAX_VALUE;
	for (LivingEntity e : dorratra.level().getEntitiesOfClass(LivingEntity.class,
			area.box().inflate(MARGIN), this::isEnemy)) {
		// 9 is three blocks squared, matching distanceToSqr, so an enemy out of sight but within
		// three blocks still counts.
		if (!dorratra.getSensing().hasLineOfSight(e) && dorratra.distanceToSqr(e) > 9) continue;
		double d = dorratra.distanceToSqr(e);
		if (d < bestDist) {
			bestDist = d;
			best = e;
		}
	}
	return best;
}
}
