/*
 * The handheld wireless station. Shift-clicking a Dorratra station links it to that station; the
 * link is kept in the vanilla lodestone tracker component, so it travels with the stack to the
 * client. Using a linked one opens the tracker screen on the client.
 */
package com.dorratra.item;

import com.dorratra.Dorratra;
import com.dorratra.client.WirelessClient;

import java.util.Optional;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public class WirelessStationItem extends Item {

    /** The station a wireless station is linked to. */
    public record Link(BlockPos pos, ResourceKey<Level> dimension) {}

    public WirelessStationItem(Properties properties) {
        super(properties);
    }

    /** The stack's link, or null for an unlinked stack and for any other item. */
    @Nullable
    public static Link link(ItemStack stack) {
        if (!(stack.getItem() instanceof WirelessStationItem)) return null;
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        if (tracker == null || tracker.target().isEmpty()) return null;
        GlobalPos target = tracker.target().get();
        return new Link(target.pos(), target.dimension());
    }

    /** The link of a wireless station in the main hand, else in the off hand. */
    @Nullable
    public static Link held(Player player) {
        Link main = link(player.getMainHandItem());
        return main != null ? main : link(player.getOffhandItem());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // Only a sneaking click on a station links; a plain click falls through to use().
        if (player == null || !player.isShiftKeyDown() || !level.getBlockState(pos).is(Dorratra.STATION.get())) {
            return InteractionResult.PASS;
        }
        context.getItemInHand().set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(level.dimension(), pos.immutable())), false));
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (link(player.getItemInHand(hand)) == null) return InteractionResult.PASS;
        if (level.isClientSide()) WirelessClient.open(hand);
        return InteractionResult.SUCCESS;
    }
}
