/*
 * Game tests that drive WorldTargets.apply and WorldTargets.applyArea directly with a fake player,
 * bypassing any menu or screen, and check both the returned Result and the Dorratra's state
 * afterwards. Each test builds a stone floor, spawns one Dorratra at AT and places a fake player a
 * set distance along x. It then makes one call and asserts that a success changed exactly the
 * targeted field and that a refusal left it untouched. Positions are template-relative constants,
 * turned into world positions with helper.absolutePos before they reach WorldTargets.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;
import com.dorratra.job.WorldTargets;
import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** In-world selection through the {@link WorldTargets} gate: a chest taken at the block, a Station taken as home, every refusal. */
public class WorldViewGameTests {

    /**
     * Spawn point of the Dorratra, template-relative; the chest and Station sit 5 blocks off it on x
     * and z, well within the 2-block player offset plus any reach limit.
     */
    private static final BlockPos AT = new BlockPos(7, 1, 7);
    private static final BlockPos CHEST = new BlockPos(2, 1, 2);
    private static final BlockPos STATION = new BlockPos(12, 1, 2);

    /**
     * Every test starts here, so each one has a stone floor and a freshly spawned Dorratra with no
     * owner, chest, home or area yet.
     */
    private static DorratraEntity dorratra(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        return helper.spawn(Dorratra.DORRATRA_ENTITY.get(), AT);
    }

    /** A player {@code blocks} away from the Dorratra along x; {@code owner} decides whether it owns the Dorratra. */
    private static ServerPlayer player(GameTestHelper helper, DorratraEntity dorratra, boolean owner, double blocks) {
        // A random UUID per call gives every fake player its own identity, so an owner and a
        // stranger built in the same test never share a UUID.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), "Picker"));
        // Yaw 90 faces toward negative x, so a player standing at +blocks on x looks back at the
        // Dorratra; y and z match the Dorratra, making the distance exactly blocks.
        player.snapTo(dorratra.getX() + blocks, dorratra.getY(), dorratra.getZ(), 90, 0);
        if (owner) {
            dorratra.setOwnerUUID(player.getUUID());
        }
        return player;
    }

    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewPicksAChest(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(CHEST, Blocks.CHEST);
        ServerPlayer owner = player(helper, dorratra, true, 2);
        BlockPos chest = helper.absolutePos(CHEST);

        // In these tests slot 0 is passed when picking a chest and 1 when picking a home, and the
        // position is already absolute.
        WorldTargets.Result result = WorldTargets.apply(owner, dorratra, 0, chest);

        helper.assertTrue(result == WorldTargets.Result.CHEST_SET, "a chest is taken, got " + result);
        helper.assertTrue(chest.equals(dorratra.getChest()), "and it is the Dorratra's chest now, got " + dorratra.getChest());
        helper.succeed();
    }

    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewPicksAStationAsHome(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(STATION, Dorratra.STATION.get());
        ServerPlayer owner = player(helper, dorratra, true, 2);
        BlockPos station = helper.absolutePos(STATION);

        // Same call as the chest pick but with 1, so the target is judged as a home and must be a
        // Station.
        WorldTargets.Result result = WorldTargets.apply(owner, dorratra, 1, station);

        helper.assertTrue(result == WorldTargets.Result.HOME_SET, "a Station is taken as home, got " + result);
        helper.assertTrue(station.equals(dorratra.getHome()), "and it is the Dorratra's home now, got " + dorratra.getHome());
        helper.succeed();
    }

    /** Stone holds nothing: the chest stays exactly where it was. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesStoneAsAChest(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(CHEST, Blocks.CHEST);
        ServerPlayer owner = player(helper, dorratra, true, 2);
        // A chest is set first so the refusal can be checked against a known earlier value rather
        // than against null.
        dorratra.setChest(helper.absolutePos(CHEST));

        // Relative y 0 is the floor layer laid by dorratra(), below the y 1 layer where the chest
        // stands, so this targets plain stone.
        WorldTargets.Result result = WorldTargets.apply(owner, dorratra, 0, helper.absolutePos(new BlockPos(4, 0, 4)));

        helper.assertTrue(result == WorldTargets.Result.NOT_CONTAINER, "stone holds nothing, got " + result);
        helper.assertTrue(helper.absolutePos(CHEST).equals(dorratra.getChest()),
                "the old chest stays, got " + dorratra.getChest());
        helper.succeed();
    }

    /** Homes are Stations only. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesAChestAsHome(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(CHEST, Blocks.CHEST);
        ServerPlayer owner = player(helper, dorratra, true, 2);

        WorldTargets.Result result = WorldTargets.apply(owner, dorratra, 1, helper.absolutePos(CHEST));

        helper.assertTrue(result == WorldTargets.Result.NOT_STATION, "only a Dorratra Station is a home, got " + result);
        helper.assertTrue(dorratra.getHome() == null, "no home was set, got " + dorratra.getHome());
        helper.succeed();
    }

    /** Not the owner: a stranger gets nothing set. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesAStranger(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(CHEST, Blocks.CHEST);
        // An owner is created first and discarded so the Dorratra does belong to someone; the
        // stranger is then refused for not being that owner, not because the Dorratra is unowned.
        player(helper, dorratra, true, 2);
        ServerPlayer stranger = player(helper, dorratra, false, 2);

        WorldTargets.Result result = WorldTargets.apply(stranger, dorratra, 0, helper.absolutePos(CHEST));

        helper.assertTrue(result == WorldTargets.Result.NOT_ALLOWED, "someone else's Dorratra takes no orders, got " + result);
        helper.assertTrue(dorratra.getChest() == null, "no chest was set, got " + dorratra.getChest());
        helper.succeed();
    }

    /** The same reach rule as the menu. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesAnOwnerTooFarAway(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        helper.setBlock(CHEST, Blocks.CHEST);
        // 20 blocks along x puts a real owner out of reach, so NOT_ALLOWED here comes from
        // distance alone, not ownership.
        ServerPlayer owner = player(helper, dorratra, true, 20);

        WorldTargets.Result result = WorldTargets.apply(owner, dorratra, 0, helper.absolutePos(CHEST));

        helper.assertTrue(result == WorldTargets.Result.NOT_ALLOWED, "the same 12 blocks as the menu, got " + result);
        helper.assertTrue(dorratra.getChest() == null, "no chest was set, got " + dorratra.getChest());
        helper.succeed();
    }

    /** A quarry area is taken with its depth kept. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewDrawsAQuarryArea(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        // A job is set so that taking the area can switch the Dorratra to WORK, which the last
        // assertion checks.
        dorratra.setJob(JobType.QUARRY);
        ServerPlayer owner = player(helper, dorratra, true, 2);
        BlockPos a = helper.absolutePos(new BlockPos(2, 1, 2));
        // Corners span relative y 1 to 17, so a height of 17 means both end layers are counted (17
        // - 1 + 1); x spans 8 blocks and z 5.
        BlockPos b = helper.absolutePos(new BlockPos(9, 17, 6));

        WorldTargets.Result result = WorldTargets.applyArea(owner, dorratra, a, b);

        helper.assertTrue(result == WorldTargets.Result.AREA_SET, "the area is taken, got " + result);
        WorkArea area = dorratra.getMarkedArea();
        helper.assertTrue(area != null && area.equals(WorkArea.of(a, b)), "with its depth, got " + area);
        helper.assertTrue(area.sizeY() == 17, "17 blocks tall, got " + area.sizeY());
        helper.assertTrue(dorratra.getMode() == Mode.WORK, "and it goes to work, got " + dorratra.getMode());
        helper.succeed();
    }

    /** An area one block deeper than the largest side is refused. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesAnAreaTooDeep(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        ServerPlayer owner = player(helper, dorratra, true, 2);
        // Read from the Dorratra instead of hard-coded, so the test tracks whatever side limit
        // applies; from y 1 to y deeper is deeper layers, one more than the limit.
        int deeper = dorratra.maxAreaSide() + 1;
        BlockPos a = helper.absolutePos(new BlockPos(2, 1, 2));
        BlockPos b = helper.absolutePos(new BlockPos(6, deeper, 6));

        WorldTargets.Result result = WorldTargets.applyArea(owner, dorratra, a, b);

        helper.assertTrue(result == WorldTargets.Result.TOO_BIG, deeper + " blocks deep is too big, got " + result);
        // A refused area must not overwrite anything, and since no area was set before, it must
        // still be null.
        helper.assertTrue(dorratra.getMarkedArea() == null, "no area was set, got " + dorratra.getMarkedArea());
        helper.succeed();
    }

    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewRefusesAStrangersArea(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        player(helper, dorratra, true, 2);
        ServerPlayer stranger = player(helper, dorratra, false, 2);

        WorldTargets.Result result = WorldTargets.applyArea(stranger, dorratra, helper.absolutePos(new BlockPos(2, 1, 2)),
                helper.absolutePos(new BlockPos(6, 3, 6)));

        helper.assertTrue(result == WorldTargets.Result.NOT_ALLOWED, "someone else's Dorratra takes no area, got " + result);
        helper.assertTrue(dorratra.getMarkedArea() == null, "no area was set, got " + dorratra.getMarkedArea());
        helper.succeed();
    }

    /** Without a job there is nothing to work: the area is taken, the Dorratra keeps following. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void worldViewAreaWithoutAJobKeepsFollowing(GameTestHelper helper) {
        DorratraEntity dorratra = dorratra(helper);
        ServerPlayer owner = player(helper, dorratra, true, 2);

        // No setJob call here, unlike the quarry test, so the area is accepted while the mode
        // stays FOLLOW.
        WorldTargets.Result result = WorldTargets.applyArea(owner, dorratra, helper.absolutePos(new BlockPos(2, 1, 2)),
                helper.absolutePos(new BlockPos(6, 3, 6)));

        helper.assertTrue(result == WorldTargets.Result.AREA_SET, "the area is taken, got " + result);
        helper.assertTrue(dorratra.getMode() == Mode.FOLLOW, "no job, no work: it keeps following, got " + dorratra.getMode());
        helper.succeed();
    }
}
