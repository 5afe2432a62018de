/*
 * Opens, on the server, the fuel menu of the station linked to the item the player holds, either
 * on an empty client request or when open() is called directly. open() finds the station's level
 * and position from the link and holds that chunk for the player. It then checks that a station
 * block entity is still there before opening the menu. Each failure shows a red overlay message
 * and returns false, except when no link is held, which returns false silently.
 */
package com.dorratra.network;

import com.dorratra.Dorratra;
import com.dorratra.block.StationBlockEntity;
import com.dorratra.item.WirelessStationItem;
import com.dorratra.menu.WirelessChunks;
import com.dorratra.menu.WirelessFuelMenu;

import io.netty.buffer.ByteBuf;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record WirelessFuelPayload() implements CustomPacketPayload {

    public static final Type<WirelessFuelPayload> TYPE = new Type<>(Dorratra.id("wireless_fuel"));
    public static final StreamCodec<ByteBuf, WirelessFuelPayload> STREAM_CODEC = StreamCodec.unit(new WirelessFuelPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(WirelessFuelPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only server-side players can open the menu; otherwise the request does nothing.
            if (context.player() instanceof ServerPlayer sp) {
                open(sp);
            }
        });
    }

    /** Open the held station's fuel menu, if the station is still there. */
    public static boolean open(ServerPlayer player) {
        WirelessStationItem.Link link = WirelessStationItem.held(player);
        if (link == null) {
            return false;
        }
        // getLevel gives null if the linked dimension is not loaded on this server.
        ServerLevel level = player.level().getServer().getLevel(link.dimension());
        BlockPos pos = link.pos();
        // Bounds are checked before the chunk is held, so an invalid position never causes a chunk
        // to be held.
        if (level == null || !level.isInWorldBounds(pos)) {
            return notThere(player);
        }
        // Close a fuel menu already open, then keep the station's chunk loaded while the menu is used.
        if (player.containerMenu instanceof WirelessFuelMenu) {
            player.closeContainer();
        }
        // The hold comes before the block entity lookup so the lookup sees the station's chunk
        // loaded.
        WirelessChunks.hold(player, level, pos);
        if (!(level.getBlockEntity(pos) instanceof StationBlockEntity station)) {
            // The hold is released here because no menu will be opened that could use the chunk.
            WirelessChunks.release(player);
            return notThere(player);
        }
        // The extra-data writer sends the station position to the client along with the menu-open
        // request.
        player.openMenu(
                new SimpleMenuProvider(
                        (id, inventory, p) -> new WirelessFuelMenu(id, inventory, level, station),
                        Component.translatable("dorratra.ui.wireless_fuel")),
                buf -> buf.writeBlockPos(pos));
        return true;
    }

    /** Tells the player the linked station can't be reached. */
    private static boolean notThere(ServerPlayer player) {
        player.sendOverlayMessage(
                Component.translatable("dorratra.wireless.no_station").withStyle(ChatFormatting.RED));
        // Returns false so callers can pass the result of notThere straight back as their own.
        return false;
    }
}
