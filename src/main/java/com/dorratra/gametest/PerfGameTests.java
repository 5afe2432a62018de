/*
 * Spawns twelve digging Bubies on a field of sand and measures the average time spent per Dorratra
 * tick. Each Dorratra is marked profiled, and the static counters profileNanos and profileTicks on
 * DorratraEntity are shared by all of them. One delayed task zeroes the counters after the warm-up,
 * and a second one reports and checks the average at the end of the measured window.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Measures the tick cost of twelve digging Bubies.
 */
public class PerfGameTests {
    private static final int BUBIES = 12;
    /** Ticks measured after the warm-up, and the warm-up skipped before measuring. */
    private static final int MEASURE = 600, WARMUP = 40;

    /**
     * The timeout is MEASURE + WARMUP + 100 = 740 ticks, which leaves 100 ticks of margin after
     * the report runs at tick 640.
     */
    @DorratraTest(template = "field", timeoutTicks = MEASURE + WARMUP + 100)
    public static void twelveBubiesStayCheap(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        // Three layers of sand to keep them digging.
        for (int x = 1; x < 15; x++)
            for (int z = 1; z < 15; z++)
                for (int y = 1; y <= 3; y++) helper.setBlock(new BlockPos(x, y, z), Blocks.SAND);
        helper.setBlock(DorratraGameTests.CHEST, Blocks.CHEST);

        WorkArea area = WorkArea.of(helper.absolutePos(new BlockPos(1, 1, 1)),
                helper.absolutePos(new BlockPos(14, 3, 14)));
        for (int i = 0; i < BUBIES; i++) {
            // Spawned at y 4, just above the sand, with x running from 1 to 12 and z cycling
            // through 1, 7 and 13 via i % 3 * 6. For example, i = 4 gives (5, 4, 7).
            DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(1 + i, 4, 1 + i % 3 * 6));
            dorratra.setEnergy(40000);
            dorratra.profiled = true;
            dorratra.setItemSlot(net.minecraft.world.entity.EquipmentSlot.MAINHAND, new ItemStack(Items.DIAMOND_SHOVEL));
            dorratra.setJob(JobType.DIGGER);
            // All twelve share one work area and one chest, so they compete over the same sand.
            dorratra.setArea(area);
            dorratra.setChest(helper.absolutePos(DorratraGameTests.CHEST));
            dorratra.setMode(Mode.WORK);
        }
        // Reset the counters after the warm-up, then report after the measured window.
        helper.runAfterDelay(WARMUP, () -> {
            // The counters are static, so this reset covers every Dorratra and drops the warm-up
            // ticks from the average.
            DorratraEntity.profileNanos = 0;
            DorratraEntity.profileTicks = 0;
        });
        helper.runAfterDelay(WARMUP + MEASURE, () -> {
            // Average nanoseconds per Dorratra tick, in microseconds. Math.max keeps the division
            // defined when no ticks were counted. For example, 1,440,000,000 ns over 7200 ticks
            // gives 200 µs, and 200 × 12 / 1000 = 2.4 ms per server tick.
            double micros = DorratraEntity.profileNanos / 1000.0 / Math.max(1, DorratraEntity.profileTicks);
            String report = String.format("Dorratra perf: %d Dorratra ticks, %.1f us per Dorratra per tick, %.2f ms per server tick for %d Bubies",
                    DorratraEntity.profileTicks, micros, micros * BUBIES / 1000, BUBIES);
            LogUtils.getLogger().info(report);
            // Each Dorratra has to stay under 500 us per tick.
            helper.assertTrue(micros < 500.0, report);
            helper.succeed();
        });
    }
}
