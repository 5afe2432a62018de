// Stand-in for Minecraft's client main: singleplayer on a flat world with the mod loaded on the client.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import snownee.jade.Jade;

/** Arguments: --ticks=N (or --ticks N) ends the run after N ticks, else it runs until Minecraft.stop(); -Dkey=value sets a system property. */
public final class Main {
    /** The grass layer of the flat world; the player stands on it. */
    public static final int FLOOR = -61;

    private Main() {}

    /**
     * Unlike Minecraft's client entry point, which reads launcher options such as the user and
     * game directory, this one reads only --ticks and -D arguments and ends with System.exit.
     */
    public static void main(String[] args) throws Exception {
        int ticks = -1;
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("--ticks=")) ticks = Integer.parseInt(args[i].substring(8));
            else if (args[i].equals("--ticks") && i + 1 < args.length) ticks = Integer.parseInt(args[++i]);
            else if (args[i].startsWith("-D")) {
                String[] kv = args[i].substring(2).split("=", 2);
                System.setProperty(kv[0], kv.length > 1 ? kv[1] : "");
            }
        }
        Minecraft mc = start();
        long next = System.nanoTime();
        int n = 0;
        for (; mc.isRunning() && (ticks < 0 || n < ticks); n++) {
            mc.tick();
            // One frame is drawn per tick, and ticks are paced to 50 ms on this thread;
            // Minecraft's client draws as many frames as it can between its twenty ticks a second.
            mc.render();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        System.out.println("Client stopped after " + n + " ticks");
        System.exit(0);
    }

    /**
     * Loads the mod on the client dist, posts the client registrations, starts the integrated server with
     * a flat world, and joins one local player at 0.5, FLOOR + 1, 0.5.
     */
    public static Minecraft start() throws IOException {
        ModLoader.load(Dist.CLIENT);
        if (ModList.get().isLoaded("jade")) Jade.load();
        Minecraft mc = new Minecraft(new File("run"), Main::open);
        EntityRenderDispatcher renderers = mc.getEntityRenderDispatcher();
        ModLoader.post(new EntityRenderersEvent.RegisterLayerDefinitions(renderers));
        ModLoader.post(new EntityRenderersEvent.RegisterRenderers(renderers));
        mc.keyMappings.addAll(ModLoader.post(new RegisterKeyMappingsEvent()).mappings);
        ModLoader.post(new RegisterMenuScreensEvent());
        ModLoader.post(new RegisterSpecialModelRendererEvent(renderers.itemModelResolver.specialTypes));
        mc.reloadListeners.addAll(ModLoader.post(new AddClientReloadListenersEvent()).listeners.values());
        mc.reloadResourcePacks();

        MinecraftServer server = ModLoader.startServer(false);
        mc.setSingleplayerServer(server);
        ServerLevel overworld = server.overworld();
        // A superflat world: bedrock at the bottom, two dirt, grass at FLOOR.
        overworld.setFlat(List.of(Blocks.BEDROCK.defaultBlockState(), Blocks.DIRT.defaultBlockState(),
                Blocks.DIRT.defaultBlockState(), Blocks.GRASS_BLOCK.defaultBlockState()));
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer self = new ServerPlayer(overworld, profile);
        self.snapTo(0.5, FLOOR + 1, 0.5, 0, 0);
        ClientLevel level = new ClientLevel(overworld);
        LocalPlayer player = new LocalPlayer(level, profile);
        player.snapTo(0.5, FLOOR + 1, 0.5, 0, 0);
        mc.level = level;
        mc.player = player;
        PacketDistributor.CONNECTIONS.put(profile.id(), new PacketDistributor.Connection(() -> mc.player, mc));
        server.getPlayerList().placeNewPlayer(self);
        player.syncFrom(self);
        level.addFreshEntity(player);
        return mc;
    }

    /** The client's resources: assets/<namespace>/<path> on the classpath. */
    private static InputStream open(Identifier id) throws IOException {
        InputStream in = Main.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/" + id.getPath());
        if (in == null) throw new FileNotFoundException(id.toString());
        return in;
    }
}
