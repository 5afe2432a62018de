/*
 * What the local player does reaches the server as in the game: placing a station from its item
 * homes a Dorratra close by, a sneak-click with the clipboard marks a chest, and standing on the
 * ground lets a Dorratra left far behind teleport to its owner.
 */
package com.dorratra.client;

import static com.dorratra.client.ClientFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.item.ClipboardItem;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PlayerActionsTest {
    @AfterEach
    void after() {
        closeScreen();
        self().getInventory().clearContent();
    }

    private static void hold(ItemStack stack) {
        self().getInventory().setItem(Inventory.SELECTED, stack);
        ticks(1);
    }

    @Test
    void aStationPlacedFromItsItemHomesADorratraNearby() {
        DorratraEntity d = ownDorratra(70, 60);
        standAt(72.5, 60.5);
        hold(new ItemStack(Dorratra.STATION_ITEM.get()));
        rightClick(new BlockPos(73, Main.FLOOR, 60));
        assertEquals(new BlockPos(73, Main.FLOOR + 1, 60), d.getHome());
    }

    @Test
    void aSneakClickWithTheClipboardMarksAChest() {
        BlockPos chest = new BlockPos(74, Main.FLOOR + 1, 66);
        level().setBlock(chest, Blocks.CHEST.defaultBlockState(), 3);
        standAt(72.5, 66.5);
        ItemStack clipboard = new ItemStack(Dorratra.CLIPBOARD.get());
        hold(clipboard);
        start().player.setShiftKeyDown(true);
        ticks(1);
        rightClick(chest);
        start().player.setShiftKeyDown(false);
        assertEquals(chest, ClipboardItem.read(self().getMainHandItem()).chest());
    }

    @Test
    void aFollowingDorratraFarBehindTeleportsToItsOwner() {
        DorratraEntity d = ownDorratra(40, 0);
        until(() -> d.distanceTo(self()) < 4, 40, "the Dorratra 40 blocks behind came to its owner");
    }
}
