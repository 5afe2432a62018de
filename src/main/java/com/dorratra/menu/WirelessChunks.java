/*
 * Keeps one force-loaded station chunk per player through a NeoForge ticket controller, with
 * tickets owned by the player's UUID and recorded in a concurrent map. hold replaces any earlier
 * hold for that player. release and logout drop the ticket. On level load the controller removes
 * all leftover entity tickets.
 */
package com.dorratra.menu;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerLevel;

/**
 * 무선 보급장치의 청크 보류 레지스트리 — NeoForge의 TicketController로
 * 연결된 스테이션의 청크를 플레이어 UUID 이름의 티켓으로 강제 로드한다.
 */
public final class WirelessChunks {

    /** 레벨 로드 때 남아 있던 엔티티 티켓은 모두 지운다. */
    public static final net.neoforged.neoforge.common.world.chunk.TicketController
        CONTROLLER = new net.neoforged.neoforge.common.world.chunk.TicketController(
            com.dorratra.Dorratra.id("wireless_fuel"),
            (lvl, helper) -> helper.getEntityTickets().keySet().forEach(helper::removeAllTickets));

    /**
     * One held chunk: its level and chunk coordinates, needed to remove the same ticket later.
     */
    private record Held(ServerLevel level, int cx, int cz) {}

    /** 플레이어 UUID별로 붙잡고 있는 청크. */
    private static final Map<UUID, Held> HELD = new ConcurrentHashMap<>();

    private WirelessChunks() {}

    public static void register(net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent event) {
        event.register(CONTROLLER);
    }

    /** 스테이션 청크를 붙잡는다 — 이미 붙잡은 게 있으면 먼저 푼다. */
    public static void hold(net.minecraft.world.entity.player.Player player, ServerLevel level, net.minecraft.core.BlockPos station) {
        release(player);
        // Shifting by 4 gives the chunk coordinate and rounds toward negative infinity: x = 37
        // gives 2, x = -1 gives -1.
        int cx = station.getX() >> 4, cz = station.getZ() >> 4;
        // Adds a non-ticking ticket owned by the player's UUID, so a player holds at most one
        // chunk through this map.
        CONTROLLER.forceChunk(level, player.getUUID(), cx, cz, true, false);
        HELD.put(player.getUUID(), new Held(level, cx, cz));
        // 청크를 바로 불러온다.
        level.getChunk(cx, cz);
    }

    public static void release(net.minecraft.world.entity.player.Player player) {
        // Removes the map entry first; a player with nothing held leaves the tickets untouched.
        Held h = HELD.remove(player.getUUID());
        if (h != null) CONTROLLER.forceChunk(h.level(), player.getUUID(), h.cx(), h.cz(), false, false);
    }

    public static boolean holding(net.minecraft.world.entity.player.Player player) {
        return HELD.containsKey(player.getUUID());
    }

    /** 로그아웃하면 붙잡은 청크를 푼다. */
    public static void onLogout(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        release(event.getEntity());
    }
}
