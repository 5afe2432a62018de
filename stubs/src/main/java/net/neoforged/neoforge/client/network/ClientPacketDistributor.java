// Stand-in for NeoForge's ClientPacketDistributor: only what the Dorratra mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Hands the payload to the integrated server, which decodes it and runs its handler on its own thread. */
    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server == null || mc.player == null) return;
        ServerPlayer player = server.getPlayerList().getPlayer(mc.player.getUUID());
        if (player != null) PayloadRegistrar.deliver(payload, true, player, server::execute);
    }
}
