/*
 * Game tests for the NONE job: a new Dorratra starts with no job in Follow, refuses Work until it has
 * a job, and drops back to Follow when the job is taken away. NONE sits last among the JobType
 * ordinals yet first when stepping through the menu. Each entity test spawns one Dorratra on a stone
 * floor, while the enum checks spawn nothing.
 */
package com.dorratra.gametest;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;

/** The NONE job: a Dorratra with nothing to do. The menu opens on it, and it leaves
 * the saved numbers of the jobs before it alone, so an old save keeps reading the
 * same job. */
public class NoJobGameTests {

  /**
   * Shared setup: a stone floor and one Dorratra at relative (7,1,7).
   */
  private static DorratraEntity spawn(GameTestHelper helper) {
    DorratraGameTests.floor(helper, Blocks.STONE);
    return helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(7, 1, 7));
  }

  /** A new Dorratra has no job and follows; Work needs a job, so it will not switch
   * to it. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void newDorratraHasNoJobAndCannotWork(GameTestHelper helper) {
    DorratraEntity dorratra = spawn(helper);

    helper.assertTrue(dorratra.getJob() == JobType.NONE, "a new Dorratra has no job, got " + dorratra.getJob());
    helper.assertTrue(dorratra.getMode() == Mode.FOLLOW, "and follows, got " + dorratra.getMode());

    dorratra.setMode(Mode.WORK);
    // Without a job, the call to setMode(Mode.WORK) leaves the mode at Follow rather than
    // switching.
    helper.assertTrue(dorratra.getMode() == Mode.FOLLOW, "Work needs a job, got " + dorratra.getMode());

    dorratra.setMode(Mode.STAY);
    helper.assertTrue(dorratra.getMode() == Mode.STAY, "Stay is fine, got " + dorratra.getMode());

    helper.succeed();
  }

  /** Losing the job brings a Dorratra that was working back to Follow. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void takingTheJobAwayBringsItBackToFollow(GameTestHelper helper) {
    DorratraEntity dorratra = spawn(helper);
    dorratra.setJob(JobType.LUMBERJACK);
    dorratra.setMode(Mode.WORK);
    helper.assertTrue(dorratra.getMode() == Mode.WORK, "with a job it works, got " + dorratra.getMode());

    // setJob alone brings the mode back; no separate setMode call is made here.
    dorratra.setJob(JobType.NONE);
    helper.assertTrue(dorratra.getMode() == Mode.FOLLOW,
        "without it, it follows again, got " + dorratra.getMode());

    helper.succeed();
  }

  /** NONE is saved as the next free number and the menu starts there: a Dorratra that
   * already works keeps its job. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void noJobIsLastInSavesAndFirstInTheMenu(GameTestHelper helper) {
    JobType[] jobs = JobType.values();
    // Being the last ordinal means NONE took a new number and every older job kept its own:
    // LUMBERJACK still reads as 0 and DUMMY as 10.
    helper.assertTrue(JobType.NONE.ordinal() == jobs.length - 1,
        "NONE is saved after every older job");
    helper.assertTrue(JobType.byId(0) == JobType.LUMBERJACK && JobType.byId(10) == JobType.DUMMY,
        "the older jobs keep their saved numbers");

    // step walks the menu order and wraps: forward from DUMMY to NONE and from NONE to LUMBERJACK,
    // backward the other way, so NONE heads the menu although it is saved last.
    helper.assertTrue(JobType.NONE.step(1) == JobType.LUMBERJACK, "the menu goes from None to the first job");
    helper.assertTrue(JobType.LUMBERJACK.step(-1) == JobType.NONE, "and back");
    helper.assertTrue(JobType.NONE.step(-1) == JobType.DUMMY, "and round to the last job");
    helper.assertTrue(JobType.DUMMY.step(1) == JobType.NONE, "and from the last job to None");

    helper.succeed();
  }
}
