/*
 * Game tests for the Dummy job. dummy() spawns a Dorratra with the DUMMY job in WORK mode; player()
 * adds a fake player beside it to hit it. Hits pass through hurtServer and land in
 * damageLog().hits(), and the tests then check that health stays full, the Dummy does not move,
 * and its status is TRAINING. A working Dorratra with another job, or a Dummy in another mode,
 * refuses the hit. A kill is not logged. DamageLog.streak and DamageLog.format are checked alone,
 * on a hand-built list of hits.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.DamageLog;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.Status;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/**
 * Dorratra the Dummy stands still and logs every hit it takes, keeping its
 * health full and never being knocked back.
 */
public class DummyGameTests {

    /**
     * The one spawn cell every test uses.
     */
    private static final BlockPos AT = new BlockPos(7, 1, 7);

    /**
     * Both steps matter: a Dummy only takes a player's hit in WORK mode, as
     * onlyADummyCanBeHitByPlayers shows.
     */
    private static DorratraEntity dummy(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), AT);
        dorratra.setJob(JobType.DUMMY);
        dorratra.setMode(Mode.WORK);
        return dorratra;
    }

    /** A stand-in player beside the dummy. */
    private static ServerPlayer player(GameTestHelper helper, DorratraEntity near) {
        // A fake player with a random UUID and the name "Trainer", which is the name the logged
        // hit's attacker is compared against.
        ServerPlayer player = FakePlayerFactory.get(
                helper.getLevel(), new GameProfile(
                        UUID.randomUUID(), "Trainer"));
        // Placed 1.5 blocks away along x with yaw 90, so it stands beside the Dummy.
        player.snapTo(near.getX() + 1.5, near.getY(), near.getZ(), 90.0F, 0.0F);
        return player;
    }

    /** The fight the dummy is for: hits are logged, the dummy never moves. */
    @DorratraTest(template = "field", timeoutTicks = 60)
    public static void dummyTakesAPlayersHitAndKeepsItsHealth(GameTestHelper helper) {
        DorratraEntity dorratra = dummy(helper);
        ServerPlayer player = player(helper, dorratra);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));

        // The attack waits 5 ticks after setup rather than coming in the same tick.
        helper.runAfterDelay(5L, () -> {
            // The position is taken just before the attack so that any knockback shows as distance
            // moved.
            Vec3 before = dorratra.position();
            player.attack(dorratra);

            List<DamageLog.Hit> hits = dorratra.damageLog().hits();
            helper.assertTrue(hits.size() == 1, "the hit is logged, got " + hits.size());
            DamageLog.Hit hit = hits.get(0);
            // The weapon only has to contain "Sword", and the amount only has to be above zero;
            // the exact damage is not fixed.
            helper.assertTrue(hit.amount() > 0.0F, "with the damage it did, got " + hit.amount());
            helper.assertTrue(hit.attacker().equals("Trainer"),
                    "by whom, got " + hit.attacker());
            helper.assertTrue(hit.weapon().contains("Sword"),
                    "with what, got " + hit.weapon());

            helper.assertTrue(dorratra.isAlive() && dorratra.getHealth() == dorratra.getMaxHealth(),
                    "its health stays full, is " + dorratra.getHealth());
            // Both horizontal speed and the distance moved must stay below 1.0E-6 squared, so even
            // a small push fails the test.
            helper.assertTrue(dorratra.getDeltaMovement().horizontalDistanceSqr() < 1.0E-6
                            && dorratra.position().distanceToSqr(before) < 1.0E-6,
                    "a Dummy is not knocked back, moving " + dorratra.getDeltaMovement());
            helper.assertTrue(dorratra.getStatus() == Status.TRAINING,
                    "it says it is training, got " + dorratra.getStatus());

            // The sword is taken back out of the fake player's hand before the test ends.
            player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
            helper.succeed();
        });
    }

    /** A hit bigger than its health is logged in full, and the dummy stays standing. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void dummyLogsAHitBiggerThanItsHealth(GameTestHelper helper) {
        DorratraEntity dorratra = dummy(helper);
        ServerPlayer player = player(helper, dorratra);

        // 500 is far more than its health; it is called straight, with a player-attack source.
        dorratra.hurtServer(helper.getLevel(), helper.getLevel().damageSources()
                .playerAttack(player), 500.0F);

        List<DamageLog.Hit> hits = dorratra.damageLog().hits();
        // The full 500 must be logged, within 0.01, not cut to the health it had.
        helper.assertTrue(hits.size() == 1 && Math.abs(hits.get(0).amount() - 500.0F) < 0.01F,
                "the whole 500 is logged, got " + hits);
        helper.assertTrue(dorratra.isAlive() && !dorratra.isRemoved()
                        && dorratra.getHealth() == dorratra.getMaxHealth(),
                "and it is still standing at full health");
        helper.succeed();
    }

    /** Only a working dummy takes a player's hit: a working Farmer ignores it. */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void onlyADummyCanBeHitByPlayers(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), AT);
        dorratra.setJob(JobType.FARMER);
        dorratra.setMode(Mode.WORK);
        ServerPlayer player = player(helper, dorratra);

        // hurtServer returning false means the hit was refused, and the empty log shows it was not
        // recorded either.
        helper.assertTrue(!dorratra.hurtServer(helper.getLevel(),
                        helper.getLevel().damageSources().playerAttack(player), 5.0F),
                "a working Farmer ignores the hit");
        helper.assertTrue(dorratra.damageLog().hits().isEmpty(), "and logs nothing");

        // A Dummy that is following instead of working ignores it too.
        dorratra.setJob(JobType.DUMMY);
        // The job is now right but the mode is not, so this refusal comes from the mode alone.
        dorratra.setMode(Mode.FOLLOW);
        helper.assertTrue(!dorratra.hurtServer(helper.getLevel(),
                        helper.getLevel().damageSources().playerAttack(player), 5.0F),
                "a Dummy only while working");
        helper.succeed();
    }

    /**
     * The log records hits, not deaths: a command that kills the dummy still
     * shuts it down.
     */
    @DorratraTest(template = "field", timeoutTicks = 40)
    public static void killStillShutsADummyDown(GameTestHelper helper) {
        DorratraEntity dorratra = dummy(helper);

        // A generic kill with Float.MAX_VALUE damage: the Dummy must die from it and log nothing.
        dorratra.hurtServer(helper.getLevel(), helper.getLevel().damageSources().genericKill(),
                Float.MAX_VALUE);

        helper.assertTrue(dorratra.isDeadOrDying(), "/kill is not a hit to log");
        helper.assertTrue(dorratra.damageLog().hits().isEmpty(), "and it is not logged");
        helper.succeed();
    }

    /** DPS adds up the hits of one streak, and ends 5 s after the last one. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void dummyStreakAddsUpDamagePerSecond(GameTestHelper helper) {
        // Newest first. The oldest hit lies more than 5 s before the next one,
        // so it is not part of the streak.
        List<DamageLog.Hit> hits = List.of(
                new DamageLog.Hit(140L, "A", "", "player", 6.0F, 6.0F),
                new DamageLog.Hit(100L, "A", "", "player", 4.0F, 4.0F),
                new DamageLog.Hit(40L, "A", "", "player", 10.0F, 10.0F),
                new DamageLog.Hit(-100L, "A", "", "player", 99.0F, 99.0F));

        // Timestamps count in ticks, so 5 s is 100 ticks. Walking back from 140, the gaps are 40
        // and 60, both within the streak, but -100 lies 140 before 40, so it is dropped. That
        // leaves 3 hits: 6 + 4 + 10 = 20 in all, with 10 the biggest.
        DamageLog.Streak s = DamageLog.streak(hits, 150L);
        helper.assertTrue(s.hits() == 3 && s.total() == 20.0F && s.biggest() == 10.0F,
                "3 hits, 20 in all, 10 at most: " + s);
        helper.assertTrue(Math.abs(s.dps() - 4.0F) < 0.01F,
                "20 damage over 5 s is 4 DPS, got " + s.dps());

        // At 241 the last hit, at 140, lies 101 ticks back, just past the 100 ticks of 5 s, so no
        // hits count.
        helper.assertTrue(DamageLog.streak(hits, 241L).hits() == 0,
                "5 s after the last hit it is over");
        // A whole number prints with no decimals; 7.25 prints with one decimal as "7.3".
        helper.assertTrue(DamageLog.format(7.0F).equals("7") && DamageLog.format(7.25F).equals("7.3"),
                "damage reads as 7 and 7.3");
        helper.succeed();
    }
}
