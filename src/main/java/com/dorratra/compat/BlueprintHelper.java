/*
 * Listens for Base Blueprint's helper build event, picks the best dorratra near the requesting player
 * and hands it the blueprint at the event's origin through BlueprintCompat. register must run only
 * when the mod is present, because the listener's event type comes from that mod.
 */
package com.dorratra.compat;

import com.baseblueprint.api.HelperBuildEvent;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;

import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Answers Base Blueprint's helper build event by handing the blueprint to a
 * nearby dorratra the player may command, unless another helper accepted first.
 */
public final class BlueprintHelper {

    /** How far around the player a dorratra is searched for. */
    static final double RANGE = 32.0;

    private BlueprintHelper() {}

    /** Register on the game event bus. Only call when {@code baseblueprint} is present. */
    public static void register() {
        // The event type the listener receives is inferred from onHelperBuild's parameter.
        NeoForge.EVENT_BUS.addListener(BlueprintHelper::onHelperBuild);
    }

    private static void onHelperBuild(HelperBuildEvent event) {
        if (event.isAccepted()) return; // someone else accepted first
        var player = event.getPlayer();
        DorratraEntity dorratra = pick(player);
        if (dorratra == null) return; // no dorratra in range
        // accept receives handOver's message in both cases, including the no-material refusal
        // where the dorratra is left unchanged.
        event.accept(BlueprintCompat.handOver(dorratra, player, event.getBlueprint(),
                event.getOrigin()));
    }

    /**
     * The dorratra {@code player} hands a plan to: builders first, then bubies not
     * working, then the rest; nearest first within each group.
     */
    @Nullable
    static DorratraEntity pick(ServerPlayer player) {
        // The search box is a cube: the player's block inflated by 32 on every side, about 65
        // blocks across, so its corners reach beyond 32 blocks.
        List<DorratraEntity> mine = player.level().getEntitiesOfClass(DorratraEntity.class,
                new AABB(player.blockPosition()).inflate(RANGE),
                b -> b.isAlive() && b.canCommand(player));
        // Rank is 0 for builders, 1 for bubies not in WORK mode, 2 otherwise; squared distance
        // breaks ties, so a builder 30 blocks away beats an idle dorratra 2 blocks away.
        return mine.stream()
                .min(Comparator.<DorratraEntity>comparingInt(
                                e -> e.getJob() == JobType.BUILDER ? 0
                                        : e.getMode() != Mode.WORK ? 1 : 2)
                        .thenComparingDouble(e -> e.distanceToSqr(player)))
                .orElse(null);
    }
}
