/*
 * Tests the tunnel plan of a miner Dorratra, which is built by TunnelPlan.of from a WorkArea and an
 * optional heading. The first tests check pure geometry on a 10 by 5 area: the start edge, the
 * middle row, the branch 4 blocks in and a torch position. Another checks that every floor stays
 * inside the area for each heading. The last two drive a Dorratra: WorldTargets.applyArea stores the
 * heading and setArea clears it, and a real miner then clears a westward tunnel through solid
 * stone.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Status;
import com.dorratra.entity.WorkArea;
import com.dorratra.job.TunnelPlan;
import com.dorratra.job.WorldTargets;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Tunnel mode with a direction chosen from the view ("dig this way").
 */
public class TunnelGameTests {

    /**
     * X runs 0..9 (10 long) and Z 0..4 (5 wide), so the middle row is z = 2 and X is the long
     * side.
     */
    private static final WorkArea AREA = WorkArea.of(new BlockPos(0, 0, 0), new BlockPos(9, 1, 4));

    /** Each direction starts the tunnel from a different edge. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void tunnelPlanGoesTheWayItWasDrawn(GameTestHelper h) {
        // Only floors() and torches() are read here, so no world or entity is involved.
        TunnelPlan east = TunnelPlan.of(AREA, Direction.EAST);
        TunnelPlan west = TunnelPlan.of(AREA, Direction.WEST);

        // Going east it starts at the west edge, going west at the east one.
        h.assertTrue(east.floors().get(0).equals(new BlockPos(0, 0, 2)),
                "east starts at the west edge, got " + east.floors().get(0));
        // West starts at the east edge, max x = 9, on the middle row z = 2.
        h.assertTrue(west.floors().get(0).equals(new BlockPos(9, 0, 2)),
                "west starts at the east edge, got " + west.floors().get(0));

        // The branch: 4 blocks in, to both sides.
        h.assertTrue(west.floors().contains(new BlockPos(5, 0, 0))
                        && west.floors().contains(new BlockPos(5, 0, 4)),
                "west has a branch 4 blocks in (x = 5) to both sides");

        // north/south: the length is along Z and the branch along X.
        TunnelPlan north = TunnelPlan.of(AREA, Direction.NORTH);
        // Going north the tunnel runs along Z from the south edge z = 4. Its middle column is x =
        // 4, the rounded-down middle of 0..9.
        h.assertTrue(north.floors().get(0).equals(new BlockPos(4, 0, 4)),
                "north starts at the south edge, got " + north.floors().get(0));
        // Starting at z = 4, the branch 4 blocks in lands at z = 0 and spans the full width x =
        // 0..9.
        h.assertTrue(north.floors().contains(new BlockPos(0, 0, 0))
                        && north.floors().contains(new BlockPos(9, 0, 0)),
                "its branch at z = 0 reaches both sides");
        h.succeed();
    }

    /** Without a direction, the tunnel goes along the long side from the lowest
     * corner. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void tunnelPlanWithoutDirectionIsAsBefore(GameTestHelper h) {
        // A null heading makes TunnelPlan pick one from the area's shape.
        TunnelPlan auto = TunnelPlan.of(AREA, null);
        // X is 10 long against 5 along Z, so the plan runs east.
        h.assertTrue(auto.forward() == Direction.EAST,
                "along X, the long side, got " + auto.forward());
        h.assertTrue(auto.floors().get(0).equals(new BlockPos(0, 0, 2)),
                "from the lowest corner, got " + auto.floors().get(0));
        // Counting from x = 0, the fifth block is x = 4 on the middle row.
        h.assertTrue(auto.torches().contains(new BlockPos(4, 0, 2)),
                "a torch at the 5th block");
        h.succeed();
    }

    /** Whatever the direction, no floor of the tunnel leaves the area. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void tunnelBranchesStayInTheArea(GameTestHelper h) {
        // 4 wide in X and 12 long in Z, so neither side has a single middle block; this is the
        // case where a branch or start row could fall outside.
        WorkArea even = WorkArea.of(new BlockPos(0, 0, 0), new BlockPos(3, 1, 11));
        // Null is included so the automatic heading is checked along with the four explicit ones.
        for (Direction dir : new Direction[]{null, Direction.NORTH, Direction.SOUTH,
                Direction.EAST, Direction.WEST}) {
            for (BlockPos floor : TunnelPlan.of(even, dir).floors()) {
                h.assertTrue(even.contains(floor),
                        "going " + dir + ", " + floor + " is outside the area");
            }
        }
        h.succeed();
    }

    /** The direction given with the area is kept; a new area without one clears it. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void tunnelDirectionComesFromTheView(GameTestHelper h) {
        // The floor is there so the spawned Dorratra has ground to stand on.
        DorratraGameTests.floor(h, Blocks.STONE);
        DorratraEntity dorratra = h.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
        dorratra.setJob(JobType.MINER);
        dorratra.setMineMode(MineMode.TUNNEL);
        ServerPlayer owner = FakePlayerFactory.get(h.getLevel(),
                new GameProfile(UUID.randomUUID(), "Miner"));
        // A yaw of 90 faces west in Minecraft, so the owner stands east of the Dorratra looking the
        // way the tunnel is drawn.
        owner.snapTo(dorratra.getX() + 2, dorratra.getY(), dorratra.getZ(), 90f, 0f);
        // applyArea is given this owner, so the Dorratra must belong to them.
        dorratra.setOwnerUUID(owner.getUUID());

        // The player draws the tunnel facing west: from the east edge towards the west.
        WorldTargets.Result result = WorldTargets.applyArea(owner, dorratra,
                h.absolutePos(new BlockPos(2, 1, 5)), h.absolutePos(new BlockPos(12, 2, 9)),
                Direction.WEST);
        // The area must be accepted before the stored heading means anything.
        h.assertTrue(result == WorldTargets.Result.AREA_SET, "the tunnel is taken, got " + result);
        h.assertTrue(dorratra.getTunnelDir() == Direction.WEST,
                "going west, got " + dorratra.getTunnelDir());

        // And a NEW area without a chosen direction clears it: the tunnel goes along
        // its long side again, from the lowest corner.
        dorratra.setArea(WorkArea.of(h.absolutePos(new BlockPos(2, 1, 5)),
                h.absolutePos(new BlockPos(12, 2, 9))));
        // setArea alone, with no heading, must reset the tunnel heading to null.
        h.assertTrue(dorratra.getTunnelDir() == null,
                "a new area without a direction goes along its long side");
        h.succeed();
    }

    /** A miner digs the whole tunnel westward, towards x = 4, branches on both
     * sides included. */
    @DorratraTest(template = "field", timeoutTicks = 1600)
    public static void tunnelMinerDigsWest(GameTestHelper h) {
        // The stone floor is at y = 0 below the solid block built next.
        DorratraGameTests.floor(h, Blocks.STONE);
        // A solid block of stone around the tunnel area.
        for (int x = 3; x <= 13; x++) {
            for (int z = 4; z <= 10; z++) {
                for (int y = 1; y <= 3; y++) h.setBlock(new BlockPos(x, y, z), Blocks.STONE);
            }
        }
        // An opening in the wall at x = 13 so it can reach the tunnel.
        h.setBlock(new BlockPos(13, 1, 7), Blocks.AIR);
        // The two-high gap at z = 7 lines up with the tunnel's middle row and the Dorratra standing
        // at x = 14.
        h.setBlock(new BlockPos(13, 2, 7), Blocks.AIR);

        // The area is 9 long along X and 5 wide along Z, so its middle row is z = 7.
        DorratraEntity dorratra = DorratraGameTests.dorratra(h, new BlockPos(14, 1, 7), JobType.MINER,
                new ItemStack(Items.IRON_PICKAXE), new BlockPos(4, 1, 5), new BlockPos(12, 2, 9));
        dorratra.setMineMode(MineMode.TUNNEL);
        // Set after the mine mode, so the tunnel starts at the east edge x = 12, next to the
        // opening.
        dorratra.setTunnelDir(Direction.WEST);

        // Checked each tick until the whole tunnel is clear and the Dorratra reports done, or 1600
        // ticks pass.
        h.succeedWhen(() -> {
            // The floors: z = 7, x from 4 to 12.
            for (int x = 4; x <= 12; x++) {
                // The area is two high, so both y = 1 and y = 2 of each floor position must be
                // dug.
                h.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, 1, 7));
                h.assertBlockNotPresent(Blocks.STONE, new BlockPos(x, 2, 7));
            }
            // The branches at x = 8, on both sides.
            h.assertBlockNotPresent(Blocks.STONE, new BlockPos(8, 1, 5));
            // Going west from x = 12, 4 blocks in is x = 8, and the branch there reaches both
            // edges, z = 5 and z = 9.
            h.assertBlockNotPresent(Blocks.STONE, new BlockPos(8, 1, 9));
            h.assertTrue(dorratra.getStatus() == Status.DONE,
                    "tunnel done, is " + dorratra.getStatus());
        });
    }
}
