// Stand-in for Minecraft's Minecraft: only what the Dorratra mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import javax.annotation.Nullable;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;

/** The client: local player, client level, screen slot, input; a tick runs the integrated server, then the client. */
public class Minecraft implements Executor {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer;
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable HitResult hitResult;
    private @Nullable Entity cameraEntity;
    private final Window window = new Window(854, 480, 2);
    private final ResourceManager resourceManager;
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private @Nullable MinecraftServer singleplayerServer;
    private volatile boolean running = true;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final MultiPlayerGameMode gameMode = new MultiPlayerGameMode(this);
    /** The key mappings registered by mods; they follow the key state each tick. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public final List<PreparableReloadListener> reloadListeners = new ArrayList<>();
    /** What the last frame drew. */
    public GuiGraphicsExtractor frame = new GuiGraphicsExtractor(1, 1);
    /**
     * This is never assigned, so every frame and RenderFrameEvent see a partial tick of 0, unlike
     * Minecraft, which advances it between ticks.
     */
    private float partialTick;

    public Minecraft(File gameDirectory, ResourceManager resourceManager) {
        this.gameDirectory = gameDirectory;
        this.resourceManager = resourceManager;
        this.gameRenderer = new GameRenderer(window);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public ItemModelResolver getItemModelResolver() {
        return entityRenderDispatcher.itemModelResolver;
    }

    public @Nullable MinecraftServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public void setSingleplayerServer(@Nullable MinecraftServer server) {
        singleplayerServer = server;
    }

    public @Nullable Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        cameraEntity = entity;
    }

    public boolean hasControlDown() {
        return window.isKeyDown(InputConstants.KEY_LCONTROL) || window.isKeyDown(InputConstants.KEY_RCONTROL);
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
    }

    /** Reloads the resources: every listener mods added through AddClientReloadListenersEvent runs. */
    public CompletableFuture<Void> reloadResourcePacks() {
        // The listeners run at once on the calling thread, and the future is already complete,
        // unlike Minecraft, which reloads asynchronously.
        for (PreparableReloadListener l : reloadListeners) l.reload(resourceManager);
        return CompletableFuture.completedFuture(null);
    }

    /** Runs on the client's next tick. */
    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the integrated server's tick, then queued work, the screen, the keys, the level and the tick handlers. */
    public void tick() {
        synchronized (Gizmos.DRAWN) {
            Gizmos.DRAWN.clear();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        // Unlike Minecraft, where the integrated server ticks on its own thread, this stub ticks
        // it inline before any client work in the same tick.
        if (singleplayerServer != null) singleplayerServer.tick();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        for (KeyMapping key : keyMappings) key.update(window, gui.screen() != null);
        if (level != null) level.tick();
        soundManager.tick();
        if (player != null && singleplayerServer != null) {
            // Instead of movement packets, the stub copies the local player's position, rotation,
            // sneaking and ground state directly onto the matching server player.
            var self = singleplayerServer.getPlayerList().getPlayer(player.getUUID());
            if (self != null) {
                self.setPos(player.position());
                self.setYRot(player.getYRot());
                self.setXRot(player.getXRot());
                self.setShiftKeyDown(player.isShiftKeyDown());
                self.setOnGround(player.onGround());
            }
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws a frame into a fresh recorder at the mouse position: the HUD, then the screen. */
    public GuiGraphicsExtractor render() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Pre(runs -> partialTick));
        gameRenderer.renderLevel(this, partialTick);
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (!gui.hud.isHidden()) NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(g));
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderState(g, (int) mouseHandler.x(), (int) mouseHandler.y(), partialTick);
        return frame = g;
    }
}
