/*
 * WorldViewScreen from DorratraScreen's show-in-world button (worldView on, its default): OrbitCamera
 * flies out, a click on a chest sends PickTargetPayload, a shift-drag over the ground sends
 * PickAreaPayload, and the server applies or refuses them per WorldTargets.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class WorldViewScreenTest {
    @AfterEach
    void after() { closeScreen(); }

    /**
     * Opens the Dorratra's own screen by right-click and walks Area, then Show in world; screen
     * points are only worked out once the camera has reached its ORBIT phase, allowing up to 400
     * ticks.
     */
    private static void showInWorld(DorratraEntity d, JobType job) {
        d.setJob(job);
        // STAY gives shiftDragMarksAnArea a mode other than WORK, so the change its last assertion
        // checks is real.
        d.setMode(Mode.STAY);
        rightClick(d);
        clickText("Area");
        clickText("Show in world");
        assertInstanceOf(WorldViewScreen.class, screen());
        until(() -> OrbitCamera.phase() == OrbitCamera.Phase.ORBIT, 400, "the camera is out");
    }

    /** The screen point over the top face of a block. */
    private static double[] top(BlockPos pos) {
        // The centre of the top face, so for the stone at (-6, FLOOR+1, 4) the point projected is
        // (-5.5, FLOOR+2, 4.5), using the camera's field of view.
        return onScreen(new Vec3(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5), OrbitCamera.FOV);
    }

    @Test
    void clickingAChestPicksItAndStoneIsNotTaken() {
        DorratraEntity d = ownDorratra(-4, 4);
        BlockPos stone = new BlockPos(-6, Main.FLOOR + 1, 4), chest = new BlockPos(-2, Main.FLOOR + 1, 4);
        // Flag 3 updates neighbours and sends the change to clients, so the client's view shows
        // the block that gets clicked.
        level().setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        showInWorld(d, JobType.COLLECTOR);

        double[] at = top(stone);
        click(at[0], at[1]);
        ticks(1);
        // This confirms the first click hit the stone, so the null chest that follows means a
        // refusal, not a miss.
        assertEquals(stone, OrbitCamera.hovered(), "the click was on the stone");
        assertNull(d.getChest(), "stone is no chest");

        at = top(chest);
        click(at[0], at[1]);
        ticks(1);
        assertEquals(chest, d.getChest());
    }

    @Test
    void shiftDragMarksAnArea() {
        DorratraEntity d = ownDorratra(4, -4);
        // The corners span x 2 to 6 and z -6 to -3 at ground level; only x and z of the result are
        // compared below.
        BlockPos a = new BlockPos(2, Main.FLOOR, -6), b = new BlockPos(6, Main.FLOOR, -3);
        showInWorld(d, JobType.COLLECTOR);
        double[] from = top(a), to = top(b);
        // With shift held, the drag marks an area rather than making a plain click.
        drag(from[0], from[1], to[0], to[1], InputConstants.MOD_SHIFT);
        ticks(1);
        WorkArea area = d.getMarkedArea();
        assertNotNull(area, "the drawn area reached the server");
        assertEquals(a.getX(), area.min().getX());
        assertEquals(a.getZ(), area.min().getZ());
        assertEquals(b.getX(), area.max().getX());
        assertEquals(b.getZ(), area.max().getZ());
        assertEquals(Mode.WORK, d.getMode(), "a working job starts work in its new area");
    }

    @Test
    void aQuarryDrawnOnTheFlatWorldsGrassReachesBelowTheWorldAndIsRefused() {
        DorratraEntity d = ownDorratra(-4, -4);
        BlockPos a = new BlockPos(-6, Main.FLOOR, -6), b = new BlockPos(-3, Main.FLOOR, -3);
        showInWorld(d, JobType.QUARRY);
        double[] from = top(a), to = top(b);
        drag(from[0], from[1], to[0], to[1], InputConstants.MOD_SHIFT);
        ticks(1);
        // The client's draft is checked first, so the null marked area below comes from the
        // server's refusal and not from a drag that never registered.
        assertTrue(AreaDraft.area() != null && AreaDraft.area().min().getY() < level().getMinY(), "the drawn quarry reaches below the world");
        assertNull(d.getMarkedArea(), "sixteen blocks down from y " + Main.FLOOR + " is out of the world");
    }
}
