/*
 * BuildGhosts with Base Blueprint present: a builder handed a blueprint shows its remaining plan as
 * faint ghost boxes tinted by the block's map colour, the ghost under the crosshair gets its HUD label,
 * and the buildGhosts client option turns it all off.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.baseblueprint.BaseBlueprint;
import com.dorratra.DorratraClientConfig;
import com.dorratra.compat.BlueprintCompat;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.ARGB;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class BuildGhostsTest {
    @AfterEach
    void cleanUp() {
        // The client is started once per JVM and shared, so the option, both hands and the pitch
        // this test changes are put back.
        DorratraClientConfig.BUILD_GHOSTS.set(true);
        self().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        self().setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        start().player.setXRot(0);
        closeScreen();
    }

    @Test
    void builderPlanShowsGhostsAndTheAimedGhostsLabelWhileTheOptionIsOn() {
        DorratraEntity d = ownDorratra(-6, -30);
        standAt(-5.5, -25.5);
        self().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BaseBlueprint.BLUEPRINT.get()));
        // Cobblestone in the off hand; its map colour and name are what the ghosts and the label
        // are checked against.
        self().setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.COBBLESTONE, 64));
        ticks(1);
        rightClick(d); // hands the blueprint over
        assertEquals(JobType.BUILDER, d.getJob());
        // Ghosts may take several ticks to appear; up to 12 are allowed.
        until(() -> !ghosts().isEmpty(), 12, "ghosts drawn");
        List<BlockPos> plan = BlueprintCompat.ghost(d).stream().map(BlueprintCompat.Step::pos).toList();
        assertFalse(plan.isEmpty());
        // Each ghost is its plan block's box shrunk by 0.002 on every side; comparing sets makes
        // order and repeats not matter.
        assertEquals(plan.stream().map(p -> new AABB(p).deflate(0.002).toString()).collect(Collectors.toSet()),
                ghosts().stream().map(c -> c.box.toString()).collect(Collectors.toSet()));
        int rgb = Blocks.COBBLESTONE.defaultMapColor().col;
        // Fill and stroke share the block's map colour, at alpha 20 for the fill and 115 for the
        // stroke.
        assertTrue(ghosts().stream().allMatch(c -> c.style.fill() == ARGB.color(20, rgb) && c.style.stroke() == ARGB.color(115, rgb)));

        LocalPlayer player = start().player;
        Vec3 eye = player.getEyePosition();
        // The plan block whose centre is nearest the eye is the one aimed at, so no other ghost is
        // likely to sit in front of it.
        BlockPos near = plan.stream().min(Comparator.comparingDouble(p -> p.distToCenterSqr(eye))).orElseThrow();
        Vec3 to = Vec3.atCenterOf(near).subtract(eye);
        // Yaw is atan2(-dx, dz): a target straight along +z gives 0 and one along -x gives 90;
        // pitch is negative for a target above the eye.
        player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
        ticks(1);
        // The label reads the block's name, " goes here (", the Dorratra's display name and ")".
        String label = Blocks.COBBLESTONE.getName().getString() + " goes here (" + d.getDisplayName().getString() + ")";
        assertTrue(drawn(label), "the aimed ghost's label");

        DorratraClientConfig.BUILD_GHOSTS.set(false);
        ticks(1);
        // One tick after the option is off, no filled cuboid and no label are drawn.
        assertTrue(ghosts().isEmpty());
        assertFalse(drawn(label));
    }

    private static Set<Gizmos.Cuboid> ghosts() {
        // Only cuboids with a fill count as ghosts, so outline-only cuboids are left out.
        return Gizmos.DRAWN.stream().filter(c -> c.style.fill() != 0).collect(Collectors.toSet());
    }
}
