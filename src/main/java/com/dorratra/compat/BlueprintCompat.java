/*
 * Bridges bubies to Base Blueprint's builder API. handOver resolves materials and a door side,
 * stores a one-item copy of the blueprint with its materials on the dorratra together with the origin
 * and door, and switches the dorratra to building. plan rebuilds the placement list from that stored
 * state each time it is called, using a fake player set out on the door side. ghost rebuilds it
 * without any player, from the materials written onto the item, and only when a reflective probe
 * finds the door-taking plan overload. Both turn BaseBuilder placements into Step records.
 */
package com.dorratra.compat;

import com.baseblueprint.BaseBuilder;
import com.baseblueprint.BlueprintSettings;
import com.baseblueprint.ModComponents;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.Face;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.job.BlockBreaker;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.util.FakePlayer;

/**
 * Integration with the Base Blueprint mod (soft dependency).
 *
 * <p>Callers check {@link #loaded()} before touching the rest of this class,
 * since it uses Base Blueprint's API directly.
 */
public final class BlueprintCompat {

    /**
     * Used both for the loaded check and to build the item id that isBlueprint compares against.
     */
    public static final String MOD_ID = "baseblueprint";

    /** A {@code (pos, block)} placement instruction. */
    public record Step(BlockPos pos, Block block) {}

    private BlueprintCompat() {}

    /** Whether Base Blueprint is present. */
    public static boolean loaded() {
        // Only asks the mod list and touches no Base Blueprint class, so this one method is
        // callable when the mod is absent.
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Whether {@code stack} is a Base Blueprint blueprint item. */
    public static boolean isBlueprint(ItemStack stack) {
        // The empty check comes first, so an empty stack is rejected before its item's registry
        // key is compared.
        return !stack.isEmpty()
                && BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(MOD_ID + ":base_blueprint");
    }

    /**
     * Accept {@code stack} as a build job anchored at the dorratra's position and
     * show the result to the player.
     */
    public static void handOver(DorratraEntity dorratra, Player player, ItemStack stack) {
        // The message is shown even when the hand-over is refused for lack of a floor material.
        player.sendOverlayMessage(handOver(dorratra, player, stack, dorratra.blockPosition()));
    }

    /**
     * Accept {@code stack} as a build job anchored at {@code origin}. Returns the
     * message to display; without a floor material nothing is handed over.
     */
    public static Component handOver(DorratraEntity dorratra, Player player, ItemStack stack, BlockPos origin) {
        BlueprintSettings settings = BaseBuilder.settings(stack).clamped();
        BaseBuilder.Materials materials = BaseBuilder.materials(player, stack);
        // Returning here leaves the dorratra untouched: no plan, job, mode or build total is set.
        if (materials.floor() == null) {
            return Component.translatable("dorratra.builder.no_material").withStyle(ChatFormatting.YELLOW);
        }
        Direction door = BaseBuilder.doorSide(settings, origin, player);
        // The one-count copy gets the material components, so the caller's stack is not changed by
        // the set calls below.
        ItemStack plan = stack.copyWithCount(1);
        plan.set(ModComponents.MATERIAL.get(), materials.floor());
        // Walls are stored only when resolved; ghost falls back to the floor block when this
        // component is absent.
        if (materials.walls() != null) plan.set(ModComponents.WALL_MATERIAL.get(), materials.walls());
        // Must come before the plan call below, which reads the plan, origin and door back from
        // the dorratra.
        dorratra.setBuildPlan(plan, origin, door);
        dorratra.setJob(JobType.BUILDER);
        dorratra.setMode(Mode.WORK);
        // The block count is the length of a full plan recomputation; it becomes the build total
        // that the Jade tooltip shows progress against.
        int blocks = plan(dorratra).size();
        dorratra.setBuildTotal(blocks);
        dorratra.showMood(Face.HAPPY, 60);
        dorratra.playSound(SoundEvents.BOOK_PAGE_TURN, 0.8f, 1.2f);
        return Component.translatable("dorratra.builder.accepted",
                dorratra.getDisplayName(), blocks, materials.floor().getName())
                .withStyle(ChatFormatting.GREEN);
    }

    /** The dorratra's build plan as placement instructions. A missing plan, origin
     *  or floor material yields an empty list. */
    public static List<Step> plan(DorratraEntity dorratra) {
        ItemStack stack = dorratra.getBuildPlan();
        BlockPos origin = dorratra.getBuildOrigin();
        // Without a stored item or origin there is nothing to plan, so the fake player is never
        // created.
        if (stack.isEmpty() || origin == null) return List.of();
        BlueprintSettings settings = BaseBuilder.settings(stack).clamped();
        FakePlayer player = BlockBreaker.player(dorratra, ItemStack.EMPTY);
        // Place the fake player 64 blocks out from the origin on the door side.
        Direction door = dorratra.getBuildDoor();
        // For example, with door EAST (stepX 1, stepZ 0) and origin (10, 64, 20), the player
        // stands at (74.5, 64, 20.5); Y gets no half-block offset.
        player.setPos(origin.getX() + 0.5 + door.getStepX() * 64, origin.getY(),
                origin.getZ() + 0.5 + door.getStepZ() * 64);

        // Materials are resolved again here through the fake player rather than read from the
        // item's components, and a null floor still yields an empty list.
        BaseBuilder.Materials materials = BaseBuilder.materials(player, stack);
        if (materials.floor() == null) return List.of();

        // Recomputed against the dorratra's current level on every call, so callers that only need
        // the count call it once.
        BaseBuilder.Plan plan = BaseBuilder.plan(dorratra.level(), player, settings, origin, materials);
        List<Step> steps = new ArrayList<>(plan.toPlace().size());
        for (BaseBuilder.Placement p : plan.toPlace()) steps.add(new Step(p.pos(), p.block()));
        return steps;
    }

    /** Cached result of probing whether {@link BaseBuilder} has the
     *  {@code plan} overload taking a door {@link Direction}. */
    private static Boolean ghostApi;

    private static boolean ghostApi() {
        if (ghostApi == null) {
            try {
                // getMethod matches only a public method with exactly these parameter types, in
                // this order.
                BaseBuilder.class.getMethod("plan", Level.class,
                        Player.class, BlueprintSettings.class,
                        BlockPos.class, BaseBuilder.Materials.class, Direction.class);
                ghostApi = true;
            } catch (NoSuchMethodException | LinkageError e) {
                ghostApi = false;
            }
        }
        return ghostApi;
    }

    /**
     * The dorratra's build plan for a preview, computed without a player from the
     * materials stored on the plan item. A missing floor material yields an
     * empty list.
     */
    public static List<Step> ghost(DorratraEntity dorratra) {
        ItemStack stack = dorratra.getBuildPlan();
        BlockPos origin = dorratra.getBuildOrigin();
        // Needs the plan overload that takes the door side.
        if (stack.isEmpty() || origin == null || !ghostApi()) return List.of();
        // Reads the floor written by handOver; a plan item without that component gives no
        // preview.
        Block floor = stack.get(ModComponents.MATERIAL.get());
        if (floor == null) return List.of();
        Block walls = stack.get(ModComponents.WALL_MATERIAL.get());
        // The player argument is null and the door is passed directly, instead of being conveyed
        // by a fake player's position as in plan.
        BaseBuilder.Plan plan = BaseBuilder.plan(dorratra.level(), null,
                BaseBuilder.settings(stack).clamped(), origin,
                new BaseBuilder.Materials(floor, walls == null ? floor : walls), dorratra.getBuildDoor());
        List<Step> steps = new ArrayList<>(plan.toPlace().size());
        for (BaseBuilder.Placement p : plan.toPlace()) steps.add(new Step(p.pos(), p.block()));
        return steps;
    }
}
