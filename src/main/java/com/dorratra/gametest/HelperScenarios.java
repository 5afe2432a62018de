/*
 * Game tests that hand a blueprint build job to a Dorratra in two ways: posting a HelperBuildEvent on
 * the NeoForge event bus, and calling useOn with a blueprint item whose settings carry the helper
 * flag. Each method calls DorratraGameTests.floor with stone, places a fake server player, spawns
 * Bubies that player owns, acts once and then checks the job, mode and build origin on the
 * entities. Positions are written relative to the test structure and turned into world positions
 * with absolutePos wherever they are compared with a build origin.
 */
package com.dorratra.gametest;

import com.baseblueprint.BaseBlueprint;
import com.baseblueprint.BlueprintSettings;
import com.baseblueprint.ModComponents;
import com.baseblueprint.api.HelperBuildEvent;
import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayerFactory;

/** Scenarios for handing a blueprint build to a Dorratra: through the helper build
 * event and through a click with a helper blueprint. */
final class HelperScenarios {

  /**
   * Only static scenarios live here, so the private constructor keeps the class from being
   * instantiated.
   */
  private HelperScenarios() {}

  /** The helper build event goes to the player's OWN nearest Dorratra: it builds at
   * the given spot, the others are untouched, and the player keeps the blueprint. */
  static void buttonHandsTheBlueprintToTheNearestDorratra(GameTestHelper helper) {
    DorratraGameTests.floor(helper, Blocks.STONE);
    ServerPlayer owner = FakePlayerFactory.get(
        helper.getLevel(), new GameProfile(UUID.randomUUID(), "BlueprintTester"));
    // The +0.5 on x and z stands the fake player in the middle of the block at relative (8,1,14),
    // so distances to each Dorratra are measured from that centre.
    BlockPos player = helper.absolutePos(new BlockPos(8, 1, 14));
    owner.setPos(player.getX() + 0.5, player.getY(), player.getZ() + 0.5);

    // Arrange: two Bubies of the player's, a stranger's between them.
    DorratraEntity near = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 11));
    DorratraEntity far = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(2, 1, 2));
    // The stranger's Dorratra is one block from the player, closer than near at three blocks and far
    // at about 13.4 (dx 6, dz 12), so choosing it would show that ownership had been ignored.
    DorratraEntity someoneElses = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 13));
    near.setOwnerUUID(owner.getUUID());
    far.setOwnerUUID(owner.getUUID());
    // A fresh random UUID will not match the player's, so this Dorratra belongs to someone else.
    someoneElses.setOwnerUUID(UUID.randomUUID());

    // Act: post the helper build event for a 3x3 cobblestone square at the aimed spot.
    ItemStack blueprint = new ItemStack(BaseBlueprint.BLUEPRINT.get());
    // Square shape, both sizes 3, a filled floor, no roof and pick FLOOR; the remaining 0 and
    // false arguments are passed as they stand.
    blueprint.set(ModComponents.SETTINGS.get(),
        new BlueprintSettings(BlueprintSettings.Shape.SQUARE, 3, 3, BlueprintSettings.Floor.FILLED, 0, false,
            BlueprintSettings.Roof.NONE, false, BlueprintSettings.Pick.FLOOR));
    blueprint.set(ModComponents.MATERIAL.get(), Blocks.COBBLESTONE);
    // The build spot (5,1,5) lies away from where near stands (8,1,11), so the origin check below
    // can tell the aimed spot from the Dorratra's own position.
    BlockPos built = helper.absolutePos(new BlockPos(5, 1, 5));
    // post hands back the event it was given, so isAccepted can be read once the listeners have
    // run.
    HelperBuildEvent event = NeoForge.EVENT_BUS
        .post(new HelperBuildEvent(owner, blueprint, built));

    // Assert: the nearest one took the job at the LOOKED-AT spot; the rest were
    // untouched, and the blueprint stayed in the player's hand.
    helper.assertTrue(event.isAccepted(), "a Dorratra took the job");
    helper.assertTrue(
        near.getJob() == JobType.BUILDER && near.getMode() == Mode.WORK,
        "the nearest own Dorratra builds");
    helper.assertTrue(built.equals(near.getBuildOrigin()),
        "at the looked-at spot, not where it stands");
    helper.assertTrue(far.getJob() != JobType.BUILDER
        && someoneElses.getJob() != JobType.BUILDER, "the others don't");
    // A new ItemStack starts with a count of one, so a count still at 1 shows the handler did not
    // shrink the stack.
    helper.assertTrue(blueprint.getCount() == 1, "the player keeps the blueprint");

    helper.succeed();
  }

  /** Clicking a block with a helper blueprint gives the Dorratra the build job on top
   * of the clicked block; nothing is placed at once. */
  static void clickingABlockHandsTheBaseToTheDorratra(GameTestHelper helper) {
    DorratraGameTests.floor(helper, Blocks.STONE);

    ServerPlayer player = FakePlayerFactory.get(
        helper.getLevel(), new GameProfile(UUID.randomUUID(), "BlueprintClicker"));
    BlockPos playerPos = helper.absolutePos(new BlockPos(8, 1, 14));
    player.setPos(playerPos.getX() + 0.5, playerPos.getY(), playerPos.getZ() + 0.5);
    DorratraEntity mine = helper.spawn(Dorratra.DORRATRA_ENTITY.get(), new BlockPos(8, 1, 11));
    mine.setOwnerUUID(player.getUUID());

    // Build the settings through their codec so the "helper" flag can be set:
    // a 3x3 cobblestone square.
    JsonObject last = BlueprintSettings.CODEC
        .encodeStart(JsonOps.INSTANCE, new BlueprintSettings(
            BlueprintSettings.Shape.SQUARE, 3, 3, BlueprintSettings.Floor.FILLED, 0, false,
            BlueprintSettings.Roof.NONE, false, BlueprintSettings.Pick.FLOOR))
        .getOrThrow().getAsJsonObject();
    // The settings constructor used above takes no helper argument, so the settings go through
    // JSON: encode them, add the property, then parse back; getOrThrow fails the test if either
    // step does not succeed.
    last.addProperty("helper", true);
    ItemStack blueprint = new ItemStack(BaseBlueprint.BLUEPRINT.get());
    blueprint.set(ModComponents.SETTINGS.get(),
        BlueprintSettings.CODEC.parse(JsonOps.INSTANCE, last).getOrThrow());
    blueprint.set(ModComponents.MATERIAL.get(), Blocks.COBBLESTONE);
    // The stack goes into the main hand because the UseOnContext below names that hand as the one
    // in use.
    player.setItemInHand(InteractionHand.MAIN_HAND, blueprint);

    // Click the top of a floor block: the base goes on it.
    BlockPos onto = helper.absolutePos(new BlockPos(5, 0, 5));
    // atCenterOf gives the block's centre, and adding 0.5 on y puts the hit on its top face,
    // matching Direction.UP; clicking relative (5,0,5) should set the origin at (5,1,5).
    blueprint.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
        new BlockHitResult(Vec3.atCenterOf(onto).add(0, 0.5, 0), Direction.UP, onto, false)));

    helper.assertTrue(mine.getJob() == JobType.BUILDER && mine.getMode() == Mode.WORK,
        "the Dorratra builds; job " + mine.getJob());
    helper.assertTrue(onto.above().equals(mine.getBuildOrigin()),
        "on the clicked block, got " + mine.getBuildOrigin());
    // Air right above the clicked block shows that the click only assigned the job and placed no
    // block during the call.
    helper.assertTrue(helper.getLevel().getBlockState(onto.above()).isAir(),
        "nothing is placed at once");

    // Emptying the hand leaves the fake player without the blueprint once the test ends.
    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
    helper.succeed();
  }
}
