// Stand-in for Minecraft's LocalPlayer: only what the Dorratra mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** The client moves its own player: it falls onto what is below it, and so knows when it stands on the ground. */
    @Override
    public void aiStep() {
        super.aiStep();
        travel(Vec3.ZERO);
    }

    /** Follows its server player as any client copy does, but keeps its own place, view and motion: the client moves it. */
    @Override
    public void syncFrom(Entity server) {
        Vec3 at = position(), motion = getDeltaMovement();
        float yRot = getYRot(), xRot = getXRot();
        boolean standing = onGround();
        super.syncFrom(server);
        setPos(at);
        setYRot(yRot);
        setXRot(xRot);
        setDeltaMovement(motion);
        setOnGround(standing);
        if (!(server instanceof Player p)) return;
        for (int i = 0; i < getInventory().getContainerSize(); i++)
            if (!ItemStack.matches(getInventory().getItem(i), p.getInventory().getItem(i))) getInventory().setItem(i, p.getInventory().getItem(i).copy());
    }

    /** Shown on the action bar of this client's HUD. */
    @Override
    public void sendOverlayMessage(Component message) {
        Minecraft.getInstance().gui.setOverlayMessage(message);
    }

    public double blockInteractionRange() {
        return getAbilities().instabuild ? 5.0 : 4.5;
    }

    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(getXRot(), getYRot(partialTick));
    }

    /** Closes the open menu here and on the integrated server, and the screen showing it. */
    @Override
    public void closeContainer() {
        Minecraft mc = Minecraft.getInstance();
        MinecraftServer server = mc.getSingleplayerServer();
        if (server != null) server.execute(() -> {
            ServerPlayer self = server.getPlayerList().getPlayer(getUUID());
            if (self != null && self.containerMenu != self.inventoryMenu) self.closeContainer();
        });
        if (containerMenu != inventoryMenu) super.closeContainer();
        mc.gui.setScreen(null);
    }
}
