/*
 * DorratraScreen from its real trigger: the local player right-clicks its own Dorratra, the server's
 * mobInteract opens DorratraMenu, and the client shows ClientSetup's screen. Each click goes out as a
 * payload through its codec; the checks read the server's Dorratra.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.entity.DigFilter;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.MineMode;
import com.dorratra.entity.Mode;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.core.BlockPos;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Each test uses its own Dorratra at x 3, 5 or 7, and after closes the screen so the next
 * right-click starts from the game view.
 */
class DorratraScreenTest {
    @AfterEach
    void after() { closeScreen(); }

    /**
     * Returns the opened screen because the slot test needs its menu and its size to aim a click.
     */
    private static DorratraScreen open(DorratraEntity d) {
        rightClick(d);
        return assertInstanceOf(DorratraScreen.class, screen(), "right-clicking an own Dorratra opens its screen");
    }

    @Test
    void buttonsCommandTheServersDorratra() {
        DorratraEntity d = ownDorratra(3, 0);
        BlockPos chest = new BlockPos(3, Main.FLOOR + 1, 2);
        // Flag 3 on setBlock both notifies neighbours and sends the change to clients, so the
        // chest exists for the server and on the client.
        level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        d.setChest(chest);
        // With drive slot 0 emptied, the screen shows its locked notice; the next assertion checks
        // that text was drawn.
        d.drive().setItem(0, ItemStack.EMPTY);
        open(d);
        assertTrue(drawn("Locked: needs a drive"), "no drive in its slot");

        // A tab is chosen by its label first, and only then are its buttons clicked.
        clickText("Status");
        clickText("Stay");
        assertEquals(Mode.STAY, d.getMode());

        clickText("Job");
        clickItem(JobIcons.of(JobType.DIGGER).getItem());
        assertEquals(JobType.DIGGER, d.getJob());
        int filters = d.getDigFilter();
        clickText(Component.translatable(DigFilter.values()[0].key()).getString());
        // The filter button toggles one bit, so the expected value is the old mask XOR the first
        // filter's bit; a set bit is cleared and a clear one is set.
        assertEquals(filters ^ DigFilter.values()[0].bit(), d.getDigFilter());
        // Switching the job to miner is what brings up the mine mode buttons clicked next.
        clickItem(JobIcons.of(JobType.MINER).getItem());
        clickText(Component.translatable(MineMode.TUNNEL.key()).getString());
        assertEquals(MineMode.TUNNEL, d.getMineMode());

        clickText("Area");
        clickText("Clear chest");
        assertNull(d.getChest());

        clickText("DJ");
        int volume = d.getDjVolume();
        clickText("+");
        // "+" adds 10 with a cap of 100, so a volume of 95 is expected to become 100 and 40 to
        // become 50.
        assertEquals(Math.min(100, volume + 10), d.getDjVolume());
    }

    @Test
    void nameBoxRenamesAndBlankNameClears() {
        DorratraEntity d = ownDorratra(5, 0);
        open(d);
        clickText("✎");
        type("Pip");
        press(InputConstants.KEY_RETURN);
        ticks(1);
        assertEquals("Pip", d.getCustomName().getString());

        // Only spaces: the server trims them and the Dorratra goes back to no name.
        clickText("✎");
        // Three backspaces delete "Pip" so that only the three spaces typed next are sent.
        for (int i = 0; i < 3; i++) press(InputConstants.KEY_BACKSPACE);
        type("   ");
        press(InputConstants.KEY_RETURN);
        ticks(1);
        assertFalse(d.hasCustomName());
    }

    @Test
    void slotClicksMoveItemsIntoTheDorratra() {
        DorratraEntity d = ownDorratra(7, 0);
        self().getInventory().setItem(0, new ItemStack(Items.COBBLESTONE, 5));
        DorratraScreen s = open(d);
        // Clicking the cobblestone in the player's inventory picks the stack up onto the cursor.
        clickItem(Items.COBBLESTONE);
        Slot storage = s.getMenu().getSlot(0);
        // The 297x228 screen is centred, so the slot's position is offset by the free space: on a
        // 427x240 GUI that is (65, 6). Adding 8 hits the middle of the 16-pixel slot.
        click((s.width - 297) / 2 + storage.x + 8, (s.height - 228) / 2 + storage.y + 8);
        ticks(1);
        // Checks both sides: all 5 items are in storage slot 0 and the player's slot 0 is now
        // empty.
        assertEquals(5, d.storage().getItem(0).getCount(), "the stack reached the server's Dorratra");
        assertTrue(self().getInventory().getItem(0).isEmpty());
    }
}
