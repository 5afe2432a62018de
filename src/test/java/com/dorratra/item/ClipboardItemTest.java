/*
 * The clipboard: two clicks mark the corners, a shift-click tags a chest, and using it on an own
 * Dorratra hands the area and chest over and sends a working Dorratra to work. An area larger than
 * the Dorratra may take changes nothing.
 */
package com.dorratra.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dorratra.Dorratra;
import com.dorratra.entity.DorratraEntity;
import com.dorratra.entity.JobType;
import com.dorratra.entity.Mode;
import com.dorratra.entity.WorkArea;
import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import org.junit.jupiter.api.Test;

class ClipboardItemTest {

    @Test
    void clipboardHandsAreaAndChestToItsDorratra() throws Exception {
        ModLoader.load(Dist.DEDICATED_SERVER);
        ServerLevel level = ModLoader.startServer(true).overworld();
        BlockPos origin = new BlockPos(-1000, 64, 1000), chest = origin.offset(0, 0, -2);
        level.setBlockAndUpdate(chest, Blocks.CHEST.defaultBlockState());
        ServerPlayer player = FakePlayerFactory.get(level, new GameProfile(UUID.randomUUID(), "Planner"));
        ItemStack clipboard = new ItemStack(Dorratra.CLIPBOARD.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, clipboard);
        DorratraEntity dorratra = Dorratra.DORRATRA_ENTITY.get().create(level, EntitySpawnReason.COMMAND);
        dorratra.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() + 0.5, 0, 0);
        level.addFreshEntity(dorratra);
        dorratra.setOwnerUUID(player.getUUID());
        dorratra.setJob(JobType.LUMBERJACK);

        // A side of 40 is more than the 32 the Dorratra may take: nothing is handed over.
        clipboard.useOn(click(player, origin));
        clipboard.useOn(click(player, origin.offset(39, 3, 5)));
        dorratra.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertNull(dorratra.getMarkedArea(), "an area too big is refused");

        // A new first corner, the second, then the chest tagged with a shift-click.
        clipboard.useOn(click(player, origin));
        clipboard.useOn(click(player, origin.offset(6, 3, 5)));
        player.setShiftKeyDown(true);
        clipboard.useOn(click(player, chest));
        player.setShiftKeyDown(false);
        dorratra.interact(player, InteractionHand.MAIN_HAND, Vec3.ZERO);
        assertEquals(WorkArea.of(origin, origin.offset(6, 3, 5)), dorratra.getMarkedArea());
        assertEquals(chest, dorratra.getChest());
        assertEquals(Mode.WORK, dorratra.getMode(), "a lumberjack with an area goes to work");
    }

    private static UseOnContext click(ServerPlayer player, BlockPos pos) {
        return new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }
}
