/*
 * Game tests for the DJ. Each test builds a Dorratra through dj(), puts a music disc in slot 0 of its
 * disc() container, starts it with dj().toggle(), then checks getDjTrack(), dj().isPlaying() and
 * the faces shown. The disc goes in before the toggle, since toggle plays whatever that slot holds
 * at that moment. Changes that take effect over time, like dancing, switching records or stopping,
 * are checked after a delay or with succeedWhen, which retries until the timeout. Changes that
 * take effect at once are checked in the same tick.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Dj;
import com.dorratra.entity.Face;
import com.dorratra.entity.Mode;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

/**
 * Dorratra the DJ plays the disc in its disc slot. Bubies told to stay dance
 * along; a disc carried in its inventory plays nothing.
 */
public class DjGameTests {

    /**
     * Shared setup: it lays a stone floor, spawns one Dorratra at (8, 1, 8) and sets its energy to
     * 40000. It puts nothing in the disc slot, so each caller decides what, if anything, is there
     * before toggling.
     */
    private static DorratraEntity dj(GameTestHelper helper) {
        DorratraGameTests.floor(helper, Blocks.STONE);
        DorratraEntity dorratra = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 8));
        dorratra.setEnergy(40000);
        return dorratra;
    }

    /** Only Bubies told to stay dance along; one following does not. */
    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void onlyBubiesThatStayDanceAlong(GameTestHelper helper) {
        DorratraEntity dj = dj(helper);
        // The disc must be in the slot before the toggle below, or the DJ has nothing to play.
        dj.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));

        // One told to stay dances, one following does not.
        DorratraEntity sitting = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(6, 1, 8));
        DorratraEntity following = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(10, 1, 8));
        // The listeners get the same energy as the DJ, so only their mode separates the one that
        // dances from the one that does not.
        sitting.setEnergy(40000);
        following.setEnergy(40000);
        sitting.setMode(Mode.STAY);
        following.setMode(Mode.FOLLOW);

        // Toggled only after both listeners exist and have their modes, so the 25-tick check below
        // sees the music reach Bubies that were already present.
        dj.dj().toggle();

        // 25 ticks gives the DJ and the listener time to switch their face to MUSIC. A face other
        // than MUSIC is enough for the follower; any other face passes.
        helper.runAfterDelay(25L, () -> {
            helper.assertTrue(dj.getFace() == Face.MUSIC,
                    "the DJ shows the equalizer, has " + dj.getFace());
            helper.assertTrue(sitting.getFace() == Face.MUSIC,
                    "the one sitting dances, has " + sitting.getFace());
            helper.assertTrue(following.getFace() != Face.MUSIC,
                    "the one following does not dance");

            // Told to follow, it stops dancing at once.
            sitting.setMode(Mode.FOLLOW);
            // Only 2 ticks pass after the switch to FOLLOW, so the dance must end on the next tick
            // or two, not when the track ends.
            helper.runAfterDelay(2L, () -> {
                helper.assertTrue(sitting.getFace() != Face.MUSIC,
                        "told to follow, it stops dancing at once");
                helper.succeed();
            });
        });
    }

    // --- its turntable -------------------------------------------------------

    /**
     * It plays what is in its disc slot, and switches when another disc is put
     * there. A disc in its inventory is not played.
     */
    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void djPlaysTheDiscInItsSlot(GameTestHelper helper) {
        DorratraEntity dorratra = dj(helper);
        dorratra.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));
        // A disc in its inventory is not the one it plays.
        dorratra.insert(new ItemStack(Items.MUSIC_DISC_PIGSTEP));

        dorratra.dj().toggle();
        // Read in the same tick as the toggle, so toggle must set the track itself, not leave it
        // to a later tick.
        Dj.Track first = dorratra.getDjTrack();
        // ref() is matched by suffix only, so any prefix before "music_disc.cat" is accepted.
        helper.assertTrue(!first.isNone() && first.ref().endsWith("music_disc.cat"),
                "plays the disc in its slot, plays " + first);

        // The record changes: the old one cuts out, the new one takes over.
        dorratra.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_PIGSTEP));
        // Swapping the slot does not toggle anything; within 8 ticks the DJ must notice the new
        // disc on its own.
        helper.runAfterDelay(8L, () -> {
            Dj.Track second = dorratra.getDjTrack();
            // The serial must rise as well as the name change: a new serial marks a fresh start of
            // play, so the same record restarting would also count as a switch.
            helper.assertTrue(second.ref().endsWith("music_disc.pigstep")
                    && second.serial() > first.serial(),
                    "the new disc plays: " + second);
            helper.assertTrue(dorratra.getFace() == Face.MUSIC,
                    "dances with the equalizer face, has " + dorratra.getFace());

            // A second toggle stops play, and the track must read as none in the same tick.
            dorratra.dj().toggle();
            helper.assertTrue(dorratra.getDjTrack().isNone(), "stops");
            helper.succeed();
        });
    }

    /** Take the record out and it stops. */
    @DorratraTest(template = "field", timeoutTicks = 60)
    public static void djStopsWhenItsDiscIsTakenOut(GameTestHelper helper) {
        DorratraEntity dorratra = dj(helper);
        dorratra.disc().setItem(0, new ItemStack(Items.MUSIC_DISC_CAT));

        dorratra.dj().toggle();
        helper.assertTrue(dorratra.getDjTrack().ref().endsWith("music_disc.cat"),
                "plays the disc");

        // Emptying the slot is the only step taken; succeedWhen retries the check each tick until
        // the track is none and isPlaying is false, and fails at the 60-tick timeout.
        dorratra.disc().setItem(0, ItemStack.EMPTY);
        helper.succeedWhen(() -> helper.assertTrue(dorratra.getDjTrack().isNone()
                        && !dorratra.dj().isPlaying(),
                "stopped once the disc was taken, plays " + dorratra.getDjTrack()));
    }

    /** No record in its slot, no music. A disc in its inventory does not make it play. */
    @DorratraTest(template = "field", timeoutTicks = 20)
    public static void djWithoutADiscStaysStopped(GameTestHelper helper) {
        DorratraEntity dorratra = dj(helper);
        // The only disc it owns sits in its inventory, not in the disc slot.
        dorratra.insert(new ItemStack(Items.MUSIC_DISC_PIGSTEP));

        dorratra.dj().toggle();
        // Checked in the same tick as the toggle: with an empty slot, toggle must leave both the
        // track and the playing flag off.
        helper.assertTrue(dorratra.getDjTrack().isNone() && !dorratra.dj().isPlaying(),
                "nothing to play: stays stopped");
        helper.succeed();
    }
}
