/*
 * AreaPreview's client tick: a held clipboard's selection is outlined, and so is the area of the
 * player's own Dorratra while the clipboard is out, or of any Dorratra while its preview flashes.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.WorkArea;
import net.minecraft.client.main.Main;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AreaPreviewTest {
    /**
     * The full-alpha stroke the clipboard's selection is drawn in; outlined compares strokes
     * exactly, so any change to that colour fails here.
     */
    private static final int SELECTION = ARGB.colorFromFloat(1, 0.96f, 0.75f, 0.41f);

    @AfterEach
    void cleanUp() {
        // The hand is emptied before closeScreen so a clipboard left over does not keep outlines
        // drawn into the next test, which shares this client.
        self().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        closeScreen();
    }

    @Test
    void clipboardSelectionAndDorratraAreasAreOutlined() {
        standAt(-27.5, -20.5);
        self().setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Dorratra.CLIPBOARD.get()));
        ticks(1);
        // Both corners sit on the floor, so the selection is 5 wide (x -30 to -26), 3 deep (z -24
        // to -22) and 1 high.
        BlockPos a = new BlockPos(-30, Main.FLOOR, -24), b = new BlockPos(-26, Main.FLOOR, -22);
        rightClick(a);
        assertTrue(outlined(new AABB(a), SELECTION), "the first corner alone");
        rightClick(b);
        WorkArea area = WorkArea.of(a, b);
        assertTrue(outlined(area.box(), SELECTION), "the finished selection");

        DorratraEntity d = ownDorratra(-28, -18);
        rightClick(d); // hands the selection to the Dorratra
        assertEquals(area, d.getWorkArea());
        // The Dorratra's area is the same box as the selection, grown by 0.01 and drawn at 0.45
        // alpha, so it is told apart from the selection outline.
        assertTrue(outlined(area.box().inflate(0.01), ARGB.colorFromFloat(0.45f, 0.95f, 0.91f, 0.84f)), "own Dorratra's area, faint");
        DorratraEntity other = Dorratra.DORRATRA_ENTITY.get().create(level(), EntitySpawnReason.COMMAND);
        other.snapTo(-24.5, Main.FLOOR + 1, -18.5, 0, 0);
        // A random owner makes this Dorratra someone else's, whose area must not be outlined.
        other.setOwnerUUID(UUID.randomUUID());
        WorkArea theirs = WorkArea.of(new BlockPos(-25, Main.FLOOR, -20), new BlockPos(-23, Main.FLOOR, -19));
        other.setArea(theirs);
        level().addFreshEntity(other);
        ticks(1);
        // The check reads what the last frame drew, so removing it after the tick leaves the
        // result as it was and keeps it out of later steps.
        other.discard();
        assertFalse(Gizmos.DRAWN.stream().anyMatch(c -> c.box.toString().equals(theirs.box().inflate(0.01).toString())), "not someone else's");

        self().setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Two ticks let the emptied hand reach the client before the frame is read.
        ticks(2);
        assertTrue(Gizmos.DRAWN.isEmpty(), "nothing without the clipboard");
        // The preview deadline is set on the client copy, 200 ticks past the client level's time.
        copyOf(d).previewUntil = start().level.getGameTime() + 200; // as the Dorratra screen's preview does
        ticks(1);
        assertTrue(outlined(area.box().inflate(0.01), ARGB.colorFromFloat(1, 0.95f, 0.91f, 0.84f)), "flashing area, full");
    }

    private static boolean outlined(AABB box, int color) {
        // Boxes are compared by their printed form, so coordinates must match exactly; fill is not
        // checked.
        return Gizmos.DRAWN.stream().anyMatch(c -> c.box.toString().equals(box.toString()) && c.style.stroke() == color);
    }
}
