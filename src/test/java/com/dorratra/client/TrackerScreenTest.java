/*
 * Drives the client through a wireless station's tracker screen. An unlinked item opens nothing,
 * and a sneak-click on a station links it. Using the linked item then opens a list of the
 * station's Dorratras that is asked for again while it stays open; from the list the test goes to
 * an info screen and back, then to a remote fuel menu that moves redstone into the station. The
 * after-each hook closes the screen and empties the inventory, so the next test starts with
 * neither.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.block.StationBlockEntity;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.WirelessStationItem;
import com.dorratra.menu.WirelessFuelMenu;
import com.dorratra.network.StationBubiesPayload;
import java.util.List;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TrackerScreenTest {
    @AfterEach
    void close() {
        closeScreen();
        self().getInventory().clearContent();
    }

    @Test
    void linkedItemListsRefuelsAndGoesBack() {
        // A Dorratra named Cy, set up by StationScreenTest's helper for the station at -20,-28;
        // drawn() waits for that name below, and d[0] is discarded at the end.
        DorratraEntity[] d = StationScreenTest.homed(-20, -28, "Cy");
        BlockPos station = new BlockPos(-20, Main.FLOOR + 1, -28);
        self().getInventory().setItem(net.minecraft.world.entity.player.Inventory.SELECTED, new ItemStack(Dorratra.WIRELESS_STATION.get()));
        // Slot 9 is the first main-inventory slot, which shows as menu slot 1 in the fuel screen
        // clicked below.
        self().getInventory().setItem(9, new ItemStack(Items.REDSTONE, 16));
        ticks(1);

        assertEquals(InteractionResult.PASS, start().gameMode.useItem(start().player, InteractionHand.MAIN_HAND));
        assertNull(screen(), "an unlinked wireless station opens nothing");
        ticks(2);

        // Sneak-click the station to link (the input packet tells the server about the sneaking).
        start().player.setShiftKeyDown(true);
        ticks(1);
        rightClick(station);
        start().player.setShiftKeyDown(false);
        // The link is read back from the held stack, so the sneak-click must have reached the
        // server and changed the item.
        assertEquals(station, WirelessStationItem.held(self()).pos());

        use();
        assertInstanceOf(TrackerScreen.class, screen());
        until(() -> drawn("Cy"), 5, "the server answered the first request");
        text("Station at -20 " + (Main.FLOOR + 1) + " -28");
        // Emptying the latest payload hides the name, so it can only come back through a fresh
        // answer from the server.
        StationBubiesPayload.latest = List.of();
        // 25 ticks is 1.25 seconds at 20 ticks a second, a little over the one-second ask
        // interval.
        until(() -> drawn("Cy"), 25, "asked again within a second");

        // Row 0's info button (list at 122,57, 182 wide): info, then back to the tracker.
        click(284, 85);
        // 284 is 162 pixels into the 182-wide list, near its right edge, and 85 is 28 pixels below
        // the list's top.
        assertInstanceOf(DorratraInfoScreen.class, screen());
        clickText("\u2190");
        assertInstanceOf(TrackerScreen.class, screen());

        clickText("Fuel");
        assertInstanceOf(WirelessFuelScreen.class, screen());
        assertInstanceOf(WirelessFuelMenu.class, self().containerMenu, "the server opened the remote fuel menu");
        // The 176x144 panel sits at 125,48: pick up the redstone (inventory slot 9, menu slot 1), drop it on the fuel slot.
        click(141, 118);
        // 141,78 is 16,30 inside the panel at 125,48, the fuel slot; the click before it, at
        // 16,70, picked up the redstone.
        click(141, 78);
        // One tick for the server to apply the slot clicks before the block entity is read.
        ticks(1);
        StationBlockEntity be = (StationBlockEntity) level().getBlockEntity(station);
        assertTrue(be.items().getResource(27).getItem() == Items.REDSTONE, "the redstone landed in the station's fuel slot");
        assertTrue(self().getInventory().getItem(9).isEmpty());

        clickText("\u2039");
        assertInstanceOf(TrackerScreen.class, screen());
        // Going back must also close the container on the server, leaving the player's own
        // inventory menu open.
        assertSame(self().inventoryMenu, self().containerMenu, "the fuel menu closed on the server");
        // Removes the Dorratra so it does not stay in the shared world for later tests.
        d[0].discard();
    }
}
