// Stand-in for Minecraft's ServerPlayer: only what the Dorratra mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** The server's copy of a player; its client (if one is connected here) moves it, so it does not walk by itself. */
public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private int containerCounter;

    public ServerPlayer(ServerLevel level, GameProfile profile) { super(level, profile); }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    @Override public boolean isCreative() { return gameMode.isCreative(); }
    @Override protected void travel(Vec3 input) {}

    @Override public PermissionSet permissions() { return level().getServer().getPlayerList().permissions(getUUID()); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, level(), permissions(), this);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relative, float yRot, float xRot, boolean resetCamera) {
        if (level != level()) {
            setLevel(level);
            level.addFreshEntity(this);
        }
        snapTo(relative.contains(Relative.X) ? getX() + x : x, relative.contains(Relative.Y) ? getY() + y : y,
                relative.contains(Relative.Z) ? getZ() + z : z,
                relative.contains(Relative.Y_ROT) ? getYRot() + yRot : yRot, relative.contains(Relative.X_ROT) ? getXRot() + xRot : xRot);
        setDeltaMovement(Vec3.ZERO);
        // The client's player moves there too (it otherwise keeps its own place and pushes it here).
        PacketDistributor.Connection c = PacketDistributor.CONNECTIONS.get(getUUID());
        double px = getX(), py = getY(), pz = getZ();
        float yr = getYRot(), xr = getXRot();
        if (c != null) c.queue().execute(() -> c.player().get().snapTo(px, py, pz, yr, xr));
        return true;
    }

    /** Copies the abilities to this player's client, when one is connected. */
    @Override
    public void onUpdateAbilities() {
        PacketDistributor.Connection c = PacketDistributor.CONNECTIONS.get(getUUID());
        if (c == null) return;
        boolean instabuild = getAbilities().instabuild, flying = getAbilities().flying, mayfly = getAbilities().mayfly;
        c.queue().execute(() -> {
            var a = c.player().get().getAbilities();
            a.instabuild = instabuild; a.flying = flying; a.mayfly = mayfly;
        });
    }

    /**
     * Opens the provider's menu here and, when a client is connected, builds the client menu from the
     * extra data through the menu type and shows the screen registered for it.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        int id = containerCounter;
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        PacketDistributor.Connection c = PacketDistributor.CONNECTIONS.get(getUUID());
        if (c != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            var title = provider.getDisplayName();
            c.queue().execute(() -> {
                Player client = c.player().get();
                AbstractContainerMenu clientMenu = menu.getType().create(id, client.getInventory(), buf);
                client.containerMenu = clientMenu;
                net.minecraft.client.gui.screens.MenuScreens.open(menu.getType(), net.minecraft.client.Minecraft.getInstance(), clientMenu, title);
                menu.setSynchronizer(new net.minecraft.world.inventory.ContainerSynchronizer() {
                    @Override
                    public void sendSlotChange(AbstractContainerMenu m, int slot, net.minecraft.world.item.ItemStack stack) {
                        c.queue().execute(() -> clientMenu.setItem(slot, 0, stack));
                    }

                    @Override
                    public void sendDataChange(AbstractContainerMenu m, int index, int value) {
                        c.queue().execute(() -> clientMenu.setData(index, value));
                    }
                });
            });
        }
        return OptionalInt.of(id);
    }

    /** Each tick the open menu closes when no longer valid, else sends its changes to the client. */
    @Override
    public void tick() {
        super.tick();
        if (!containerMenu.stillValid(this)) closeContainer();
        containerMenu.broadcastChanges();
    }
}
