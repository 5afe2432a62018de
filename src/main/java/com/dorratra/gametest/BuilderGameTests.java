/*
 * Builder scenarios run only when BlueprintCompat reports the blueprint mod as loaded. Each test
 * first calls skip, which on its absence marks the test passed and returns true so the method does
 * nothing more. Some tests also look up a specific class or method of that mod by name, and
 * likewise pass at once when it is missing. Otherwise they hand the helper to BuilderScenarios or
 * HelperScenarios.
 */
package com.dorratra.gametest;

import com.dorratra.compat.BlueprintCompat;

import net.minecraft.gametest.framework.GameTestHelper;

// The builder scenarios need BaseBlueprint; without it each test passes at
// once.
public class BuilderGameTests {
    /**
     * Calling succeed ends the test, so callers must return as soon as skip gives true; otherwise
     * a scenario would run on a test that has already passed.
     */
    private static boolean skip(GameTestHelper helper) {
        if (BlueprintCompat.loaded()) return false;
        helper.succeed();
        return true;
    }

    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void builderBuildsABaseFromItsChest(GameTestHelper helper) {
        if (!skip(helper)) BuilderScenarios.buildsFromChest(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void builderWaitsForBlocksThenFinishes(GameTestHelper helper) {
        if (!skip(helper)) BuilderScenarios.waitsForBlocks(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void buildWithDorratraButtonPicksTheNearestOwnDorratra(GameTestHelper helper) {
        if (skip(helper)) return;
        try {
            // The lookup by name throws ClassNotFoundException when this API is absent, so the
            // check comes before HelperScenarios is reached.
            Class.forName("com.baseblueprint.api.HelperBuildEvent");
        } catch (ClassNotFoundException e) {
            helper.succeed(); // BaseBlueprint without the helper API
            return;
        }
        HelperScenarios.buttonHandsTheBlueprintToTheNearestDorratra(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void builderCountsWhatThePlayerPlaced(GameTestHelper helper) {
        if (skip(helper)) return;
        try {
            // ReflectiveOperationException covers both a missing BlueprintSettings class and a
            // missing helper method.
            Class.forName("com.baseblueprint.BlueprintSettings")
                    .getMethod("helper");
        } catch (ReflectiveOperationException e) {
            helper.succeed(); // base mod without the toggle
            return;
        }
        BuilderScenarios.countsWhatThePlayerPlaced(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 100)
    public static void clickWithBuiltByDorratraHandsTheBaseOver(GameTestHelper helper) {
        if (skip(helper)) return;
        try {
            Class.forName("com.baseblueprint.BlueprintSettings")
                    .getMethod("helper");
        } catch (ReflectiveOperationException e) {
            helper.succeed(); // base mod without the toggle
            return;
        }
        HelperScenarios.clickingABlockHandsTheBaseToTheDorratra(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 2400)
    public static void courierBringsTheBuilderOnlyWhatItNeeds(GameTestHelper helper) {
        if (!skip(helper)) BuilderScenarios.courierFeedsTheBuilder(helper);
    }

    @DorratraTest(template = "field", timeoutTicks = 3600)
    public static void lumberjackFeedsTheBuilder(GameTestHelper helper) {
        if (!skip(helper)) BuilderScenarios.teamwork(helper);
    }
}
