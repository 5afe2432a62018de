/*
 * Game tests for the job-hat flags of Look: bit 27 hides the job hat, and bit 28 shows it over an
 * outfit. Each check round-trips a look through pack and unpack as an int and through save and
 * load. Clearing a bit with a mask stands for an int packed before that flag existed, and it must
 * read back as the same look without the flag. A last test reads the width and height straight
 * from the header of job_hats.png.
 */
package com.dorratra.gametest;

import com.dorratra.entity.Look;
import com.dorratra.entity.Outfit;

import java.io.DataInputStream;
import java.io.InputStream;

import net.minecraft.gametest.framework.GameTestHelper;

public class JobHatGameTests {

  /** The hide-hat flag packs in bit 27, so a look packed before the flag existed
   * still shows the hat of its job. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void jobHatFlagSurvivesPackAndSave(GameTestHelper helper) {
    // The five values are only ever compared look against look, never checked one by one.
    Look works = new Look(2, 3, 1, 4, 5);
    helper.assertTrue(!works.hideJobHat(), "a fresh look shows the hat of its job");
    helper.assertTrue(Look.unpack(works.pack()).equals(works),
        "and packs into the same look");

    Look plain = works.withJobHat(false);
    helper.assertTrue(plain.hideJobHat(), "the toggle hides it");
    Look back = Look.unpack(plain.pack());
    helper.assertTrue(back.equals(plain),
        "the flag packs in bit 27 without moving the rest: " + back);
    helper.assertTrue(Look.load(plain.save()).hideJobHat(), "and survives a save");
    helper.assertTrue(!Look.load(works.save()).hideJobHat(),
        "while the default saves nothing");
    // 1 << 27 is 134217728; masking it out of plain's int must give works, so that flag is the
    // only bit where the two differ.
    helper.assertTrue(Look.unpack(plain.pack() & ~(1 << 27)).equals(works),
        "an int from before the flag shows the hat");

    helper.succeed();
  }

  /** No other edit of the look may bring a hidden hat back. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void editingTheLookKeepsTheHatHidden(GameTestHelper helper) {
    Look hatless = new Look(2, 3, 1, 4, 5).withJobHat(false);
    // Going to outfit 1 and back to 0 checks that an outfit round trip keeps the flag as well.
    Look[] edits = {
        hatless.withShell(1), hatless.withCloth(1), hatless.withGlow(2),
        hatless.withEyes(1), hatless.withMouth(2), hatless.withOutfit(1).withOutfit(0),
    };
    for (Look edit : edits) {
      helper.assertTrue(edit.hideJobHat(), "the hat stays hidden after " + edit);
    }
    helper.assertTrue(!hatless.withJobHat(true).hideJobHat(),
        "and the toggle brings it back");
    helper.succeed();
  }

  /** bit 28: the job hat over an outfit. Off by default, the outfit wears its own
   * hat. Packs and saves like the hide flag and does not touch it. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void jobHatOverOutfitSurvivesPackAndSave(GameTestHelper helper) {
    Look maid = new Look(2, 3, 1, 4, 5).withOutfit(Outfit.MAID);
    helper.assertTrue(!maid.showsJobHat(), "an outfit wears its own hat by default");

    Look cap = maid.withShowsJobHat(true);
    helper.assertTrue(cap.showsJobHat() && cap.jobHatOverOutfit(),
        "the toggle puts the job hat over the outfit");
    helper.assertTrue(!cap.hideJobHat(), "without touching the hoodie's choice");
    helper.assertTrue(Look.unpack(cap.pack()).equals(cap),
        "the flag packs in bit 28 without moving the rest: " + Look.unpack(cap.pack()));
    helper.assertTrue(Look.load(cap.save()).equals(cap), "and survives a save");
    // 1 << 28 is 268435456; clearing it from cap's int must give maid, so bit 28 is all the toggle
    // changed.
    helper.assertTrue(Look.unpack(cap.pack() & ~(1 << 28)).equals(maid),
        "an int from before the flag keeps the outfit's hat");

    // Hiding the hat in the hoodie and showing it over an outfit are separate flags.
    Look dressed = new Look(2, 3, 1, 4, 5).withJobHat(false)
        .withOutfit(Outfit.SANTA).withShowsJobHat(true);
    helper.assertTrue(dressed.showsJobHat(), "the job hat over Santa's hat");
    // Dropping the outfit with withOutfit(0) must leave showsJobHat false, since the hide flag set
    // first still applies.
    helper.assertTrue(!dressed.withOutfit(0).showsJobHat(), "back in the hoodie the hat is still off");

    helper.succeed();
  }

  /** The job hat atlas is 128x128; width and height are read from the PNG header. */
  @DorratraTest(template = "field", timeoutTicks = 20)
  public static void jobHatAtlasIs128(GameTestHelper helper) throws Exception {
    try (InputStream in = JobHatGameTests.class.getResourceAsStream(
        "/assets/dorratra/textures/entity/outfit/job_hats.png")) {
      // getResourceAsStream yields null when the path is not on the classpath, and this assert
      // reports that before the reads below would fail.
      helper.assertTrue(in != null, "job_hats.png is in the jar");
      DataInputStream data = new DataInputStream(in);
      // A PNG opens with an 8-byte signature, then the IHDR chunk's 4-byte length and 4-byte type,
      // so skipping 16 bytes lands on the width; readInt is big-endian, as PNG stores it.
      data.skipNBytes(16);
      int w = data.readInt();
      int h = data.readInt();
      helper.assertTrue(w == 128 && h == 128, "the atlas is 128x128, is " + w + "x" + h);
    }
    helper.succeed();
  }
}
