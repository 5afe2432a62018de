// Stand-in for Minecraft's MultiPlayerGameMode: the local player's right-clicks, done on the client and sent to the integrated server.
package net.minecraft.client.multiplayer;

import java.util.function.Consumer;
import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** Each action runs on the client copy first, as the game predicts it, and then on the server player's next server tick. */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
        Vec3 at = target.position();
        int id = target.getId();
        onServer(player, self -> {
            if (self.level().getEntity(id) instanceof Mob mob) mob.interact(self, hand, at);
        });
        return target instanceof Mob mob ? mob.interact(player, hand, at) : InteractionResult.PASS;
    }

    public InteractionResult useItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
        onServer(player, self -> useOn(self.level(), self, hand, hit));
        return useOn(player.level(), player, hand, hit);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        onServer(player, self -> self.getItemInHand(hand).getItem().use(self.level(), self, hand));
        return player.getItemInHand(hand).getItem().use(player.level(), player, hand);
    }

    /** A slot click in the open menu, here and in the server player's menu of the same id. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, boolean shift, Player player) {
        onServer(player, self -> {
            if (self.containerMenu.containerId == containerId) self.containerMenu.clicked(slotId, button, shift, self);
        });
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, shift, player);
    }

    /** The block's own use first (not while sneaking with something in hand); when it takes no action, the held item's use on the block. */
    private static InteractionResult useOn(Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        boolean sneakUse = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
        InteractionResult result = sneakUse ? InteractionResult.PASS : level.getBlockState(hit.getBlockPos()).useWithoutItem(level, player, hit);
        return result.consumesAction() ? result : player.getItemInHand(hand).useOn(new UseOnContext(player, hand, hit));
    }

    private void onServer(Player player, Consumer<ServerPlayer> action) {
        MinecraftServer server = minecraft.getSingleplayerServer();
        if (server != null) server.execute(() -> {
            ServerPlayer self = server.getPlayerList().getPlayer(player.getUUID());
            if (self != null) action.accept(self);
        });
    }
}
